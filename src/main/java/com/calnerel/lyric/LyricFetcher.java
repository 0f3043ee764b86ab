package com.calnerel.lyric;

import com.calnerel.core.Song;
import com.calnerel.entity.LyricInfo;
import com.calnerel.main.AppState;
import com.calnerel.service.LrcMatchService;
import com.calnerel.service.network.NetworkRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds and fetches lyrics from the current server's lyric service. Called off the main thread.
 */
public class LyricFetcher {

    public static String defaultSource = "lrc";

    private static String serviceUrl() {
        // The server is read on every call, so switching servers applies to the next request.
        return AppState.getInstance().currentServer.getServiceURL() + "LRCProject/LRCSrv.asmx/";
    }

    /**
     * Searches by track and artist; with several candidates the one that fits the current song's
     * length is chosen by the match service. Null when nothing is found.
     */
    public static LyricInfo searchLyric(String source, String track, String artist) {
        String body = new NetworkRequest().sendRequest(serviceUrl() + "searchLRC", Arrays.asList(
                new BasicNameValuePair("Title", track), new BasicNameValuePair("Artist", artist),
                new BasicNameValuePair("Source", source)), "utf-8");
        try {
            JSONArray candidates = new JSONArray(body);
            // No candidates means no lyric, and getLRC is not requested.
            if (candidates.length() == 0) return null;
            // The first candidate's key stays the choice unless the match service returns a
            // non-empty key.
            String key = candidates.getJSONObject(0).getString("Key");
            if (candidates.length() > 1) {
                Song song = AppState.getInstance().currentSong;
                // With no current song, the match runs with app "" and duration "0".
                String matched = new LrcMatchService().matchLrc(song == null ? "" : song.getApp(),
                        String.valueOf(song == null ? 0 : song.getDuration()), body);
                if (!matched.isEmpty()) key = matched;
            }
            return fetchLyric(key, source, artist);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fetches the lyric stored under key; null when there is none.
     */
    public static LyricInfo fetchLyric(String key, String source, String artist) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("Key", key));
        params.add(new BasicNameValuePair("Source", source));
        params.add(new BasicNameValuePair("Artist", artist));
        try {
            JSONObject json = new JSONObject(new NetworkRequest().sendRequest(serviceUrl() + "getLRC", params, "utf-8"));
            // An empty or missing Lrc counts as no lyric.
            return json.optString("Lrc").isEmpty() ? null : new LyricInfo(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
