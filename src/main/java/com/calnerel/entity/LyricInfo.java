package com.calnerel.entity;

import org.json.JSONObject;

/**
 * A song's lyric in LRC form, as the lyric service returns it.
 */
public class LyricInfo {

    private final String lrc;

    public LyricInfo(JSONObject json) {
        // A missing Lrc key gives "".
        lrc = json.optString("Lrc");
    }

    public String getLrc() {
        return lrc;
    }
}
