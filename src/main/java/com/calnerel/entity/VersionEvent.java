package com.calnerel.entity;

/**
 * Which load a SyncListener callback reports on.
 */
public enum VersionEvent {
    /**
     * Its one constant names the playlist load.
     */
    Playlist
}
