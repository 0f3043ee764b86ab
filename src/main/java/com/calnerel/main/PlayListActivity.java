/*
 * Shows the current song list with a live search box, a pop-out "more" menu of sources and a
 * second-level popup of filters, and hands the chosen song to the player screen. All of the
 * selection state (which source is current, the playlist, its source code) lives in the shared
 * AppState singleton and is pushed to the PlaybackService whenever it changes. onCreate fills
 * `songs` before initViews builds the adapter, and it builds the menus after that. A tap in the
 * first-level menu records its position and label, which the popup's click handler then reads to
 * pick both its items and the list it filters. Cloud sync runs either directly or after a login
 * screen whose OK result triggers the sync task, and the two SyncListener callbacks end it.
 */
package com.calnerel.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calnerel.core.Song;
import com.calnerel.core.PlayerManager;
import com.calnerel.entity.MenuData;
import com.calnerel.entity.AdConfig;
import com.calnerel.entity.PrefKeys;
import com.calnerel.service.PlaybackService;
import com.minyue.guzhengqu.R;

import cloud.sync.client.CloudSyncTask;
import cloud.sync.client.callback.SyncListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Receives cloud-sync results through the two SyncListener callbacks near the end; the ads
 * callback is an empty no-op.
 */
public class PlayListActivity extends ListActivity implements SyncListener, AdsLoadedListener {

    private Context appContext;
    private PlaybackService playlistService;
    /**
     * Holds the rows of the currently chosen source; the adapter is built over it, and searchSongs
     * always scans it for its local pass whatever list it is given.
     */
    public List<Song> songs = new ArrayList<Song>();
    private Button playerButton;
    private Button playlistButton;

    Helper helper = null;
    /**
     * Replaced with a fresh list by each non-empty search rather than filled in place, so hold no
     * reference to it across searches.
     */
    public List<Song> searchResults = new ArrayList<Song>();
    AppState appState = AppState.getInstance();
    SearchView searchBox;
    ImageView arrowImage;
    /**
     * Read only by the player button's handler, where an even value shows the interstitial before
     * the screen closes.
     */
    int clickCount = 0;
    /**
     * networkAvailable must be set before initViews because the adapter takes it at construction;
     * searchWarned limits the zero-result search event to once per activity instance.
     */
    boolean networkAvailable = true, searchWarned = false;
    /**
     * Captured from AppState when the activity is constructed; its status and restriction flag
     * gate search visibility, the new-feature dialog and which online results are kept.
     */
    AdConfig account = appState.configEntity;
    /**
     * Whole days between the stored first-run date and onCreate; compared with thresholds 1, 2 and
     * 3 in the search and dialog rules.
     */
    int daysSinceFirstRun;
    private TextView logoTextView = null;
    private ProgressDialog progressDialog = null;
    private ListView songListView = null;
    private boolean intentReceived;
    private SongListAdapter songAdapter = null;
    /**
     * Both are loaded from preferences in onCreate and only compared against CommonUtils
     * thresholds when deciding what search may return.
     */
    int launchCount = 0, installCount = 0;

    private PopupWindow mPopupWindow;
    private ListView menuListView;

    private ListView submenuListView;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Second-level popup items, indexed by the position of the first-level row tapped; row 1 is
     * overwritten in onCreate and loadMenuOptions replaces rows 1 to 3 when online, or the whole
     * array with two rows when offline.
     */
    private String[][] mStrMenu = new String[][]{new String[]{}, new String[]{"香港", "澳门"}, 
            new String[]{"哈尔滨", "齐齐哈尔", "牡丹江", "大庆", "伊春", "双鸭山", "鹤岗", "鸡西", "佳木斯", "七台河", "黑河", "绥化", "大兴安岭"},
    	 new String[]{}, new String[]{}};
    /**
     * Position of the last first-level row tapped; the popup reads mStrMenu[mMenuLevel][pos] to
     * find the chosen label.
     */
    private int mMenuLevel = 0;//菜单级
    /**
     * Label of the last first-level row tapped; the popup handler compares it with localized
     * strings to decide which list a filter applies to.
     */
    private CharSequence mSubmenuTitle = "";

