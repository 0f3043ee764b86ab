package com.calnerel.core;

import android.content.Context;
import android.util.Log;

import com.calnerel.entity.AdConfig;
import com.calnerel.entity.ServerEntity;
import com.calnerel.main.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's settings from the bundled config.json, where each package name has its own
 * entry.
 */
public class AppConfig {

    public static final String primarySuffix = ".com";
    public static final String secondarySuffix = ".net";

    private final Context context;
    private final boolean debug;

    public AppConfig(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    /**
     * Fills AppState.configEntity with the entry for packageName; without one the defaults stay.
     */
    public void load(String packageName) {
        try {
            // When config.json cannot be read or parsed, the JSONException is logged and the
            // defaults stay.
            JSONObject entry = new JSONObject(ServerEntity.readAsset(context, "config.json")).optJSONObject(packageName);
            if (entry != null) {
                AppState.getInstance().configEntity = new AdConfig(entry);
                // The entry is logged only when the debug flag was passed.
                if (debug) Log.d("AppConfig", entry.toString());
            }
        } catch (JSONException e) {
            Log.e("AppConfig", e.toString());
        }
    }
}
