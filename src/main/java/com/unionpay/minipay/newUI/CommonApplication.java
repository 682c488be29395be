package com.unionpay.minipay.newUI;

import android.app.Application;

/**
 * The application: one instance per process, holding the state that the screens share.
 */
public class CommonApplication extends Application {

    private static CommonApplication instance;

    /** Home layout choice: true for left-right, false for up-down (prefs home_theme/LRTheme). */
    private boolean connected;

    public static CommonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
