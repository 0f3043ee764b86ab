/*
 * First-run language picker. Simplified or Traditional Chinese sets the app language and locale
 * and loads the playlist at once. English first asks for confirmation in a dialog. Load success
 * continues straight away; load failure continues once the error dialog is dismissed. finishSetup
 * logs the choice, saves it as "curLocal" and opens PlayerActivity. Because of that saved value,
 * SplashActivity skips this screen on later launches and applies that locale.
 */
package com.calnerel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minyue.guzhengqu.R;

import data.remote.api.callback.SyncListener;
import data.remote.api.PlaylistLoader;

import java.util.Locale;

public class WelcomeActivity extends Activity implements SyncListener {

    private RadioGroup languageGroup;
    private Button startButton;
    /**
     * Taken from the checked radio button's tag and normalized to "zh_CN", "zh_TW" or "en" before
     * it is saved.
     */
    private String selectedLanguage;
    ProgressDialog progressDialog;
    FirebaseAnalytics analytics;

    AppState appState = AppState.getInstance();

    @Override
    public void onSuccess(Object result) {

        dismissProgress();
        finishSetup();
    }

    /**
     * Setup continues after a load failure, once the reason shown has been dismissed.
     */
    @Override
    public void onFailure(Object reason) {

        dismissProgress();
        CommonUtils.showHintDialog(reason.toString(), this).setOnDismissListener(dialog -> finishSetup());
    }

    /**
     * Shows a non-cancelable progress dialog, then loads; the result arrives at onSuccess or
     * onFailure.
     */
    void fetchData()
    {
        showProgress("Loading...");
        new PlaylistLoader(this, this).load();
    }

    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Saving "curLocal" here is what makes SplashActivity open the player directly on later
     * launches.
     */
    void finishSetup() {

        Helper helper = new Helper(this, this);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("YuYan", selectedLanguage);
        analytics.logEvent("Lang_Choice", params);
        helper.saveStringData("curLocal", selectedLanguage);
        // backupPlaylist refers to the same list object as playlist, not a copy.
        appState.backupPlaylist = appState.playlist;
        startActivity(new Intent(WelcomeActivity.this, PlayerActivity.class));
        finish();
    }

    public void showProgress(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Changes the locale in this activity's resource configuration so resources loaded afterwards
     * use it.
     */
    public void setAppLocale(Locale locale) {
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        languageGroup = (RadioGroup) findViewById(R.id.welcomeSelLanguage);
        startButton = (Button) findViewById(R.id.startBtn);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int selectedLanguageId = languageGroup.getCheckedRadioButtonId();
                RadioButton selLang = (RadioButton) findViewById(selectedLanguageId);
                selectedLanguage = selLang.getTag().toString();
                // Tags are compared ignoring case and rewritten in canonical case. The language
                // codes match SplashActivity's: "" for simplified and "zh_TR" for traditional.
                if (selectedLanguage.equalsIgnoreCase("zh_CN")) {
                    appState.language = "";
                    selectedLanguage = "zh_CN";
                    setAppLocale(Locale.SIMPLIFIED_CHINESE);
                    fetchData();
                }
                if (selectedLanguage.equalsIgnoreCase("zh_TW")) {
                    appState.language = "zh_TR";
                    selectedLanguage = "zh_TW";
                    setAppLocale(Locale.TRADITIONAL_CHINESE);
                    fetchData();
                }
                // English only takes effect after confirmation; cancel does nothing, so the user
                // can pick again.
                if (selectedLanguage.equalsIgnoreCase("en")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                    if(AppUtils.getSdkVersion() > 20) {
                        builder = new AlertDialog.Builder(WelcomeActivity.this, R.style.AlertTheme);
                    }
                    builder.setTitle(null);
                    builder.setMessage(R.string.text_youarechoseEn);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.text_button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.setPositiveButton(R.string.text_button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    appState.language = "en";
                                    selectedLanguage = "en";
                                    setAppLocale(Locale.ENGLISH);
                                    fetchData();
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

}
