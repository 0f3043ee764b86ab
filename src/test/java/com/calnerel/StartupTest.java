/*
 * Covers app startup against the test backend. Tests start the app and check which screen opens,
 * what the playlist holds, and which server is chosen when the first one in the time zone's order
 * cannot be reached. They also check that the splash countdown waits while the splash is stopped,
 * that the language screen appears only without a Chinese locale or a saved choice, and that
 * PlaylistLoader falls back to its cached answer on failure. The default time zone is saved when
 * the test object is built and restored after each test, because one test changes it.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calnerel.core.AppConfig;
import com.calnerel.core.Song;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.VersionEvent;
import com.calnerel.main.AppState;
import com.calnerel.main.PlayerActivity;
import com.calnerel.main.SplashActivity;
import com.calnerel.main.WelcomeActivity;
import com.minyue.guzhengqu.R;

import data.remote.api.PlaylistLoader;
import data.remote.api.callback.SyncListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Captured when the test instance is created, before any test changes it, so tearDown can
     * restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.startTestBackend();
        Host.reset();
    }

    @After
    public void tearDown() {
        // Restores the zone so a changed zone does not alter the server order in later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startUpLoadsThePlaylistAndOpensThePlayer() throws Exception {
        Activity player = Host.startApp();
        assertTrue(player instanceof PlayerActivity);
        List<?> playlist = AppState.getInstance().playlist;
        // The backend serves ten songs.
        assertEquals(10, playlist.size());
        // The player opens on the first song.
        Host.await(() -> ((TextView) player.findViewById(R.id.tvTitle)).getText().toString().equals("高山流水 - 王中山"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aDeadFirstServerFallsBackToTheNext() throws Exception {
        // Kuala Lumpur puts the fifth listed server first, the one the test backend leaves closed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        List<ServerEntity> servers = ServerEntity.getServerList(RuntimeEnvironment.getApplication());
        // The list must reach past index 4 for the checks below to mean anything.
        assertTrue(servers.size() > 6);
        // Index 4 points at the port the backend leaves closed.
        assertTrue(servers.get(4).getServerURL().contains(":" + Host.DEAD_PORT + "/"));
        Host.startApp();
        // After the closed server fails, the app settles on the server at index 1.
        assertEquals(servers.get(1).getServerURL(), AppState.getInstance().currentServer.getServerURL());
        assertFalse(AppState.getInstance().playlist.isEmpty());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void leavingDuringTheCountdownOpensNothingUntilTheSplashIsBack() throws Exception {
        // setup runs the splash through create, start and resume, which begins loading and the
        // countdown.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.await(() -> AppState.getInstance().playlistLoaded);
        // Leaving after the playlist is loaded but before the countdown ends.
        left.pause().stop();
        Host.pass(Duration.ofSeconds(5));
        // Five seconds pass while stopped, and the splash opens nothing.
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
        left.restart().resume();
        // Once resumed it opens the next screen.
        Host.await(() -> shadowOf(left.get()).peekNextStartedActivity() != null);
    }

    @Test
    public void withoutAChineseLocaleOrSavedChoiceTheLanguageScreenComesFirst() throws Exception {
        // Without a locale qualifier or a saved choice the language screen opens first.
        assertTrue(Host.startApp() instanceof WelcomeActivity);
    }

    @Test
    public void aSavedLanguageChoiceSkipsTheLanguageScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("curLocal", "en").apply();
        assertTrue(Host.startApp() instanceof PlayerActivity);
        // With English chosen the playlist arrives with English titles.
        assertEquals("High Mountains and Flowing Water - Wang Zhongshan",
                ((com.calnerel.core.Song) AppState.getInstance().playlist.get(0)).getTitle().split("\\|")[0]);
    }

    @Test
    public void aFailedLoadFallsBackToTheCachedAnswer() throws Exception {
        AppState appState = AppState.getInstance();
        List<ServerEntity> servers = ServerEntity.getServerList(RuntimeEnvironment.getApplication());
        List<Object> results = new ArrayList<>();
        // Records "loaded" on success and the failure reason as given, so the test can check both
        // in order.
        SyncListener listener = new SyncListener() {
            @Override
            public void onSuccess(Object result) {
                results.add("loaded");
            }

            @Override
            public void onFailure(Object reason) {
                results.add(reason);
            }
        };
        // The app configuration is loaded first, as the loader expects it.
        new AppConfig(RuntimeEnvironment.getApplication(), false).load("com.minyue.guzhengqu");
        // Server 0 answers, so this load succeeds and gives the answer to fall back on later.
        appState.currentServer = servers.get(0);
        new PlaylistLoader(RuntimeEnvironment.getApplication(), listener).load();
        Host.await(() -> results.size() == 1);
        List<Song> loaded = appState.playlist;
        // The playlist is emptied so that getting the same songs back can only come from the
        // fallback.
        appState.playlist = new ArrayList<>();
        // Index 4 is the closed server, so this load fails.
        appState.currentServer = servers.get(4);
        new PlaylistLoader(RuntimeEnvironment.getApplication(), listener).load();
        Host.await(() -> results.size() == 2);
        // The failure is still reported, with VersionEvent.Playlist as its reason.
        assertEquals(List.of("loaded", VersionEvent.Playlist), results);
        // Even so the playlist holds the songs of the earlier successful load.
        assertEquals(loaded, appState.playlist);
    }
}
