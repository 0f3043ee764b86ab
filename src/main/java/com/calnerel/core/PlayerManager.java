package com.calnerel.core;

import android.content.Context;

/**
 * The shared player handle of the playlist screen. Playback itself lives in MLPlayService, so
 * releasing the handle leaves the music playing.
 */
public class PlayerManager {

    private static PlayerManager instance;
    private final Context context;

    private PlayerManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the instance's life, and later contexts are ignored.
     */
    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance and the context it holds; the next getInstance makes a new one.
     */
    public void release() {
        synchronized (PlayerManager.class) {
            // Releasing an older handle leaves a newer instance in place.
            if (instance == this) instance = null;
        }
    }
}
