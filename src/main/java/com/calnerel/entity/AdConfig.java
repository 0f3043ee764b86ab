/*
 * Value object built from one package's entry in config.json; every key is read with an opt
 * getter, so missing keys leave empty strings, false, 0 or an empty list instead of failing.
 */
package com.calnerel.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings from the bundled config: ad unit ids, its music category, the languages it
 * offers, and the account status that limits search.
 */
public class AdConfig {

    private String bannerAdId = "";
    private String interstitialId = "";
    private String nativeAdId = "";
    private String adMobAppId;
    private boolean adFree;
    private String category = "";
    private List<String> languages = new ArrayList<>();
    private int status;
    private boolean restricted;

    /**
     * The no-argument form is the default configuration: empty ids, not ad-free, no languages,
     * status 0 and a null adMobAppId.
     */
    public AdConfig() {
    }

    public AdConfig(JSONObject json) {
        bannerAdId = json.optString("BannerAdId");
        interstitialId = json.optString("InterstitialId");
        nativeAdId = json.optString("NativeAdId");
        // Unlike the other ad ids, a missing AdMobAppId gives null, not "".
        adMobAppId = json.optString("AdMobAppId", null);
        adFree = json.optBoolean("AdFree");
        category = json.optString("Category");
        JSONArray langs = json.optJSONArray("Languages");
        // The null test sits in the loop condition, so a missing or non-array Languages leaves the
        // list empty.
        for (int i = 0; langs != null && i < langs.length(); i++) {
            languages.add(langs.optString(i));
        }
        status = json.optInt("Status");
        restricted = json.optBoolean("Restricted");
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getNativeAdId() {
        return nativeAdId;
    }

    public String getAdMobAppId() {
        return adMobAppId;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getLanguages() {
        // Returns the list itself, so changes a caller makes alter this configuration.
        return languages;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
