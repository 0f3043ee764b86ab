/*
 * Sends an app id, a media duration and a set of lyric candidates to the server's
 * getMatchLRCWithLang endpoint, and returns the reply text with every double quote removed.
 */
package com.calnerel.service;

import android.util.Log;

import com.calnerel.main.AppState;
import com.calnerel.main.Helper;
import com.calnerel.service.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LrcMatchService extends NetworkRequest {
	/**
	 * Read from AppState's current server once, when the class is initialised, so a later server
	 * switch does not change this URL.
	 */
	public static final String LRC_SERVICE_URL = AppState.getInstance().currentServer.getServiceURL() + "LRCProject/LRCSrv.asmx/";
	
	public String matchLrc(String app, String duration, String lrcs){
		String matchedLrc = "";
		List params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("App", app));
	    params.add(new BasicNameValuePair("MediaDuraton", duration));
	    params.add(new BasicNameValuePair("LRCs", lrcs));
	    params.add(new BasicNameValuePair("v", "2016"));
	    // The language tag loses its first underscore; for example "zh_CN" is sent as "zhCN".
	    params.add(new BasicNameValuePair("Lang", Helper.getValidLRCLang().replaceFirst("_", "")));
	    matchedLrc = sendRequest(LRC_SERVICE_URL + "getMatchLRCWithLang", params, "utf-8");
	    // The reply arrives JSON-quoted; stripping every quote turns "\"abc\"" into abc, and also
	    // removes any quotes inside the text.
	    matchedLrc = matchedLrc.replaceAll("\"", "");
	    Log.d("MatchLRCService", matchedLrc);
		return matchedLrc;
	}
	
}
