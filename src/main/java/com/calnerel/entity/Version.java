package com.calnerel.entity;

import org.json.JSONObject;

/**
 * What the server says of this app version: the names whose songs search leaves out, and whether
 * the catalogue is cleared for copyright.
 */
public class Version {

    private String notGoodStar = "";
    private boolean copyRight;

    public Version() {
    }

    public Version(JSONObject json) {
        notGoodStar = json.optString("NotGoodStar");
        copyRight = json.optBoolean("CopyRight");
    }

    public String getNotGoodStar() {
        return notGoodStar;
    }

    public void setNotGoodStar(String notGoodStar) {
        this.notGoodStar = notGoodStar;
    }

    public boolean isCopyRight() {
        return copyRight;
    }
}
