package com.calnerel.entity;

import android.content.Context;

import com.calnerel.main.CommonUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * One backend server: ServerURL serves the music services, ServiceURL the lyric services.
 */
public class ServerEntity {

    private String serverURL = "";
    private String serviceURL = "";

    public ServerEntity() {
    }

    public ServerEntity(JSONObject json) {
        serverURL = json.optString("ServerURL");
        serviceURL = json.optString("ServiceURL");
    }

    public String getServerURL() {
        return serverURL;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    /**
     * The servers listed in the bundled servers.json.
     */
    public static List<ServerEntity> getServerList(Context context) {
        // An unreadable servers.json reaches the parser as "".
        return new CommonUtils<ServerEntity>().parseEntityList(readAsset(context, "servers.json"), new ServerEntity());
    }

    /**
     * A bundled text file, or "" when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \\A delimiter makes next() return the whole stream as one token. An empty file
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // A missing asset also gives "", so callers cannot tell missing from empty.
            return "";
        }
    }
}