    /**
     * Below API 12 nothing changes; API 12 to 18 only hides the status bar, and KitKat and later
     * also hide the navigation bar in sticky immersive mode. It is re-applied after the menu or
     * popup opens and on every resume.
     */
    private void applyImmersiveMode(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Builds the second-level popup once, 30% of the screen wide (a 1080 px wide screen gives 324
     * px) with wrap-content height and a transparent background. Only the final setFocusable call
     * counts: focusable below API 21, not focusable from 21 on.
     */
    private void initPopupWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout popupWindow = (LinearLayout) layoutInflater.inflate(R.layout.popupwindow, null);
        submenuListView = (ListView) popupWindow.findViewById(R.id.popu_listView);
        submenuListView.setOnItemClickListener(popupItemListener);
        int windowsW= getResources().getDisplayMetrics().widthPixels;
        windowsW = (int)(0.3 *windowsW);
        mPopupWindow = new PopupWindow(popupWindow, windowsW, ActionBar.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        if (Build.VERSION.SDK_INT < 21) {
            mPopupWindow.setFocusable(true);
        } else {
            mPopupWindow.setFocusable(false);
        }
    }
    /**
     * Must run after `songs` and networkAvailable are set, since the adapter is created over them
     * here; it also creates the popup so submenuListView exists before any menu tap.
     */
    private void initViews() {
        playerButton = (Button) findViewById(R.id.btnPlayer);
        playlistButton = (Button) findViewById(R.id.btnPlaylist);
        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        logoTextView = (TextView)findViewById(R.id.xueFengLogoTextView);
        logoTextView.setTypeface(AppState.loadTypeface(this));
        playerButton.setText(R.string.player);
        logoTextView.setText(R.string.xuefengmusic);
        playlistButton.setText(R.string.play_list);

        if(songs.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.NoMusic), Toast.LENGTH_LONG).show();
        }

        songAdapter = new SongListAdapter(songs, this, networkAvailable);
        songListView = (ListView)findViewById(android.R.id.list);  //id of listView("@+android:id/list")
        songListView.setAdapter(songAdapter);

        searchBox = (SearchView) findViewById(R.id.searchBox);

        // Get the search close button image view
        LinearLayout ll = (LinearLayout) searchBox.getChildAt(0);
        // Depends on the SearchView's internal child order; a different internal layout gives a
        // different view or a ClassCastException.
        ImageView close = (ImageView) ll.getChildAt(1);
        // Set the image icon
        close.setColorFilter(AppUtils.getColor(this,R.color.searchColor));

