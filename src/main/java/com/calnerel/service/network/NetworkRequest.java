package com.calnerel.service.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Base of the app's requests to its backend: form posts whose answer body is text.
 */
public class NetworkRequest {

    private static final int TIMEOUT_MS = 15000;

    public interface BodyCallback {
        void onBody(String body);
    }

    /**
     * Posts the params as a form in the given encoding and returns the answer's body, or "" when
     * the server cannot be reached or answers with an error.
     */
    public String sendRequest(String url, List<? extends NameValuePair> params, String encoding) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair param : params) {
                // Pairs are joined with '&' in list order; an empty list posts an empty body.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getName(), encoding)).append('=')
                        .append(URLEncoder.encode(param.getValue(), encoding));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            // The charset sent must match the one the form bytes are encoded with below.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(encoding));
            }
            // Any status but 200 counts as failure, including other 2xx codes; the body of an
            // error answer is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                // Decoded in the same encoding the form was sent in.
                return body.toString(encoding);
            }
        } catch (IOException e) {
            Log.e("NetworkRequest", url + ": " + e);
            // An unknown encoding makes URLEncoder throw UnsupportedEncodingException, an
            // IOException, so it also ends here with "".
            return "";
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Sends the request off the main thread and hands the body to the callback on the main
     * thread.
     */
    protected void sendAsync(String url, List<? extends NameValuePair> params, BodyCallback callback) {
        // Bound to the main looper, so this works from any calling thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = sendRequest(url, params, "utf-8");
            // The callback always runs on the main thread, even for a "" failure body.
            main.post(() -> callback.onBody(body));
        }).start();
    }
}
