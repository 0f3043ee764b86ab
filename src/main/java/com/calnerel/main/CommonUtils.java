/*
 * Holds app-wide constants plus two groups of helpers: static builders for one-button alert
 * dialogs, and instance methods that turn server JSON text into entity objects. Each dialog helper
 * starts an AlertDialog.Builder, swaps to one built with R.style.AlertTheme when
 * AppUtils.getSdkVersion() is above 20, then sets title and message and shows the dialog. The
 * parsers choose what to build by comparing the runtime class of entityT with known entity
 * classes, so entityT is read only for its class. The broadcast action strings read AppState's
 * package name once, when this class is first initialised.
 */
package com.calnerel.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.calnerel.core.AppConfig;
import com.calnerel.core.Song;
import com.calnerel.entity.AppInfo;
import com.calnerel.entity.ResultMessage;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.User;
import com.calnerel.entity.Version;
import com.minyue.guzhengqu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the entity type the parsing methods return; the static dialog helpers and constants do not
 * use it.
 */
public class CommonUtils<T> {

    /**
     * Both prefixes are concatenated once at class initialisation from AppConfig's suffixes, so
     * later changes to those suffixes are not picked up.
     */
    public static String primaryPrefix = "acmetunes" + AppConfig.primarySuffix;
    public static String secondaryPrefix = "acmetunes" + AppConfig.secondarySuffix;
    public static String prefix = "An_";
    public static String chineseNamesA = "\u5b59\u71d5\u59ff\u738b\u83f2\u9676\u5586\u8427\u656c\u817e\u5f35\u6e05\u82b3\u674e\u5b97\u76db\u88d8\u6b63\u6d77\u88d8\u6d77\u6b63\u4f59\u5929\u6768\u6797\u9ec4\u83ba\u83ba\u6e38\u9e3f\u660e\u6c5f\u8559\u5355\u7a0b\u8f66\u7968\u5173\u6b63\u6770\u95d7\u6b63\u6770\u9648\u767e\u5f3a\u5f90\u5c0f\u51e4\u5f20\u60e0\u59b9\u9093\u7d2b\u68cb\u6768\u5b97\u7eac\u5149\u826f\u8521\u4f9d\u6797\u5415\u65b9\u90ed\u5bcc\u57ce\u5f20\u5b87\u4f0d\u4f70\u6797\u5fd7\u70ab\u9ece\u660e\u5f20\u5b66\u53cb\u9ece\u660e\u9093\u4e3d\u541b\u83ab\u6587\u851a\u738b\u529b\u5b8f\u9648\u6167\u5a34\u8c2d\u548f\u9e9f\u90d1\u79c0\u6587\u96f7\u5b89\u5a1c\u5468\u534e\u5065\u5173\u6dd1\u6021\u9ec4\u51ef\u82b9\u5b59\u8000\u5a01\u9648\u5955\u8fc5\u6797\u5b50\u7965\u5468\u6167\u654f\u8bb8\u51a0\u6770\u674e\u514b\u52e4\u738b\u83f2\u9ece\u745e\u6069\u5bb9\u7956\u513fTwins\u8c22\u9706\u950b\u674e\u514b\u52e4\u53e4\u5de8\u57fa\u5f20\u656c\u8f69\u6797\u5cef\u5218\u5fb7\u534e";
    public static String chineseNamesB = "\u5b6b\u71d5\u59ff\u738b\u83f2Christine WelchA-Lin\u856d\u656c\u9a30\u5f20\u6e05\u82b3\u674e\u5b97\u76db\u88d8\u6d77\u6b63\u4f59\u5929\u694a\u6797\u9ec3\u9daf\u9daf\u6e38\u9d3b\u660e\u6c5f\u8559\u55ae\u7a0b\u8eca\u7968\u95d7\u6b63\u5091\u9673\u767e\u5f37\u5f90\u5c0f\u9cf3\u5f35\u60e0\u59b9\u9127\u7d2b\u68cb\u694a\u5b97\u7def\u5149\u826f\u8521\u4f9d\u6797\u5442\u65b9\u4f0d\u4f70\u5f35\u5b87\u6797\u8a8c\u70ab\u9ece\u660e\u5f35\u5b78\u53cb\u9ece\u660e\u9127\u9e97\u541b\u83ab\u6587\u851a\u738b\u529b\u5b8f\u9673\u6167\u5afb\u8b5a\u8a60\u9e9f\u912d\u79c0\u6587\u96f7\u5b89\u5a1c\u5468\u83ef\u5065\u95dc\u6dd1\u6021\u9ec3\u51f1\u82b9\u5b6b\u8000\u5a01\u9673\u5955\u8fc5\u6797\u5b50\u7965\u5468\u6167\u654f\u8a31\u51a0\u5091\u674e\u514b\u52e4\u738b\u83f2\u9ece\u745e\u6069\u5bb9\u7956\u5152Twins\u8b1d\u9706\u92d2\u674e\u514b\u52e4\u53e4\u5de8\u57fa\u5f35\u656c\u8ed2\u6797\u5cef\u5289\u5fb7\u83ef";
    public static Integer timeoutSeconds = 60;
    public static boolean debugEnabled = false;
    public static int lastHour = 23;
    public static int noonHour = 12;
    public static int morningHour = 8;
    public static int retryCount = 3;
    public static int defaultLevel = 1;
    public static String dateKeyForDisableInter = "DateKeyForDisableInter";
    public static String dayNoKeyForDisableInter = "DayNoKeyForDisableInter";
    public static int defaultVersion = 1;
    public static int maxRetries = 5;
    /**
     * MLPlayService uses this as the action of its play-state broadcasts, so receivers must
     * register for the same string.
     */
    public static final String playBroadcastAction = AppState.getInstance().packageName + ".musicplay.brocast";
    /**
     * Built from the same package name as the other actions, so every action stays unique to the
     * installed package.
     */
    public static final String bufferBroadcastAction = AppState.getInstance().packageName + ".musicplay.buff_brocast";
    /**
     * MLPlayService uses this as its notification channel id and as the action of the
     * notification-button intents it listens for.
     */
    public static final String noticeAction = AppState.getInstance().packageName+ ".musicplay.notice";
    public static final String serviceAction = AppState.getInstance().packageName+ ".service.mlplayservices";
	
