/*
 * Binds SplashActivity's two TextView fields to views found by id in the given source, failing if
 * either view is missing or has another type; unbind clears both fields and the target.
 */
package com.fenvitix.mmc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {

    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;
        target.tvLoadingStatus = Utils.findRequiredViewAsType(source, R.id.tv_loading_status, "field 'tvLoadingStatus'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        // A null target means unbind already ran, so a second call does nothing.
        if (target == null) {
            return;
        }
        this.target = null;
        target.tvLoadingStatus = null;
        target.tvVersion = null;
    }
}
