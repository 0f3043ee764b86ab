/*
 * Robolectric tests of ads and push handling, run against the local backend with every singleton
 * reset before each test. Each test drives app code and then polls with Host.await, which idles
 * the main looper and sleeps until a condition holds or 20 s pass, so asynchronous callbacks land
 * between polls. The tests cover banner placement, the interstitial close callback, native ads in
 * a song list row, and both kinds of push message.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerel.core.AppConfig;
import com.calnerel.core.Song;
import com.calnerel.main.AppState;
import com.calnerel.main.BannerAdManager;
import com.calnerel.main.CommonUtils;
import com.calnerel.main.InterstitialAds;
import com.calnerel.main.NativeAdLoader;
import com.calnerel.main.SongListAdapter;
import com.calnerel.main.TimerStopActivity;
import com.calnerel.service.MyFirebaseMessagingService;
import com.calnerel.service.SyncJobService;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.minyue.guzhengqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starts once per JVM on every listed port but the one kept closed; later calls return at
        // once.
        Host.startTestBackend();
        app = Host.reset();
        new AppConfig(app, false).load(app.getPackageName());
    }

    @Test
    public void aBannerGoesIntoItsContainerOnce() throws Exception {
        TimerStopActivity screen = Robolectric.buildActivity(TimerStopActivity.class).setup().get();
        LinearLayout container = screen.findViewById(R.id.llAds);
        // Waits for the screen's own banner to be in place with text, so the second load below
        // checks that a filled container gets no second ad.
        Host.await(() -> container.getChildCount() == 1 && ((AdView) container.getChildAt(0)).getText().length() > 0);
        new BannerAdManager(screen, container).loadBanner(null, false, 0);
        // An always-true condition still idles the looper once, so any banner the second load
        // posts arrives before the count is taken.
        Host.await(() -> true);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void theInterstitialCallbackFiresOnceWhetherOrNotAnAdIsReady() throws Exception {
        InterstitialAds ads = InterstitialAds.getInstance();
        AtomicInteger closed = new AtomicInteger();
        // With no ad loaded yet, show must call the callback at once.
        ads.show(closed::incrementAndGet);
        assertEquals(1, closed.get());

        ads.init(app);
        Host.await(() -> ads.ad.isLoaded());
        ads.show(closed::incrementAndGet);
        // Waits until the ad is used up and the callback has fired again; a count of 2 then shows
        // that this show fired it once, not twice.
        Host.await(() -> !ads.ad.isLoaded() && closed.get() > 1);
        assertEquals(2, closed.get());
    }

    @Test
    public void nativeAdsArriveOnceAllAreDoneAndTheListShowsAnAdRow() throws Exception {
        AtomicInteger loaded = new AtomicInteger();
        new NativeAdLoader(app, loaded::incrementAndGet).loadAds();
        Host.await(() -> loaded.get() == 1);
        // The loader reports once, after all ads finish; their number must equal
        // CommonUtils.maxRetries.
        assertEquals(CommonUtils.maxRetries, NativeAdLoader.NativeAdHelper.getLoadedAds().size());

        List<Song> songs = new ArrayList<>(List.of(new Song(), new Song(), new Song()));
        ListView list = new ListView(app);
        SongListAdapter adapter = new SongListAdapter(songs, app, true);
        // With the adapter's third argument true, position 2 of three songs must come out as an ad
        // row.
        View adRow = adapter.getView(2, null, list);
        LinearLayout adContainer = adRow.findViewById(R.id.llAds);
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        TextView headline = adContainer.findViewById(R.id.contentad_headline);
        assertTrue(headline.getText().toString().startsWith("Ad "));
    }

    private Notification push(RemoteMessage message) throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Message callbacks run off the main thread, where the image may be fetched.
        Thread delivery = new Thread(() -> service.onMessageReceived(message));
        delivery.start();
        // Waiting for the thread to end while idling the looper lets work it posts to the main
        // thread finish before the notification is read.
        Host.await(() -> !delivery.isAlive());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void aPushNotificationIsPostedWithItsTitleBodyAndImage() throws Exception {
        Notification notification = push(new RemoteMessage("sender", Map.of(), new RemoteMessage.Notification(
                "新曲上线", "十面埋伏 now playable", Uri.parse("http://127.0.0.1:18080/images/cover.png"))));
        assertEquals("新曲上线", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("十面埋伏 now playable", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void aDataMessageSchedulesTheSyncJobWhichReloadsThePlaylist() throws Exception {
        push(new RemoteMessage("sender", Map.of("sync", "1"), null));
        // The data message must start the sync job's service; its intent is used below to run the
        // job.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncJobService.class.getName(), started.getComponent().getClassName());
        ServiceController<SyncJobService> job = Robolectric.buildService(SyncJobService.class, started).create().startCommand(0, 1);
        // playlistLoaded becomes true only after the loader accepts an answer, so reaching it
        // means a playlist from the backend was applied.
        Host.await(() -> AppState.getInstance().playlistLoaded);
        assertTrue(AppState.getInstance().playlist.size() > 0);
        // On success the job calls jobFinished, which the shadow records as the service stopping
        // itself.
        Host.await(() -> shadowOf(job.get()).isStoppedBySelf());
    }
}
