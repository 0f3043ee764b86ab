package com.calnerel.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.calnerel.core.Song;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Preferences, network state and small rules shared by the screens. The preferences are the
 * default shared preferences, which the screens also read directly.
 */
public class Helper {

    private static final String FIRST_RUN_KEY = "FirstRunDate";
    private final Context context;

    /**
     * context may be null; the activity is used then.
     */
    public Helper(Activity activity, Context context) {
        this.context = context != null ? context : activity;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A missing value gives "". */
    public String loadStringData(String key) {
        return prefs().getString(key, "");
    }

    public void saveStringData(String key, String value) {
        // apply() writes to disk in the background, but a load right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    /** A missing value gives 0. */
    public int loadIntData(String key) {
        return prefs().getInt(key, 0);
    }

    public void saveIntData(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The date of the first run; the first call stores today.
     */
    public Date readFirstRunDate() {
        long first = prefs().getLong(FIRST_RUN_KEY, 0);
        // A stored 0 means no first run has been recorded yet.
        if (first == 0) {
            first = System.currentTimeMillis();
            prefs().edit().putLong(FIRST_RUN_KEY, first).apply();
        }
        return new Date(first);
    }

    /**
     * Whole days from start to end, e.g. 47 hours give 1.
     */
    public static int getDaysDifference(Date start, Date end) {
        // Integer division truncates toward zero. For example, 47 hours give 1 and -47 hours give
        // -1.
        return (int) ((end.getTime() - start.getTime()) / (24L * 60 * 60 * 1000));
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero, so byte 0x0a becomes "0a" and the result is always
                // 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the songs that play without a network: those whose media is not fetched over http.
     */
    public static List<Song> filterPlaylist(List<Song> songs) {
        List<Song> playable = new ArrayList<>();
        for (Song song : songs) {
            // startsWith("http") also matches https URLs.
            if (!song.getUrl().startsWith("http")) {
                playable.add(song);
            }
        }
        return playable;
    }

    /**
     * The lyric language for the chosen song language: "en", "zh_TW" for Traditional Chinese,
     * otherwise "zh_CN".
     */
    public static String getValidLRCLang() {
        String language = AppState.getInstance().language;
        // The comparison is exact and case-sensitive, so "EN" gives zh_CN.
        if (language.equals("en")) return "en";
        return language.equals("zh_TR") ? "zh_TW" : "zh_CN";
    }
}
