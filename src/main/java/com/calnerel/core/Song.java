/*
 * Plain value type that travels three ways: parsed from server JSON, written back by toJSON for
 * the favourites sync, and carried in broadcast bundles as a Parcelable. Equality and hashing use
 * only url, so list lookups treat two songs with the same media as one.
 */
package com.calnerel.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One song of a playlist. The title may carry a subtitle after '|' and reads "Title - Artist";
 * app is the id of the app (category) the song belongs to, url the media to play.
 */
public class Song implements Parcelable {

    /**
     * String fields start as "", and the JSON constructor fills them with optString, which gives
     * "" for a missing key, while missing numbers give 0.
     */
    private String title = "";
    private String app = "";
    private String appName = "";
    private int type;
    private String url = "";
    private int duration;

    public Song() {
    }

    public Song(JSONObject json) {
        title = json.optString("Title");
        app = json.optString("App");
        appName = json.optString("AppName");
        type = json.optInt("Type");
        url = json.optString("Url");
        duration = json.optInt("Duration");
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // The keys match those the JSON constructor reads, so new Song(song.toJSON()) gives an
            // equal copy carrying every field.
            json.put("Title", title).put("App", app).put("AppName", appName).put("Type", type)
                    .put("Url", url).put("Duration", duration);
        } catch (JSONException e) {
            // put only declares JSONException here; turning it into an unchecked exception keeps
            // toJSON free of a throws clause.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getTitle() {
        return title;
    }

    public String getApp() {
        return app;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /** Length in milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** Songs are the same song when they play the same media. */
    @Override
    public boolean equals(Object other) {
        // Title, app and duration are ignored, so contains and remove on playlists match a song by
        // its media alone.
        return other instanceof Song && url.equals(((Song) other).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel; changing one without the
        // other shifts every field.
        out.writeString(title);
        out.writeString(app);
        out.writeString(appName);
        out.writeInt(type);
        out.writeString(url);
        out.writeInt(duration);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            Song song = new Song();
            song.title = in.readString();
            song.app = in.readString();
            song.appName = in.readString();
            song.type = in.readInt();
            song.url = in.readString();
            song.duration = in.readInt();
            return song;
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
