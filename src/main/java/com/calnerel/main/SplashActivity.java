/*
 * Startup screen. onCreate records the files directory and package name, applies any saved
 * language, loads app config and initializes ads. onResume normalizes the device locale into a
 * short code and picks the app language. It then moves a server chosen by time zone to the front
 * of the server list and starts a PlaylistLoader against it. A Playlist success starts a
 * 3.8-second countdown that shows an interstitial and moves on once the ad is closed. A Playlist
 * failure retries the next server until near the end of the list, then moves on anyway.
 * goToNextScreen opens PlayerActivity when a language was saved or the locale is Chinese,
 * otherwise WelcomeActivity.
 */
package com.calnerel.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.calnerel.core.Song;
import com.calnerel.core.AppConfig;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.AdConfig;
import com.calnerel.entity.VersionEvent;
import com.minyue.guzhengqu.R;

import data.remote.api.callback.SyncListener;
import data.remote.api.PlaylistLoader;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class SplashActivity extends Activity implements SyncListener, AdsLoadedListener {

    /**
     * Reloaded on every onResume and possibly reordered there, so index 0 is the server tried
     * first.
     */
    List<ServerEntity> serverList;
    String country = "";
    int serverIndex = 0;
    private TextView infoText;
    private AppState appState = AppState.getInstance();
    private AdConfig adsConfig = null;
    /**
     * Normalized code set in onResume, e.g. "zh", "zh_TR" or "en_US", and read by goToNextScreen.
     */
    String locale = null;

    private boolean navigated = false;
    /**
     * Remaining countdown in seconds; for example, a tick with 2800 ms left stores 2.8.
     */
    double countdownSeconds;
    private CountDownTimer countdown;

    /**
     * API 12–18 only hides the status bar. API 19 and above also hides the navigation bar in
     * sticky immersive mode. Lower levels are left unchanged.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        if(Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    @Override
    public void onSuccess(Object result)
    {
        Log.i ("Splash Actvity", "Splash List success");

        // Only the Playlist event starts the countdown; any other success result is ignored.
        if (result.equals(VersionEvent.Playlist)) {
            // Runs for 3800 ms with one tick per second; the next screen opens from the
            // interstitial's close callback, not from the timer itself.
            countdown = new CountDownTimer(3800, 1000) {

                public void onTick(long millisUntilFinished) {
                    countdownSeconds = 0.001 * millisUntilFinished;
                }

                public void onFinish() {
                    countdownSeconds = 0.0;
                    InterstitialAds interstitialAds = InterstitialAds.getInstance();

                    interstitialAds.show(new InterstitialAds.InterstitialCallback() {
                        @Override
                        public void onAdClosed() {
                            goToNextScreen();
                        }
                    });

                }
            }.start();

        }
    }

    @Override
    public void onFailure(Object reason) {

        if (reason.equals(VersionEvent.Playlist)) {
            // Retries stop at index size-3. For example, with 8 servers, indices 0 to 5 are tried
            // and 6 and 7 never are. With 3 or fewer servers, there is no retry at all.
            if (serverIndex < serverList.size() - 3) {
                ++serverIndex;
                // currentServer is switched before the new loader is created, so AppState names
                // the server being tried.
                appState.currentServer = serverList.get(serverIndex);
                new PlaylistLoader(this, this).load();

            } else {

                goToNextScreen();
            }
        }
    }

    /**
     * Guarded by navigated so the ad callback, a load failure and onResume cannot start the next
     * screen twice; onStop clears the flag and cancels the countdown, and onResume starts over.
     */
    void goToNextScreen() {

        if (navigated)
            return;

        navigated = true;
        Helper helper = new Helper(this, this);
        // backupPlaylist now refers to the same list object as playlist.
        appState.backupPlaylist = appState.playlist;
        if (!helper.isNetworkAvailable()) {
            // Offline mode: listSource becomes 1, and playlist and cachedPlaylist both point to
            // the filtered cached list.
            appState.listSource = 1;
            List<Song> filtered = Helper.filterPlaylist(appState.cachedPlaylist);

            appState.cachedPlaylist = filtered;
            appState.playlist = filtered;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String cur_local = sp.getString("curLocal", null);
        // Any saved choice, or a locale containing "zh" (which covers "zh" and "zh_TR" from
        // onResume), goes straight to the player. Other locales go to the language picker.
        if (cur_local != null || locale.contains("zh") )
        {
            Intent intent = new Intent(SplashActivity.this, PlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("model", "splash");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else{
            startActivity(new Intent(this, WelcomeActivity.class));
        }

        // The splash is finished so back navigation does not return to it.
        this.finish();

        Log.d("SplashActivity", "Go to player");
    }

    /**
     * Maps a saved "curLocal" of zh_CN, zh_TW or en, compared ignoring case, to the matching
     * Locale. Any other saved value falls back to simplified Chinese. With nothing saved, the
     * device locale is left alone.
     */
    public void applyLocale() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String cur_local = sp.getString("curLocal", null);
        if (cur_local == null)
            return;

        Locale locale = Locale.SIMPLIFIED_CHINESE;

        if (cur_local.equalsIgnoreCase("zh_CN"))
            locale = Locale.SIMPLIFIED_CHINESE;
        else if (cur_local.equalsIgnoreCase("zh_TW"))
            locale = Locale.TRADITIONAL_CHINESE;
        else if (cur_local.equalsIgnoreCase("en"))
            locale = Locale.ENGLISH;

        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        infoText = (TextView) findViewById(R.id.tvInfo);
        LinearLayout lllogo = (LinearLayout) findViewById(R.id.lllogo);
        lllogo.setVisibility(View.GONE);

        // Stored as a path string for other code to use.
        File file = getFilesDir();
        appState.filesDir = file.toString();
        appState.packageName = getPackageName();

        applyLocale();

        AppConfig config = new AppConfig(this, CommonUtils.debugEnabled);
        config.load(getPackageName());

        // adsConfig is read from AppState after config.load; onResume later uses its category and
        // languages.
        adsConfig = appState.configEntity;

        // The ads SDK is initialized only when an app id is configured.
        if (adsConfig.getAdMobAppId() != null)
            MobileAds.initialize(this, adsConfig.getAdMobAppId());

        // Initialized here so the interstitial can be shown when the countdown finishes.
        InterstitialAds interstitialAds = InterstitialAds.getInstance();
        interstitialAds.init(this);

        infoText.setVisibility(View.GONE);
        hideSystemUi();

        // onAdsLoaded is empty, so nothing waits for these native ads.
        NativeAdLoader nativeAdLoader = new NativeAdLoader(this, this);
        nativeAdLoader.loadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String cur_local = sp.getString("curLocal", null);

        // Examples: "zh_CN_#Hans" becomes "zh", "zh_HK" becomes "zh_TR", and a saved "zh_TW"
        // choice becomes "zh_TR". A plain "zh_CN" or "en_US" stays as it is unless a choice was
        // saved.
        locale = Locale.getDefault().toString();
        if (locale.equals("zh") || locale.contains("Hans") )
            locale = "zh";
        else if (locale.contains("Hant"))
            locale = "zh_TR";
        else if ( locale.contains("zh_TW") || locale.contains("zh_HK") || locale.contains("zh_MO"))
            locale = "zh_TR";
        else if (cur_local != null)
            locale = cur_local.replace("zh_TW", "zh_TR");

        country = Locale.getDefault().getCountry();
        appState.country = country;
        serverList = ServerEntity.getServerList(this);

        // When a non-empty playlist is already loaded, loading is skipped and the app moves on
        // directly.
        if (appState.playlistLoaded && appState.playlist.size() != 0 )
        {
            goToNextScreen();
            return;
        }

        appState.fontName = adsConfig.getCategory();
        // The cache key prefix depends on the configured category, so each category caches its
        // playlist separately.
        PlaylistLoader.cacheKeyPrefix = "Playlist_" + appState.configEntity.getCategory();
        String timezoneId = TimeZone.getDefault().getID();
        appState.timezoneId = timezoneId;
        // "en" is set first, but a "zh" locale then forces the empty-string language. Otherwise,
        // an exact match in the configured languages replaces it; for example, "en_US" with "en"
        // configured keeps "en".
        if (locale.contains("en") && adsConfig.getLanguages().contains("en"))
            appState.language = "en";
        if (locale.equals("zh"))
            appState.language = "";
        else if (adsConfig.getLanguages().contains(locale))
            appState.language = locale;

        // Only lists with more than 6 servers are reordered, so indices up to 6 are valid here.
        if (serverList.size() > 6)
        {
            int randIndex = 6;
            if (timezoneId.equals("Asia/Kuala_Lumpur"))
                randIndex = 4;
            else if (timezoneId.equals("Asia/Shanghai"))
            {
                // Shanghai: nextInt(5) gives 0–4. Values 0–3 pick index 2 (four in five), and 4
                // keeps index 0 at the front.
                Random rand = new Random();
                randIndex = rand.nextInt(5);
                if (randIndex < 4)
                    randIndex = 2;
                else
                    randIndex = 0;
            }
            else if (timezoneId.equals("Asia/Hong_Kong"))
            {
                // Hong Kong: nextInt(6) gives 0–5. Values 0–1 pick 4, 2–3 pick 3 and 4–5 pick 1,
                // one third each.
                Random rand = new Random();
                int count = 6;
                randIndex = rand.nextInt(count);
                if (randIndex < 2)
                    randIndex = 4;
                else if (randIndex < 4)
                    randIndex = 3;
                else
                    randIndex = 1;
            }
            else if (timezoneId.contains("Toronto") || timezoneId.contains("Europe"))
                randIndex = 5;
            else if (timezoneId.contains("America") || timezoneId.equals("America/Montevideo"))
                randIndex = 6;
            else if (timezoneId.contains("Australia") || new Random().nextInt(3) < 1)
                randIndex = 3;
            else
                randIndex = 0;

            // A swap rather than a removal, so every server stays in the list and only the chosen
            // one moves to the front.
            final ServerEntity host = serverList.get(0);
            ServerEntity moveHost = serverList.get(randIndex);
            serverList.set(0, moveHost);
            serverList.set(randIndex, host);
        }

        // Loading starts at index 0; onFailure continues from index 1 onward.
        appState.currentServer = serverList.get(0);
        String showText = locale + " Connecting to " + appState.currentServer.getServerURL();
        infoText.setText(showText);
        Log.d("SplashActivity", locale);
        new PlaylistLoader(this, this).load();
    }

    @Override
    protected void onStop() {
        super.onStop();
        navigated = false;
        if (countdown != null) countdown.cancel();
    }

    @Override
    public void onAdsLoaded() {

    }
}
