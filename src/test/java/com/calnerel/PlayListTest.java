/*
 * Drives the playlist screen under Robolectric with the Chinese locale. Each test starts the test
 * backend, resets state, opens the player and taps its playlist button to reach PlayListActivity.
 * From there it works the search box, the main menu list and the popup that some menu entries
 * open. Helpers read the shown songs from the SongListAdapter, the labels of any ListView, and the
 * queue the play service holds through its binder interface. Assertions compare what is shown with
 * the lists in the AppState singleton, so a step that changes those lists also changes what later
 * assertions expect.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.calnerel.core.Song;
import com.calnerel.entity.AppInfo;
import com.calnerel.main.AppState;
import com.calnerel.main.PlayListActivity;
import com.calnerel.main.SongListAdapter;
import com.minyue.guzhengqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import media.player.core.IMusicService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PlayListTest {

    private AppState appState;
    private Activity list;
    /**
     * The song rows; clicking one hands the shown list to the player.
     */
    private ListView songs;
    /**
     * The first-level menu whose labels switch what the list shows.
     */
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before reset and startup, because startApp loads the
        // playlist from it.
        Host.startTestBackend();
        Host.reset();
        appState = AppState.getInstance();
        Activity player = Host.startApp();
        player.findViewById(R.id.btnPlaylist).performClick();
        // The playlist button only starts an activity, so the test follows that intent to get the
        // live PlayListActivity.
        list = Host.follow(player);
        assertTrue(list instanceof PlayListActivity);
        songs = list.findViewById(android.R.id.list);
        menu = list.findViewById(R.id.pop_ListView_1);
    }

    /**
     * The adapter's current songs, which change with search and menu choices while
     * appState.playlist may stay as it was.
     */
    private List<Song> shown() {
        return shownOn(list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Keeps the part before the first "|", so a title like "A - B|c" becomes "A - B", the form
        // the assertions use.
        for (Song song : shown()) titles.add(song.getTitle().split("\\|")[0]);
        return titles;
    }

    private List<String> entries(ListView view) {
        List<String> entries = new ArrayList<>();
        // Uses each item's toString, so a menu's labels come out as plain strings.
        for (int i = 0; i < view.getAdapter().getCount(); i++) entries.add(view.getAdapter().getItem(i).toString());
        return entries;
    }

    /** Clicks a menu entry by its label, as the user taps its row. */
    private void choose(ListView view, String label) {
        // indexOf takes the first row with that label; a missing label fails here, and the message
        // lists the labels that were there.
        int position = entries(view).indexOf(label);
        assertTrue(label + " in " + entries(view), position >= 0);
        ListAdapter adapter = view.getAdapter();
        // The row view comes from the adapter, so listeners that read the clicked view see a real
        // row; the row id passed is the position.
        view.performItemClick(adapter.getView(position, null, view), position, position);
    }

    /** The player's queue, as the service holds it. */
    private static List<Song> queue() throws Exception {
        List<Song> queue = new ArrayList<>();
        // getMusicList fills the list it is given, so a new empty list is passed each time.
        IMusicService.Stub.asInterface(Host.playService.onBind(null)).getMusicList(queue);
        return queue;
    }

    private ListView popup() {
        // Reads the most recently shown popup window, so it only finds a popup opened by the step
        // just before.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popu_listView);
    }

    @Test
    public void theListShowsThePlaylistAndSearchPutsMatchesOnTop() throws Exception {
        // Before any search the adapter shows the same songs as appState.playlist.
        assertEquals(appState.playlist, shown());
        assertEquals(View.VISIBLE, menu.getVisibility());
        SearchView search = list.findViewById(R.id.searchBox);
        // false only sets the text without submitting, so the matches come from typing alone.
        search.setQuery("渔舟", false);
        assertEquals(List.of("渔舟唱晚 - 娄树华"), titles());
        // Online, songs of the other apps are found too, but not those of the names search leaves out.
        search.setQuery("十面", false);
        assertEquals(List.of("十面埋伏 - 刘德海"), titles());
        search.setQuery("红豆", false);
        // A term with no match leaves the list empty rather than falling back to the full
        // playlist.
        assertTrue(shown().isEmpty());
        search.setQuery("", false);
        // Clearing the query brings back the whole playlist.
        assertEquals(appState.playlist, shown());
    }

    @Test
    public void theMenuEntriesSwitchTheList() throws Exception {
        // The online menu has seven entries; SyncTest clicks position 5 by index, so that order
        // matters there.
        assertEquals(List.of("在线列表", "收藏列表", "历史列表", "今日推荐", "最新歌曲", "云同步", "本地列表"), entries(menu));
        choose(menu, "收藏列表");
        // An empty favourites list gives a dialog instead of switching the list.
        assertEquals("收藏列表是空的。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // subList(3, 5) takes the songs at indexes 3 and 4; copying them keeps the expected list
        // fixed if the playlist changes later.
        List<Song> history = new ArrayList<>(appState.playlist.subList(3, 5));
        appState.favorites.addAll(history);
        choose(menu, "历史列表");
        assertEquals(history, shown());
        // Choosing that entry also records its source number, 3 here, in appState.listSource.
        assertEquals(3, appState.listSource);

        // After a pick in the popup, Recent shows all of its songs, and a row plays that row's song.
        choose(popup(), titles().get(0).split(" - ")[1]);
        assertEquals(1, shown().size());
        menu.setVisibility(View.VISIBLE);
        choose(menu, "最新歌曲");
        assertEquals(appState.recentSongs, shown());
        // No view is passed; the click only needs the position, here row 1.
        songs.performItemClick(null, 1, 1);
        // The row's song sits at the same index in the service queue, so the whole shown list was
        // queued.
        assertEquals(shown().get(1), queue().get(1));
        choose(menu, "本地列表");
        assertEquals(List.of("茉莉花 - 民歌", "彩云追月 - 任光"), titles());
        choose(menu, "在线列表");
        // Going back online restores appState.backupPlaylist.
        assertEquals(appState.backupPlaylist, shown());
    }

    @Test
    public void theSecondLevelPopupFiltersByItsEntries() throws Exception {
        // The first four playlist songs become the cached list the favourites entry reads.
        appState.cachedPlaylist.addAll(appState.playlist.subList(0, 4));
        choose(menu, "收藏列表");
        // The popup offers "all" followed by the categories found in those four songs.
        assertEquals(List.of("全部", "古筝", "合奏"), entries(popup()));
        choose(popup(), "合奏");
        assertEquals(List.of("春江花月夜 - 项斯华"), titles());
        // The filter also replaces appState.playlist with what it shows.
        assertEquals(shown(), appState.playlist);
        List<Song> picked = new ArrayList<>(shown());

        menu.setVisibility(View.VISIBLE);
        choose(menu, "今日推荐");
        // Choosing the today entry does not touch the queue, which still holds the filtered songs
        // from the earlier step.
        assertEquals(picked, queue());
        ListView today = popup();
        // The popup lists app names; the first one is used so the test does not depend on which
        // apps the backend returns.
        String app = entries(today).get(0);
        choose(today, app);
        assertFalse(shown().isEmpty());
        // Every song left must belong to the picked app.
        for (Song song : shown()) assertEquals(app, song.getAppName());
    }

    @Test
    public void offlineTheOfflineMenuIsUsed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen reads itself as offline, but only when it is created
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.finish();
        Activity offline = Host.launch(new Intent(list, PlayListActivity.class));
        ListView offlineMenu = offline.findViewById(R.id.pop_ListView_1);
        // Offline the menu keeps three entries and the search box is hidden.
        assertEquals(List.of("收藏列表", "历史列表", "本地列表"), entries(offlineMenu));
        assertEquals(View.GONE, offline.findViewById(R.id.searchBox).getVisibility());
    }

    @Test
    public void theTodayMenuExtraShowsTodaysSongsOnceAndOpensItsPopup() throws Exception {
        // The extra makes the new screen open on today's songs.
        Activity today = Host.launch(new Intent(list, PlayListActivity.class).putExtra("ShowTodayMenu", true));
        Host.await(() -> true);
        assertEquals(appState.todaySongs, shownOn(today));
        // Opening on today's songs also makes them the current playlist.
        assertEquals(appState.todaySongs, appState.playlist);
        List<String> apps = new ArrayList<>();
        for (AppInfo app : appState.todayApps) apps.add(app.getName());
        // The popup lists today's apps by name, in the order held by appState.todayApps.
        assertEquals(apps, entries(popup()));

        // The offline menu has no Today row; the screen still opens on today's songs.
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same connectivity service as the application's, so the next launch sees no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = Host.launch(new Intent(list, PlayListActivity.class).putExtra("ShowTodayMenu", true));
        Host.await(() -> true);
        assertEquals(appState.todaySongs, shownOn(offline));
    }

    private static List<Song> shownOn(Activity screen) {
        // Reads the songs of any screen's list, for screens other than the one held in the field.
        return ((SongListAdapter) ((ListView) screen.findViewById(android.R.id.list)).getAdapter()).getSongs();
    }
}
