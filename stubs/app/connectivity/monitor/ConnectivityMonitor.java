/*
 * Stand-in for the no-internet dialog library (not served by any registry here). While it runs
 * it watches the network; with none it shows a dialog with the builder's texts (the airplane-mode
 * texts while airplane mode is on) whose buttons open the matching system settings, and it takes
 * the dialog away when the network comes back. stop() ends the watch and dismisses the dialog.
 */
package app.connectivity.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class ConnectivityMonitor {
    public static class Builder {
        private final Activity activity;
        private boolean cancelable = true;
        private boolean wifiButtonEnabled;
        private boolean mobileDataButtonEnabled;
        private String title, message, turnOnText, wifiText, mobileDataText;
        private String airplaneModeTitle, airplaneModeMessage, turnOffText, airplaneModeText;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setWifiButtonEnabled(boolean enabled) {
            this.wifiButtonEnabled = enabled;
            return this;
        }

        public Builder setMobileDataButtonEnabled(boolean enabled) {
            this.mobileDataButtonEnabled = enabled;
            return this;
        }

        public Builder setTurnOnText(String text) {
            this.turnOnText = text;
            return this;
        }

        public Builder setWifiText(String text) {
            this.wifiText = text;
            return this;
        }

        public Builder setMobileDataText(String text) {
            this.mobileDataText = text;
            return this;
        }

        public Builder setAirplaneModeTitle(String title) {
            this.airplaneModeTitle = title;
            return this;
        }

        public Builder setAirplaneModeMessage(String message) {
            this.airplaneModeMessage = message;
            return this;
        }

        public Builder setTurnOffText(String text) {
            this.turnOffText = text;
            return this;
        }

        public Builder setAirplaneModeText(String text) {
            this.airplaneModeText = text;
            return this;
        }

        public ConnectivityMonitor build() {
            return new ConnectivityMonitor(this);
        }
    }

    private final Builder texts;
    private final Activity activity;
    private AlertDialog dialog;
    private boolean running = true;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    private ConnectivityMonitor(Builder builder) {
        this.texts = builder;
        this.activity = builder.activity;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        activity.registerReceiver(receiver, filter);
        update();
    }

    public void stop() {
        if (running) {
            running = false;
            activity.unregisterReceiver(receiver);
        }
        dismiss();
    }

    private void update() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            dismiss();
        } else if (running && !activity.isFinishing()) {
            dismiss();
            boolean airplaneMode = Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(texts.cancelable);
            if (airplaneMode) {
                builder.setTitle(texts.airplaneModeTitle)
                        .setMessage(texts.airplaneModeMessage + "\n" + texts.turnOffText)
                        .setPositiveButton(texts.airplaneModeText, openSettings(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            } else {
                builder.setTitle(texts.title).setMessage(texts.message + "\n" + texts.turnOnText);
                if (texts.wifiButtonEnabled) {
                    builder.setPositiveButton(texts.wifiText, openSettings(Settings.ACTION_WIFI_SETTINGS));
                }
                if (texts.mobileDataButtonEnabled) {
                    builder.setNegativeButton(texts.mobileDataText, openSettings(Settings.ACTION_DATA_ROAMING_SETTINGS));
                }
            }
            dialog = builder.show();
        }
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private DialogInterface.OnClickListener openSettings(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.startActivity(new Intent(action));
            }
        };
    }
}
