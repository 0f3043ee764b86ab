/*
 * Holds the app-wide mutable state that the activities share through one instance: playlists, the
 * current song and server, loaded config, the user, and language and region settings. Callers get
 * that instance from getInstance() and read and write its fields directly. For example,
 * SplashActivity fills in the server, language and list source. WelcomeActivity and
 * RegisterActivity set the language and the email-autofill flag. Only getInstance() is
 * synchronized; the fields have no locking of their own.
 */
package com.calnerel.main;

import android.content.Context;
import android.graphics.Typeface;

import com.calnerel.core.Song;
import com.calnerel.entity.AdConfig;
import com.calnerel.entity.AppInfo;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.User;
import com.calnerel.entity.Version;

import java.util.ArrayList;
import java.util.List;

public class AppState {

    enum ContentType {music, song};

    /**
     * Created eagerly when the class loads, so getInstance() normally just returns this object.
     */
    private static AppState instance = new AppState();

    /**
     * Synchronized so concurrent callers all receive the same object.
     */
    public static synchronized AppState getInstance() {
        if (instance == null)
            instance = new AppState();

        return instance;
    }

    /**
     * Blocks clone() so the shared instance cannot be copied that way.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed.");
    }

    public enum PlaybackState {

        PAUSED, STOPPED, PLAYING, PREPARING;

    }

    /**
     * Field initializers run before this body, so currentServer (declared as null) ends up as a
     * new ServerEntity, and appVersion is never null after construction.
     */
    public AppState() {
        appVersion = new Version();
        currentServer = new ServerEntity();
    }

    public boolean firstRun;

    boolean playing;

    public int currentIndex;

    public Song currentSong;

    public boolean shouldResume = false;

    public String fontName = "MingNanYu";

    public String filesDir;

    public boolean loading = false;
    public boolean playlistLoaded = false;
    public int bufferSize = 800;

    public List<Song> playlist = new ArrayList<Song>();

    /**
     * SplashActivity and WelcomeActivity assign playlist to this field, which makes both names
     * refer to the same list object rather than a copy.
     */
    public List<Song> backupPlaylist = new ArrayList<Song>();

    public List<Song> localPlaylist = new ArrayList<Song>();

    public List<Song> favorites = new ArrayList<Song>();

    /**
     * When there is no network, SplashActivity filters this list and then uses the result as both
     * cachedPlaylist and playlist.
     */
    public List<Song> cachedPlaylist = new ArrayList<Song>();
    public String packageName = "";
    public String appName = "";
    public boolean offlineFiltered = false;
    public boolean playlistMenuShown = false;

   public static class Defaults {

       public static boolean enabled = true;
    }
   /**
    * An empty string stands for simplified Chinese. Otherwise it holds a code such as "en" or
    * "zh_TR", set by SplashActivity or WelcomeActivity.
    */
   public String language = "";
   public boolean notificationsEnabled = false;
   public List<AppInfo> apps = new ArrayList<AppInfo>();
   public boolean emailAutofilled;

   /**
    * Defaults to 0; SplashActivity sets it to 1 when it falls back to the cached playlist offline.
    */
   public int listSource = 0;
   public String lastError = "";
   public ServerEntity currentServer = null;
   public Version appVersion;
   public boolean pendingDownload = false;
   String country;
   public AdConfig configEntity = new AdConfig();
   public List<Song> searchResults = new ArrayList<Song>();
   String releaseDate = "23-08-2013";
    int retryCount = 0;
    public int playingIndex = 0;
    int errorCount = 0;
    String sessionToken = "";
    boolean debugMode = false;
    String timezoneId = "";
    public User currentUser = new User();
    public String userId;
    boolean premium = false;
    public List<String> genres = new ArrayList<String>();
    public List<String> languages = new ArrayList<String>();

    public List<AppInfo> todayApps = new ArrayList<AppInfo>();

    public List<Song> todaySongs = new ArrayList<Song>();
    public String region = "";
    public List<Song> recentSongs = new ArrayList<Song>();
    public boolean initialized = false;

    /**
     * Each call creates a new Typeface from the bundled font asset; it does not read fontName.
     */
    public static Typeface loadTypeface(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "FZL2FW.TTF");

    }
}
