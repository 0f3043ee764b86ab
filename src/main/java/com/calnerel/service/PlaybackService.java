package com.calnerel.service;

import android.os.RemoteException;
import android.util.Log;

import com.calnerel.core.Song;

import java.util.ArrayList;
import java.util.List;

import media.player.core.IMusicService;

/**
 * Hands playlists to the bound MLPlayService. A list set before the player screen has bound the
 * service is kept and handed on when it binds.
 */
public class PlaybackService {

    /**
     * Created on first use and kept for the process; Host.reset clears it through this field's
     * name.
     */
    private static PlaybackService instance;
    private IMusicService musicService;
    private List<Song> pendingPlaylist;

    public static synchronized PlaybackService getInstance() {
        if (instance == null) {
            instance = new PlaybackService();
        }
        return instance;
    }

    public void setMusicService(IMusicService service) {
        musicService = service;
        // A waiting list is handed on only once a non-null service arrives; a null service leaves
        // the waiting list as it is.
        if (service != null && pendingPlaylist != null) {
            setPlaylist(pendingPlaylist);
        }
    }

    public void setPlaylist(List<Song> songs) {
        if (musicService == null) {
            // Copies the list, so later changes by the caller do not reach what is handed on at
            // bind time.
            pendingPlaylist = new ArrayList<>(songs);
            return;
        }
        try {
            musicService.setMusicList(songs);
            // Cleared only once the service took the list; after a RemoteException any waiting
            // list stays as it was.
            pendingPlaylist = null;
        } catch (RemoteException e) {
            Log.e("PlaybackService", e.toString());
        }
    }
}
