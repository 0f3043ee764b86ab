package data.remote.api;

import android.content.Context;

import com.calnerel.entity.ResultMessage;
import com.calnerel.entity.User;
import com.calnerel.main.AppState;
import com.calnerel.main.CommonUtils;
import com.calnerel.service.network.NetworkRequest;
import com.minyue.guzhengqu.R;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import data.remote.api.callback.SyncListener;

/**
 * Registers a user with the current server. Success makes the registered user the current one
 * (not signed in yet) and hands it on; failure hands on the server's message, or a try-again text
 * when the server cannot be reached.
 */
public class RegisterRequest extends NetworkRequest {

    private final Context context;
    private final SyncListener listener;

    public RegisterRequest(Context context, SyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void send(Map<String, String> body) {
        List<BasicNameValuePair> params = new ArrayList<>();
        // One form field per map entry, in the map's iteration order.
        for (Map.Entry<String, String> field : body.entrySet()) {
            params.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        String url = AppState.getInstance().currentServer.getServerURL() + "MusicSrv.asmx/register";
        sendAsync(url, params, answer -> {
            ResultMessage result = new CommonUtils<User>().parseResultEntity(answer, new User());
            // With no result there is no server message, so the local try-again text is handed on.
            if (result == null) {
                listener.onFailure(context.getString(R.string.text_tryagainlater));
            } else if (result.isSuccess()) {
                // Set before the listener runs, so the listener already sees the new current user.
                AppState.getInstance().currentUser = (User) result.getResult();
                listener.onSuccess(result.getResult());
            } else {
                listener.onFailure(result.getMessage());
            }
        });
    }
}
