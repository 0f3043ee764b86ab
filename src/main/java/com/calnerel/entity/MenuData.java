package com.calnerel.entity;

import com.calnerel.core.Song;
import com.calnerel.main.AppState;

/**
 * Data behind the playlist menus.
 */
public class MenuData {

    /**
     * Names the favourite songs that have no app name yet from the known apps, so the favourite
     * list can be filtered by app name.
     */
    public static void getApplistFromFavorite() {
        AppState appState = AppState.getInstance();
        for (Song song : appState.cachedPlaylist) {
            for (AppInfo app : appState.apps) {
                // A song that already has a name keeps it. Among apps sharing an id, the first one
                // with a non-empty name wins.
                if (song.getAppName().isEmpty() && song.getApp().equals(app.getId())) {
                    song.setAppName(app.getName());
                }
            }
        }
    }
}
