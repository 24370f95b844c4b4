package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void startsWithLoadingTextAndVersion() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals("\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...", ((TextView) activity.findViewById(R.id.tv_loading_status)).getText().toString());
        assertEquals("1.6.0.200106", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
