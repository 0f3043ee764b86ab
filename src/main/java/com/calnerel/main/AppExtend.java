package com.calnerel.main;

import android.app.Application;

import com.minyue.guzhengqu.R;

/**
 * The application: records the package and app name before any screen or service runs, and
 * whether a screen of the app is in front.
 */
public class AppExtend extends Application {

    /**
     * This holds the value of the last activityResumed or activityPaused call, not a count of
     * visible screens.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity or service, so packageName and appName are
        // set before they are read.
        super.onCreate();
        AppState appState = AppState.getInstance();
        appState.packageName = getPackageName();
        appState.appName = getString(R.string.app_name);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