    /**
     * The message comes from the string resource rid, and the title is always the
     * R.string.text_hint resource.
     */
    public static void showResIdDialog(Integer rid, final Context context){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	// Above SDK 20 the first builder is dropped and replaced by one using the app's
    	// AlertTheme; at 20 or below the default-themed builder is kept.
    	if(AppUtils.getSdkVersion() > 20)
    		builder = new AlertDialog.Builder(context, R.style.AlertTheme);
    	builder.setTitle(context.getString(R.string.text_hint))
	           .setMessage(rid)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               // The empty handler gives the dialog a visible button; tapping it only
	               // dismisses the dialog.
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               }
	           }).show();
    }
    
    /**
     * Same as showResIdDialog, but the caller supplies the title as text while the message is
     * still a resource id.
     */
    public static void showTitledResDialog(String title, int rid, final Context context){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	if(AppUtils.getSdkVersion() > 20)
    		builder = new AlertDialog.Builder(context, R.style.AlertTheme);
    	builder.setTitle(title).setMessage(rid)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               }
	           }).show();
    }
     
    /**
     * Returns the dialog that show() produced, so the caller can dismiss it later.
     */
    public static AlertDialog showHintDialog(String msg, final Context context){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	if(AppUtils.getSdkVersion() > 20)
    		builder = new AlertDialog.Builder(context, R.style.AlertTheme);
    	return builder.setTitle(context.getString(R.string.text_hint)).setMessage(msg)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               }
	           }).show();
    }
    
    /**
     * The caller picks the button label, and the title is resolved through
     * AppUtils.getLocalizedString instead of context.getString.
     */
    public static void showHintDialogWithButton(String msg, final Context context, String buttontext){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	if(AppUtils.getSdkVersion() > 20)
    		builder = new AlertDialog.Builder(context, R.style.AlertTheme);
    	builder.setTitle(AppUtils.getLocalizedString(R.string.text_hint, context)).setMessage(msg)
	           .setPositiveButton(buttontext, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               }
	           }).show();
    }
    
    public static void showTitledDialog(String title, String msg, final Context context){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	if(AppUtils.getSdkVersion() > 20)
    		builder = new AlertDialog.Builder(context, R.style.AlertTheme);
    	builder.setTitle(title).setMessage(msg)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               }
	           }).show();
    }
    
    /**
     * Expects an envelope object: the whole object goes to ResultMessage, then its "Result" member
     * becomes a User when entityT is a User, otherwise the result is set to null. Text of 8
     * characters or fewer returns null without parsing. If "Result" is missing, the JSONException
     * is logged and the ResultMessage is returned with no result set.
     */
    public ResultMessage parseResultEntity(String result, T entityT) {
    
		ResultMessage re = null;
		JSONObject jno = null;
		List<T> entities = new ArrayList<T>();
		T entity = null;
		
		// The length check rejects short replies without parsing; for example "{}" (2 characters)
		// returns null.
		if(result != null && result.length() > 8){
			try {
				jno = new JSONObject(result);
				re = new ResultMessage(jno);
				// jno is reused to hold the inner "Result" object, so the envelope is no longer
				// reachable after this line.
				jno = jno.getJSONObject("Result");
				// The check compares exact classes, so a subclass instance passed as entityT does
				// not match and the result stays null.
				if(entityT.getClass() == User.class)
					entity = ((T)new User(jno));
				re.setResult(entity);
			} catch (JSONException e) {
				Log.e("Common getEntityResp", e.toString());
			}
		}
		return re;
		
	}
    
    /**
     * Like parseResultEntity, but "Result" must be an array; each element becomes a Song when
     * entityT is a Song. For any other T the result is an empty list.
     */
    public ResultMessage parseSongListResult(String result, T entityT) {
        
		ResultMessage re = null;
		JSONObject jno = null;
		List<T> entities = new ArrayList<T>();
		T entity = null;
		
		if(result != null && result.length() > 8){
			try {
				jno = new JSONObject(result);
				re = new ResultMessage(jno);
				JSONArray jsnArr = jno.getJSONArray("Result");
	            if ( jsnArr != null ) {
	                 for (int i=0; i < jsnArr.length(); i++) {
	                	 jno = jsnArr.getJSONObject(i);
	                     // Clearing entity on each pass stops an element that matches no class
	                     // from re-adding the previous element's object.
	                     entity = null;
	                     if(entityT.getClass() == Song.class)
	 					    entity = ((T)new Song(jno));
	                     if(entity != null)
	                         entities.add(entity);
	                 }
	            }
	            // Set even when nothing matched, so a successful parse always carries a list and
	            // never a null result.
	            re.setResult(entities);
			} catch (JSONException e) {
				Log.e("Common getEntityResp", e.toString());
			}
		}
		return re;
	}
    
    /**
     * Parses a top-level JSON array into a list of Song, ServerEntity, Version or AppInfo, chosen
     * by entityT's class. Null, empty or the two-character text "\"\"" give an empty list. On a
     * JSONException the list keeps whatever elements were added before the failure; for example, a
     * bad third element returns the first two.
     */
    public List<T> parseEntityList(String jsonString, T entityT) {
		List<T> entityList = new ArrayList<T>();
		JSONObject jno = null;
		JSONArray jsnArr = null;
		T entity = null;
		// "\"\"" is how an empty JSON string reaches here, so it is treated the same as no
		// content.
		if ( jsonString != null && !jsonString.equals("\"\"") && !jsonString.equals("") ) {
			try {
				// Strip a UTF-8 byte order mark that was decoded as Latin-1
				if(jsonString.startsWith("ï»¿"))
					jsonString = jsonString.substring(3);
				jsnArr = new JSONArray(jsonString);
	            for (int i=0; i < jsnArr.length(); i++) {
	                 // getJSONObject throws on an element that is not an object, which ends the
	                 // loop for all later elements.
	                 jno = jsnArr.getJSONObject(i);
	                 if(jno != null){
	                	 // Reset each pass so that an element matching no listed class is skipped
	                	 // and not given the previous element's object.
	                	 entity = null;
	                     if(entityT.getClass() == Song.class)
	 					    entity = ((T)new Song(jno));
	                     // These are separate ifs, but because class equality is exact, at most
	                     // one of them can match for a given entityT.
	                     if(entityT.getClass() == ServerEntity.class)
 					    	entity = ((T)new ServerEntity(jno));
	                     if(entityT.getClass() == Version.class)
 					    	entity = ((T)new Version(jno));
	                     if(entityT.getClass() == AppInfo.class)
 					    	entity = ((T)new AppInfo(jno));
	                     if(entity != null)
	                        entityList.add(entity);
	                 }
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return entityList;
	}
    
}
