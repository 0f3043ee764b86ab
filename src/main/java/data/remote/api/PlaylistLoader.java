/*
 * Posts the category and language to the current server's getPlaylist endpoint, then, back on the
 * main thread, lets apply judge the answer. apply both checks and writes: it rejects an answer
 * without songs before touching anything, and otherwise overwrites the shared playlist, menu
 * lists, version, languages and genres in AppState, then sets playlistLoaded. Each load calls the
 * listener once, after the state is written.
 */
package data.remote.api;

import android.content.Context;
import android.util.Log;

import com.calnerel.core.Song;
import com.calnerel.entity.AppInfo;
import com.calnerel.entity.ResultMessage;
import com.calnerel.entity.Version;
import com.calnerel.entity.VersionEvent;
import com.calnerel.main.AppState;
import com.calnerel.main.CommonUtils;
import com.calnerel.main.Helper;
import com.calnerel.service.network.NetworkRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import data.remote.api.callback.SyncListener;

/**
 * Loads the app's playlist and the lists its menus show from the current server. A good answer
 * is cached under cacheKeyPrefix and the language; when the server fails, the cached answer is
 * used and the failure still reported, so the caller can try another server.
 */
public class PlaylistLoader extends NetworkRequest {

    public static String cacheKeyPrefix = "Playlist_";

    private final Context context;
    private final SyncListener listener;
    private final AppState appState = AppState.getInstance();

    public PlaylistLoader(Context context, SyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("App", appState.configEntity.getCategory()));
        params.add(new BasicNameValuePair("Language", appState.language));
        String url = appState.currentServer.getServerURL() + "MusicSrv.asmx/getPlaylist";
        Helper helper = new Helper(null, context);
        // Fixed before sending, so the answer is stored under the language it was asked for even
        // if AppState.language changes meanwhile; with language "en" the key is "Playlist_en".
        String cacheKey = cacheKeyPrefix + appState.language;
        sendAsync(url, params, body -> {
            // Only accepted bodies are saved, so the "" that sendRequest returns on failure never
            // overwrites a good cached answer.
            if (apply(body)) {
                helper.saveStringData(cacheKey, body);
                listener.onSuccess(VersionEvent.Playlist);
            } else {
                Log.w("PlaylistLoader", "no playlist from " + url);
                // If apply rejects the cached answer too, AppState is left as it was; the failure
                // is reported either way.
                apply(helper.loadStringData(cacheKey));
                listener.onFailure(VersionEvent.Playlist);
            }
        });
    }

    /**
     * Fills the shared lists from an answer; false when it holds no playlist.
     */
    private boolean apply(String body) {
        // This parse is the gate: a null, failed, non-list or empty result returns false before
        // any shared field changes.
        ResultMessage result = new CommonUtils<Song>().parseSongListResult(body, new Song());
        if (result == null || !result.isSuccess() || !(result.getResult() instanceof List)
                || ((List<?>) result.getResult()).isEmpty()) {
            return false;
        }
        try {
            // Parsed again because the other lists sit beside the songs in the same answer; absent
            // keys give "" or null instead of throwing.
            JSONObject json = new JSONObject(body);
            appState.playlist = (List<Song>) result.getResult();
            // Derived from the playlist just assigned, so it must follow that assignment.
            appState.localPlaylist = Helper.filterPlaylist(appState.playlist);
            appState.todaySongs = songs(json, "Today");
            appState.recentSongs = songs(json, "Recent");
            appState.searchResults = songs(json, "Search");
            appState.apps = new CommonUtils<AppInfo>().parseEntityList(json.optString("Apps"), new AppInfo(new JSONObject()));
            appState.todayApps = new CommonUtils<AppInfo>().parseEntityList(json.optString("TodayApps"), new AppInfo(new JSONObject()));
            List<Version> versions = new CommonUtils<Version>().parseEntityList(json.optString("Version"), new Version());
            if (!versions.isEmpty()) appState.appVersion = versions.get(0);
            appState.languages = strings(json.optJSONArray("Languages"));
            appState.genres = strings(json.optJSONArray("Genres"));
        } catch (JSONException e) {
            return false;
        }
        // Set only after every field is written, so a reader that sees true finds the lists
        // filled.
        appState.playlistLoaded = true;
        return true;
    }

    private static List<Song> songs(JSONObject json, String name) {
        return new CommonUtils<Song>().parseEntityList(json.optString(name), new Song());
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
