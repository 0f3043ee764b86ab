/*
 * Collects the current favourites as a JSON array of Song.toJSON objects and posts them, with the
 * user's email and the SHA-256 hex of the password, to the current server's syncFavorites method
 * through sendAsync. The reply callback parses a Song list; it either replaces cachedPlaylist with
 * that list or reports a failure, and each reply it handles ends in one listener call.
 */
package cloud.sync.client;

import android.content.Context;

import com.calnerel.core.Song;
import com.calnerel.entity.ResultMessage;
import com.calnerel.entity.User;
import com.calnerel.main.AppState;
import com.calnerel.main.CommonUtils;
import com.calnerel.main.Helper;
import com.calnerel.service.network.NetworkRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import cloud.sync.client.callback.SyncListener;

/**
 * Syncs the signed-in user's favourites (appState.cachedPlaylist) with the server, which keeps
 * the union of both sides and answers with it. A refused sign-in fails with the server's message
 * and forgets the password, keeping the email; an unreachable server fails with null.
 */
public class CloudSyncTask extends NetworkRequest {

    private final SyncListener listener;

    public CloudSyncTask(Context context, SyncListener listener) {
        this.listener = listener;
    }

    public void start() {
        AppState appState = AppState.getInstance();
        JSONArray favorites = new JSONArray();
        for (Song song : appState.cachedPlaylist) {
            favorites.put(song.toJSON());
        }
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("Email", appState.currentUser.getEmail()));
        // Only the hash goes into this request; currentUser keeps the plain password, and the hash
        // is worked out again on each sync.
        params.add(new BasicNameValuePair("Password", Helper.sha256(appState.currentUser.getPassword())));
        params.add(new BasicNameValuePair("Favorites", favorites.toString()));
        String url = appState.currentServer.getServerURL() + "MusicSrv.asmx/syncFavorites";
        sendAsync(url, params, body -> {
            ResultMessage result = new CommonUtils<Song>().parseSongListResult(body, new Song());
            // A success whose result is null goes to onSyncFailure with the server's message, but
            // because only an unsuccessful code clears the password, it keeps the password.
            if (result != null && result.isSuccess() && result.getResult() != null) {
                appState.cachedPlaylist = (List<Song>) result.getResult();
                listener.onSyncSuccess(result.getMessage());
            } else {
                if (result != null && !result.isSuccess()) {
                    // currentUser is read again when the reply arrives, so the email kept is the
                    // one current at that moment.
                    appState.currentUser = new User(appState.currentUser.getEmail(), "");
                }
                listener.onSyncFailure(result == null ? null : result.getMessage());
            }
        });
    }
}
