package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

import com.obvizo.v2.data.Settings;

/**
 * The application: loads the settings before any activity or service reads them, and keeps the
 * context that the static data helpers read the assets with.
 */
public class GBApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        Settings.load(this);
    }
}