        //设置监听
        searchBox.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search field closes the menu and popup so the two never overlap.
                dismissPopupWindow();
            }
        });

        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because results are already refreshed on
                // every text change.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs a search on each keystroke; an empty query restores the full `songs` list
                // through searchSongs' else branch.
                runSearch(query, appState.searchResults);
                return true;
            }
            public void runSearch(String query,List<Song> songs2) {
                searchSongs(query, songs2);
                return;
            }
        });

        initPopupWindow();
    }

    /**
     * The index refers to the adapter's current rows, which may be search or filter results, so
     * the service gets that same list and the index passed to PlayerActivity points at the tapped
     * song. An empty adapter shows a toast and returns before any indexing.
     */
    private void playSong(int songIndex)
	{
    	if(songAdapter.getSongs().size() == 0)
    	{
    		Toast.makeText(this, "有点不对劲，退出重新打开试试", Toast.LENGTH_LONG).show();
    		return;
    	}
        Song songToPlay = (Song) songAdapter.getSongs().get(songIndex);
        playlistService.setPlaylist(songAdapter.getSongs());

        Intent appIntent = new Intent(getApplicationContext(), PlayerActivity.class);
        appIntent.putExtra("songIndex", songIndex);
        setResult(100, appIntent);
        startActivity(appIntent);

        // finish runs from the ad's completion callback, so this screen stays open until the
        // interstitial is done.
        InterstitialAds.getInstance().show(() -> finish());

        Bundle params1 = new Bundle();
        // A `listSource` of 3 is set for the history and local lists. Their plays are logged
        // under a fixed key instead of the song's app prefix.
        if(appState.listSource == 3)
        {
        	params1.putString("Local_HotSongs", songToPlay.getTitle());
        }
        else
        {
        	params1.putString(songToPlay.getApp() + "_HotSongs", songToPlay.getTitle());
        }
        mFirebaseAnalytics.logEvent("search_song", params1);
	}

    /**
     * Closes the second-level popup when it exists and always hides the first-level menu, so
     * menuListView must already be assigned (onCreate does that).
     */
    private void dismissPopupWindow(){
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
        }
        menuListView.setVisibility(View.GONE);
    }

    /** 方法监听 */
    private AdapterView.OnItemClickListener mainItemListener = new AdapterView.OnItemClickListener() {

        // Matches the tapped row's text against each localized menu label; a source branch sets
        // listSource and appState.playlist and refills `songs` from that source. Empty favorites
        // and Sync return early; every other tap resets the search, pushes the playlist to the
        // service, stores the position, and then opens the popup for Favorites, History and Today
        // or closes the menu otherwise.
        @Override
        public void onItemClick(AdapterView<?> arg0, View popuView, int position, long id) {
            System.out.println(position);
            // Cleared on every tap; only the Local branch sets it back to true.
            appState.pendingDownload = false;
            songListView.dispatchSetSelected(false);
            Bundle params = new Bundle();
            TextView tv = (TextView)popuView;
            CharSequence label = tv.getText();
            mSubmenuTitle = label;
            if (label.equals(AppUtils.getLocalizedString(R.string.function_OnlineList, PlayListActivity.this))) {//在线列表
                appState.listSource = 0;
                appState.playlist = appState.backupPlaylist;
                songs.clear();
                songs.addAll(appState.backupPlaylist);
                params.putString("function_name", getString(R.string.function_OnlineList));
                mFirebaseAnalytics.logEvent("more_list_online", params);

            }
            else if (label.equals(AppUtils.getLocalizedString(R.string.function_FavoriteList, PlayListActivity.this))) {
                params.putString("function_name", getString(R.string.function_FavoriteList));
                mFirebaseAnalytics.logEvent("more_list_favorite", params);

                // With no cached favorites a dialog is shown and the tap ends before the search
                // reset and popup handling.
                if (appState.cachedPlaylist.size() == 0) {
                    CommonUtils.showResIdDialog(R.string.text_favoriteisempty, PlayListActivity.this);
                    return;
                }
            }
            else if (label.equals(AppUtils.getLocalizedString(R.string.function_HistoryList, PlayListActivity.this))) {
                params.putString("function_name", getString(R.string.function_HistoryList));
                mFirebaseAnalytics.logEvent("more_list_history", params);
                songs.clear();
                songs.addAll(appState.favorites);
                appState.listSource = 3;
                appState.playlist = appState.favorites;
            }
            else if (label.equals(getString(R.string.function_Sync))) {
                // Sync drives its own dialogs and progress, so none of the list handling below
                // applies.
                onSyncClicked();
                return;
            }
            else if (label.equals(AppUtils.getLocalizedString(R.string.function_LocalList, PlayListActivity.this))) {
                appState.listSource = 3;
                appState.playlist = appState.localPlaylist;
                songs.clear();
                songs.addAll(appState.localPlaylist);
                appState.pendingDownload = true;
                params.putString("function_name", getString(R.string.function_LocalList));
                mFirebaseAnalytics.logEvent("more_list_local", params);

            }
            else if (label.equals(AppUtils.getLocalizedString(R.string.function_RecentNews, PlayListActivity.this))) {
                appState.listSource = 4;
                appState.playlist = appState.recentSongs;
                songs.clear();
                songs.addAll(appState.recentSongs);
                params.putString("function_name", getString(R.string.function_todaynews));
                mFirebaseAnalytics.logEvent("more_list_recentnews", params);
            } 

            searchResults.clear();
            searchBox.setQuery("", false);
            searchBox.clearFocus();
            // For Favorites and Today this is the playlist that was already current, because those
            // branches leave appState.playlist unchanged.
            playlistService.setPlaylist(appState.playlist);
            appState.bufferSize = 1000;
            // Chooses the popup row set; for example, tapping row 2 while online offers
            // mStrMenu[2], the genre names.
            mMenuLevel = position;
            if(label.equals(AppUtils.getLocalizedString(R.string.function_FavoriteList, PlayListActivity.this))
                    || label.equals(AppUtils.getLocalizedString(R.string.function_HistoryList, PlayListActivity.this))
                    || label.equals(AppUtils.getLocalizedString(R.string.function_TodayList, PlayListActivity.this))) {
                submenuListView.setVisibility(View.GONE);
                submenuListView.setAdapter(new ArrayAdapter<>(PlayListActivity.this, android.R.layout.simple_list_item_1, mStrMenu[position]));
                // The x offset of the tapped row's width and the y offset of minus the menu's
                // height place the popup beside the menu, level with its top.
                mPopupWindow.showAsDropDown(menuListView, popuView.getMeasuredWidth()
                        ,-menuListView.getMeasuredHeight());
                submenuListView.setVisibility(View.VISIBLE);
                applyImmersiveMode();
            } else {
                dismissPopupWindow();
            }
            // Today's analytics event is logged here instead of in the branch chain above, which
            // has no Today case.
            if(label.equals(AppUtils.getLocalizedString(R.string.function_TodayList, PlayListActivity.this))) {
                params.putString("function_name", getString(R.string.function_TodayList));
                mFirebaseAnalytics.logEvent("more_list_todaylist", params);
            } else {
                if(label.equals(AppUtils.getLocalizedString(R.string.function_OnlineList, PlayListActivity.this))
                        || label.equals(AppUtils.getLocalizedString(R.string.function_LocalList, PlayListActivity.this))
                        || label.equals(AppUtils.getLocalizedString(R.string.function_HistoryList, PlayListActivity.this))
                        || label.equals(AppUtils.getLocalizedString(R.string.function_RecentNews, PlayListActivity.this))) {
                    // Only these four choices replaced `songs` with a new source, so only they
                    // refresh the adapter here.
                    songAdapter.setSongs(songs);
                }
            }
        }
    };


    /** 方法监听 */
    private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {

        // Turns a popup choice into a filter: the "all" label means no term, Favorites switches to
        // cachedPlaylist (source 1) and History to favorites (source 2), Today filters todaySongs
        // and any other title filters `songs`. Afterwards the playlist becomes a copy of exactly
        // the rows the adapter shows, so playback order follows the filter.
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
            Bundle params = new Bundle();
            String label = "";
            label = mStrMenu[mMenuLevel][pos];
            dismissPopupWindow();
            menuListView.setVisibility(View.GONE);
            String searchTerm = label;
            // The "all" label becomes an empty term, which below means showing the whole list
            // instead of searching.
            if (label.equals(AppUtils.getLocalizedString(R.string.text_all, PlayListActivity.this))) {
                searchTerm = "";
            }
            if (mSubmenuTitle.equals(AppUtils.getLocalizedString(R.string.function_FavoriteList, PlayListActivity.this))) {
                appState.listSource = 1;
                appState.playlist = appState.cachedPlaylist;
                songs.clear();
                songs.addAll(appState.playlist);
            } else {
                if (mSubmenuTitle.equals(AppUtils.getLocalizedString(R.string.function_HistoryList, PlayListActivity.this))) {
                    appState.listSource = 2;
                    appState.playlist = appState.favorites;
                    songs.clear();
                    songs.addAll(appState.favorites);
                }
            }
            if (mSubmenuTitle.equals(AppUtils.getLocalizedString(R.string.function_TodayList,PlayListActivity.this))) {
                // An empty term avoids searchSongs, whose empty-keyword branch would reset the
                // adapter to `songs` rather than today's list.
                if (searchTerm.isEmpty()) {
                    songAdapter.setSongsAtTop(appState.todaySongs, true);
                } else {
                    searchSongs(searchTerm, appState.todaySongs);
                }
            } else {
                if (searchTerm.isEmpty()) {
                    songAdapter.setSongsAtTop(songs, true);
                } else {
                    searchSongs(searchTerm, songs);
                }
            }
            // A new list, so the playlist no longer shares storage with the adapter's rows or with
            // `songs`.
            appState.playlist = new ArrayList<>(songAdapter.getSongs());
            playlistService.setPlaylist(appState.playlist);
            params.putString("menu_option", searchTerm);
            mFirebaseAnalytics.logEvent("Menu_Two", params);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.playlist);
        // Runs after the layout is inflated, so strings fetched from here on, such as the texts
        // set in initViews, resolve against the saved locale.
        applySavedLocale();
        playlistService = PlaybackService.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("App", appState.appName);
        mFirebaseAnalytics.logEvent("Playlist_Activity", params);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        helper = new Helper(this, this);
        boolean showTodayMenu = getIntent().getBooleanExtra("ShowTodayMenu", false);
        getIntent().getBooleanExtra("ShowTodayNews", false);
        daysSinceFirstRun = Helper.getDaysDifference(helper.readFirstRunDate(), new Date());
        // Seeds the name list used by the search filter when it is still empty.
        if (appState.appVersion.getNotGoodStar().equals("")) {
            appState.appVersion.setNotGoodStar(CommonUtils.chineseNamesA + CommonUtils.chineseNamesB);
        }
        networkAvailable = helper.isNetworkAvailable();
        launchCount = helper.loadIntData(PrefKeys.launchCountKey);
        installCount = helper.loadIntData(PrefKeys.installCountKey);
        // finish only schedules the close; the rest of onCreate still runs with an empty list.
        if (appState.playlist.size() == 0) {
            finish();
        }
        // On the Today path appState.playlist refers to the same list object as `songs`, not a
        // copy.
        if (showTodayMenu) {
            songs.addAll(appState.todaySongs);
            appState.playlist = songs;
        } else {
            songs.addAll(appState.playlist);
        }
        String searchHintShown = helper.loadStringData("S0");
        initViews();
        // Search appears only when online and either a day has passed since first run or the
        // account status is not 1; for example, day 0 with status 1 hides it.
        if (networkAvailable && (daysSinceFirstRun >= 1 || account.getStatus() != 1)) {
            searchBox.setVisibility(View.VISIBLE);
        } else {
            searchBox.setVisibility(View.GONE);
        }
        String newFeatureShown = helper.loadStringData("N3");
        // The new-feature dialog is shown once, guarded by the "N3" flag, from day 2 on, and only
        // when the account is unrestricted or launches have reached the retry threshold.
        if (searchBox.getVisibility() != View.GONE && newFeatureShown.equals("") && daysSinceFirstRun > 1) {
            if (!account.isRestricted() || launchCount >= CommonUtils.retryCount) {
                String message = AppUtils.getLocalizedString(R.string.searchAlert, this)
                        .replace("#", AppUtils.getLocalizedString(R.string.app_name, this));
                CommonUtils.showTitledDialog(AppUtils.getLocalizedString(R.string.NewFeature, this), message, this);
                helper.saveStringData("N3", "showed");
                Bundle params2 = new Bundle();
                params2.putString("App", appState.appName);
                mFirebaseAnalytics.logEvent("TwoDaysShowSearch", params2);
            }
        } else if (searchBox.getVisibility() != View.GONE && searchHintShown.isEmpty()
                && appState.favorites.size() > CommonUtils.noonHour) {
            String message = AppUtils.getLocalizedString(R.string.searchAlert0, this);
            // Packages containing "haige" get a two-button dialog whose OK opens the store rating;
            // the others get a plain titled dialog.
            if (getPackageName().contains("haige")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (AppUtils.getSdkVersion() > 20) {
                    builder = new AlertDialog.Builder(this, R.style.AlertTheme);
                }
                builder.setMessage(message);
                builder.setTitle(null);
                builder.setPositiveButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp();
                    }
                });
                builder.setNegativeButton(getString(R.string.text_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                CommonUtils.showTitledDialog(AppUtils.getLocalizedString(R.string.NewFeature, this), message, this);
            }
            helper.saveStringData("S0", "showed");
        }
        // The list's own item click and the adapter's callback both lead to playSong with the same
        // position.
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSong(position);
            }
        });
        songAdapter.setItemClickListener(new SongListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playSong(position);
            }
        });
        // The interstitial runs before finishing, so leaving for the player goes through the ad
        // callback.
        playerButton.setOnClickListener(v -> {
            if (clickCount % 2 == 0) {
                InterstitialAds.getInstance().show(() -> finish());
            }
        });
        int songCount = songs.size();
        int currentIndex = appState.currentIndex;
        // Restores the scroll position only when the stored index is inside the list.
        if (songCount > currentIndex) {
            songListView.setSelection(currentIndex);
        }
        // Toggles the first-level menu and re-applies immersive mode, since the bars may reappear.
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("function_name", "more playlist clicked");
                mFirebaseAnalytics.logEvent("more_playlist_button", params);
                togglePopupWindow();
                applyImmersiveMode();
            }
        });
        ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImageView);
        if (getPackageName().contains("com.minyue.haoge118")) {
            backgroundImage.setAlpha(0.7F);
        }
        // Placeholder row 1 that loadMenuOptions replaces with the language names when online.
        mStrMenu[1] = new String[]{"全部", "网络歌曲", "笛子"};
        menuListView = (ListView) findViewById(R.id.pop_ListView_1);
        // The kids array replaces the default one for "shaoer" packages, and being offline
        // overrides both.
        String[] menuItems = getResources().getStringArray(R.array.moreList);
        if (getPackageName().contains("shaoer")) {
            menuItems = getResources().getStringArray(R.array.moreList_kids);
        }
        if (!helper.isNetworkAvailable()) {
            menuItems = getResources().getStringArray(R.array.moreList_offline);
        }
        // the last entry is only offered when there are local songs
        List<String> menuList = new ArrayList<>();
        // For example, five entries with no local songs produce a four-row menu.
        for (int i = 0; i < menuItems.length; i++) {
            if (i == menuItems.length - 1) {
                if (appState.localPlaylist.size() != 0) {
                    menuList.add(menuItems[i]);
                }
            } else {
                menuList.add(menuItems[i]);
            }
        }
        menuListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuList));
        menuListView.setOnItemClickListener(mainItemListener);
        // The offline filter and the language row are applied once, until a later online start
        // clears offlineFiltered.
        if (!helper.isNetworkAvailable()) {
            if (!appState.offlineFiltered) {
                appState.cachedPlaylist = Helper.filterPlaylist(appState.cachedPlaylist);
                mStrMenu[0] = appState.languages.toArray(new String[appState.languages.size()]);
                appState.offlineFiltered = true;
            }
        } else {
            appState.offlineFiltered = false;
        }
        // Runs after the offline block, so offline it replaces mStrMenu with its two-row array.
        loadMenuOptions();
        // Row 3 is Today; its click goes through the menu's listener once the list is attached.
        if (showTodayMenu && menuListView.getCount() > 3) {
            togglePopupWindow();
            // post delays the click until the list is attached; the fresh row view carries the
            // Today label, so mainItemListener's label matching picks the Today case.
            menuListView.post(() -> menuListView.performItemClick(menuListView.getAdapter().getView(3, null, menuListView), 3, 3));
        } else if (!appState.playlistMenuShown) {
            togglePopupWindow();
            appState.playlistMenuShown = true;
        }
        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // handle clicks.
        songListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                return false;
            }
        });
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.llAds);
        // The banner goes into the llAds layout and is given the song list.
        new BannerAdManager(this, adsLayout).loadBanner(songListView, false, 0.0F);
    }

    /**
     * With no saved locale the configuration is left alone. Unknown values fall back to simplified
     * Chinese, and "en" uses English.
     */
    public void applySavedLocale(){
        SharedPreferences prfr= PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the "curLocal" preference; the matches ignore case, so "ZH_tw" also selects
        // traditional Chinese.
        String updateConfig=prfr.getString("curLocal", null);
        if(updateConfig==null){return;}

        Locale locale=Locale.SIMPLIFIED_CHINESE;
        if(updateConfig.equalsIgnoreCase("zh_CN")){
            locale=Locale.SIMPLIFIED_CHINESE;
        }else if(updateConfig.equalsIgnoreCase("zh_TW")){
            locale=Locale.TRADITIONAL_CHINESE;
        }else if(updateConfig.equalsIgnoreCase("en")){
            locale=Locale.ENGLISH;
        }

        Resources tempResources = getResources();
        final Configuration conf = tempResources.getConfiguration();
        final DisplayMetrics metrics = tempResources.getDisplayMetrics();
        // Updating the shared Resources configuration changes later string lookups for this
        // activity without re-inflating the views.
        conf.locale = locale;
        tempResources.updateConfiguration(conf, metrics);
    }

    /**
     * Hiding goes through dismissPopupWindow, so any open second-level popup closes too; showing
     * makes only the first-level menu visible.
     */
    public void togglePopupWindow(){
        if(menuListView == null){
            return;
        }
        if(menuListView.getVisibility() == View.VISIBLE){
            dismissPopupWindow();
        } else {
            menuListView.setVisibility(View.VISIBLE);
        }
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the framework handling runs.
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Reuses an existing dialog, and it cannot be cancelled, so it stays until hideProgress is
	 * called from a sync callback.
	 */
	public void showProgress(String message){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this,R.style.ProgressDialogTheme);
		};
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	public void hideProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// Dropping the reference makes the next showProgress build a new dialog.
		progressDialog = null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("test", "onNewIntent is working");
		// Set here and cleared on the next resume.
		intentReceived = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Native ads load on every pause, with this activity as the listener.
		new NativeAdLoader(this, this).loadAds();
		AppExtend.activityPaused();
	}
	/**
	 * Called when the activity has become visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared here and drives nothing else.
		if(intentReceived){
			intentReceived = false;
		}
		
		AppExtend.activityResumed();
		applyImmersiveMode();
	}	
	
	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        // The menu and popup are closed whenever the screen stops, so they are not open when it
        // returns.
        dismissPopupWindow();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result starts a sync whatever the request code; only openLoginScreen starts an
		// activity for a result here.
		if (resultCode == RESULT_OK) {
			Log.i("Tag", "Going to sync");
			startCloudSync();
			return;
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared player obtained with the application context whenever this activity
		// is destroyed.
		PlayerManager.getInstance(appContext).release();
	}	
	
    public void showSoftKeyboard(View view) {
    	
        InputMethodManager inputManager = (InputMethodManager)
        		getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view takes focus first because showSoftInput acts on the focused view.
        view.requestFocus();
        inputManager.showSoftInput(view, 0);    	
    }

    /**
     * The review flag is saved before the store is opened, so it is set even when no app can
     * handle the market URI; that failure lands in the catch and shows a toast.
     */
    void rateApp() {
        appState.playing = false;
        helper.saveIntData("review" + appState.packageName, 1);

        try {
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            // Set only when the store intent starts without throwing.
            appState.debugMode = true;
        } catch (Exception e) {
            Toast.makeText(this, "不可用 not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whitespace-only input returns without changes, and empty input restores `songs`. Otherwise
     * it merges two case-insensitive title-plus-app-name matches: every match in `songs`, and,
     * when online, up to 30 matches from songList after account and name filters. The merged set
     * is shown at the top and scrolled into view.
     */
    void searchSongs(String keyWord, List<Song> songList) {

        if(keyWord.length()>0) {
            keyWord = keyWord.trim();
            if(keyWord.length()==0)
                return;

            searchResults.clear();

            List<Song> localSongs = new ArrayList<>();

            for (int x = 0; x < songs.size(); x++) {
                Song track = songs.get(x);

                if ((track.getTitle() + track.getAppName()).toLowerCase().contains(keyWord.toLowerCase())) {
                    localSongs.add(track);
                }
            }

            List<Song> searchResultsLocal = new ArrayList<>();
            if (helper.isNetworkAvailable()) {
                Song track;
                int found = 0;
                for (int x = 0; x < songList.size(); x++) {
                    track = songList.get(x);

                    // With account status 1, songs of type 2 or more are skipped unless the
                    // package contains "chinastore" or the launch, cached-list and two-day
                    // thresholds are all met.
                    if(account.getStatus()==1){
                        if(!appState.packageName.contains("chinastore") && track.getType() >= 2
                                && !(launchCount >= CommonUtils.retryCount
                                && appState.cachedPlaylist.size()>=CommonUtils.morningHour
                                && daysSinceFirstRun >= 2))
                            continue;
                    }

                    // Splits after turning the full-width hyphen into "-"; "Name - Singer" gives
                    // title "Name" and artist "Singer", while a title with no hyphen keeps artist
                    // "@".
                    String[] songString = track.getTitle().replace("－", "-").split("-");
                    String title = songString[0].trim();
                    String artist = "@";
                    if (songString.length > 1) {
                        artist = songString[1].trim();
                    }

                    if ( (track.getTitle() + track.getAppName()).toLowerCase().contains(keyWord.toLowerCase())) {
                        // A song whose title or artist appears in the stored name list is left
                        // out, except in packages containing "wangye" or "chinastore".
                        boolean isNotGoodList = ((appState.appVersion.getNotGoodStar().contains(title) ||
                                appState.appVersion.getNotGoodStar().contains(artist))
                                && !(getPackageName().contains("wangye") || getPackageName().contains("chinastore") )  );
                        // The name filter is lifted when the version flag is off and the days,
                        // favorites, install, launch and cached-list thresholds are all met.
                        if( !appState.appVersion.isCopyRight() && daysSinceFirstRun >= 3 && appState.favorites.size()>=CommonUtils.noonHour
                                && installCount >= CommonUtils.defaultLevel && launchCount >= CommonUtils.retryCount
                                && (appState.cachedPlaylist.size()>=CommonUtils.morningHour) ) {
                            isNotGoodList = false;
                        }
                        if( !isNotGoodList )
                            searchResultsLocal.add(track);

                        found++;
                        // Blocked matches still count, so only the first 30 matches are examined;
                        // for example, 30 matches with 5 blocked return 25.
                        if (found == 30) {
                            break;
                        }
                    }
                }
            }

            // The union drops duplicates by Song equality, and the resulting list has no defined
            // order.
            Set<Song> set = new HashSet<Song>(localSongs);

            set.addAll(searchResultsLocal);

            searchResults = new ArrayList<Song>(set);

            songAdapter.setSongsAtTop(searchResults, true);
            songListView.smoothScrollToPosition(0);
        }
        else
        {
            searchResults.clear();
            songAdapter.setSongs(songs);
        }

        // keyWord is trimmed here, so whitespace around a one-letter term never reaches two
        // characters; the zero-result event fires once per activity instance.
        if(keyWord.length()>=2 && searchResults.size()==0 && !searchWarned){
            searchWarned = true;
            Bundle params1 = new Bundle();
            params1.putString("search_keyword", keyWord);
            mFirebaseAnalytics.logEvent("search_song", params1);
        }

    }

    /**
     * MenuData is called first, before the AppState lists are read. Online, rows 1 to 3 become
     * languages, genres and today's app names, while rows 0 and 4 keep what they held. Offline,
     * the array shrinks to two rows with the languages in row 0 and row 1 empty.
     */
    void loadMenuOptions(){
        MenuData.getApplistFromFavorite();// from Favorites
        if(helper.isNetworkAvailable()) {
            mStrMenu[1] = appState.languages.toArray( new String[appState.languages.size()] );
            mStrMenu[2] = appState.genres.toArray( new String[appState.genres.size()] );
            List<String> downloads = new ArrayList<>();
            for(int c=0; c<appState.todayApps.size(); c++){
                downloads.add(appState.todayApps.get(c).getName());
            }
            mStrMenu[3] = downloads.toArray( new String[downloads.size()] );
        } else {
            mStrMenu = new String[][]{new String[]{}, new String[]{}};
            mStrMenu[0] = appState.languages.toArray(new String[appState.languages.size()]);
        }
    }

    @Override
	public void onSyncSuccess(Object cloudSyncHandler) {
		hideProgress();
		loadMenuOptions();
		CommonUtils.showResIdDialog(R.string.syncsuccess, this);
		songAdapter.setSongs(appState.cachedPlaylist);
		appState.listSource = 1;
        appState.playlist = appState.cachedPlaylist;
        playlistService.setPlaylist(appState.playlist);
	}

	@Override
	public void onSyncFailure(Object cloudSyncHandler) {
		hideProgress();
		if(cloudSyncHandler!=null)
			CommonUtils.showHintDialog(cloudSyncHandler.toString(), this);
		else
			CommonUtils.showHintDialog( getString(R.string.text_tryagainlater), this );
	}

	/**
	 * The progress dialog is shown before the task starts, and both sync callbacks close it.
	 */
	private void startCloudSync(){
		showProgress("Sync...");
		CloudSyncTask syncTask = new CloudSyncTask(appContext, this);
		syncTask.start();
	}


	/**
	 * An empty password means the user has to log in first: the first time an explanation dialog
	 * comes before the login screen and saves "Sync1" when OK is tapped, and later taps go
	 * straight to it. Both routes open the login screen after an interstitial, while a stored
	 * password syncs at once.
	 */
	private void onSyncClicked() {
		if(appState.currentUser.getPassword().equals("")){
            String s1 = helper.loadStringData("Sync1");
            if(s1.equals("")){
                final AlertDialog.Builder alertDialog;
                if (AppUtils.getSdkVersion() > 20) {
                    alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
                }else{
                    alertDialog = new AlertDialog.Builder(this);
                }
                alertDialog.setTitle(R.string.cloudsync)
                        .setMessage(R.string.syncinfo)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                InterstitialAds.getInstance().show(() -> openLoginScreen());
                                helper.saveStringData("Sync1", "showed");
                            }
                        }).show();
            }else{
                InterstitialAds.getInstance().show(() -> openLoginScreen());
            }
		}else{
			startCloudSync();
		}
	}

	/**
	 * Request code 0; an OK result from this screen starts the sync in onActivityResult.
	 */
	void openLoginScreen() {
		Intent appIntent = new Intent(this,
                LoginActivity.class);
		startActivityForResult(appIntent, 0);
	}	

    /**
     * Nothing is done when the native ads started in onPause finish loading.
     */
    @Override
    public void onAdsLoaded() {

    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
