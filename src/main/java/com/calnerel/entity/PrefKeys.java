package com.calnerel.entity;

/**
 * Names of the counters kept in the default shared preferences.
 */
public class PrefKeys {
    /**
     * These names are stored on the device, so renaming one restarts its counter at 0.
     */
    public static final String launchCountKey = "LaunchCount";
    public static final String installCountKey = "InstallCount";
}
