package com.calnerel.entity;

import org.json.JSONObject;

/**
 * An app (music category) of the catalogue: songs name it by id.
 */
public class AppInfo {

    private final String id;
    private final String name;

    /**
     * A missing Id or Name gives "", never null.
     */
    public AppInfo(JSONObject json) {
        id = json.optString("Id");
        name = json.optString("Name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
