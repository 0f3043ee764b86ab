/*
 * Exercises the player screen and the play service together under Robolectric. Setup starts the
 * backend, resets state, opens the player, registers each playlist URL with the shadow media
 * player so it can be prepared, and wraps the service's binder in an IMusicService proxy. pickSong
 * goes through the playlist screen and feeds its player intent back to the same PlayerActivity.
 * The tests then check the service's play state, the AppState indexes, the notification's play
 * icon, the player's button text, the sleep timer and the lyric view. Waits poll the state because
 * playback changes reach the screen through the service rather than at once.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerel.core.Song;
import com.calnerel.main.AppState;
import com.calnerel.main.PlayListActivity;
import com.calnerel.main.PlayerActivity;
import com.calnerel.main.TimerStopActivity;
import com.calnerel.service.MLPlayService;
import com.minyue.guzhengqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.player.core.IMusicService;
import media.player.core.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PlayerTest {

    private AppState appState;
    private Activity player;
    /**
     * Proxy over the play service's binder, used to read the queue, state and position.
     */
    private IMusicService service;

    @Before
    public void setUp() throws Exception {
        Host.startTestBackend();
        Host.reset();
        appState = AppState.getInstance();
        player = Host.startApp();
        for (Song song : appState.playlist) {
            // The shadow media player needs media info for each data source it is given; each song
            // gets its own duration and a 0 preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(song.getDuration(), 0));
        }
        // onBind(null) gives the service's binder, and asInterface wraps it so calls go through
        // the same interface other clients use.
        service = IMusicService.Stub.asInterface(Host.playService.onBind(null));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Picks a row of the playlist screen, which hands its list to the service and opens the player. */
    private Song pickSong(int row) throws Exception {
        player.findViewById(R.id.btnPlaylist).performClick();
        // The button only starts an activity, so the started intent is followed to get the live
        // list screen.
        Activity list = Host.follow(player);
        assertTrue(list instanceof PlayListActivity);
        ListView rows = list.findViewById(android.R.id.list);
        // The song is read before the click so it can be checked against what the player later
        // shows.
        Song song = (Song) rows.getAdapter().getItem(row);
        rows.performItemClick(null, row, row);
        // The row click starts PlayerActivity; taking that intent proves where the list sends the
        // user.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Delivered as a new intent to the player already open instead of launching a second
        // player.
        Host.newIntent(player, intent);
        // The player shows the title without its "|" part, so the song title is cut the same way
        // before comparing.
        Host.await(() -> text(R.id.tvTitle).equals(song.getTitle().split("\\|")[0]));
        // Returns only after the service reports playing, so callers can rely on a playing state.
        Host.await(() -> state() == MusicPlayer.STATE_PLAYING);
        return song;
    }

    private int state() {
        try {
            return service.getPlayState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The drawable the notification shows on its play button. */
    private int notificationPlayIcon() {
        // Inflates the notification's RemoteViews into a throwaway frame so its image view can be
        // read like a normal view.
        View view = shadowOf(Host.playService).getLastForegroundNotification().contentView.apply(player, new FrameLayout(player));
        // getCreatedFromResId gives the drawable resource id, comparable with R.drawable values.
        return shadowOf(((ImageView) view.findViewById(R.id.play_notify_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickingASongPlaysItAndTheScreenFollows() throws Exception {
        Song song = pickSong(2);
        List<Song> served = new ArrayList<>();
        service.getMusicList(served);
        // The service queue matches the list, so row 2 of the list is index 2 of the queue.
        assertEquals(song, served.get(2));
        assertEquals(song, appState.currentSong);
        assertEquals(2, appState.currentIndex);
        assertEquals(2, appState.playingIndex);
        // A picked song is put first in the favourites list.
        assertEquals(song, appState.favorites.get(0));
        assertEquals(R.drawable.ic_pause, notificationPlayIcon());
        assertEquals("暂停", text(R.id.btnPlay));
    }

    @Test
    public void nextPreviousAndPauseChangeThePlayState() throws Exception {
        pickSong(2);
        player.findViewById(R.id.btnNext).performClick();
        // From index 2, Next moves to 3.
        Host.await(() -> appState.currentIndex == 3 && state() == MusicPlayer.STATE_PLAYING);
        player.findViewById(R.id.btnPrevious).performClick();
        // Two Previous clicks from index 3 end on index 1.
        player.findViewById(R.id.btnPrevious).performClick();
        Host.await(() -> appState.currentIndex == 1 && state() == MusicPlayer.STATE_PLAYING);
        player.findViewById(R.id.btnPlay).performClick();
        // With a song playing, the play button pauses it.
        Host.await(() -> state() == MusicPlayer.STATE_PAUSED);
        assertEquals(R.drawable.ic_play_arrow, notificationPlayIcon());
        assertEquals("播放", text(R.id.btnPlay));
    }

    @Test
    public void theNotificationButtonsReachThePlayer() throws Exception {
        pickSong(0);
        // Status 3 acts as Next, so index 0 becomes 1.
        player.sendBroadcast(new Intent(MLPlayService.notifyChannelId).putExtra("status", 3));
        Host.await(() -> appState.currentIndex == 1 && state() == MusicPlayer.STATE_PLAYING);
        // Status 2 acts as Previous, back to index 0.
        player.sendBroadcast(new Intent(MLPlayService.notifyChannelId).putExtra("status", 2));
        Host.await(() -> appState.currentIndex == 0 && state() == MusicPlayer.STATE_PLAYING);
        // Status 1 toggles: playing becomes paused here and paused becomes playing on the next
        // send.
        player.sendBroadcast(new Intent(MLPlayService.notifyChannelId).putExtra("status", 1));
        Host.await(() -> state() == MusicPlayer.STATE_PAUSED && text(R.id.btnPlay).equals("播放"));
        player.sendBroadcast(new Intent(MLPlayService.notifyChannelId).putExtra("status", 1));
        Host.await(() -> state() == MusicPlayer.STATE_PLAYING);
        // Status -1 stops the service itself and finishes the player.
        player.sendBroadcast(new Intent(MLPlayService.notifyChannelId).putExtra("status", -1));
        Host.await(() -> shadowOf(Host.playService).isStoppedBySelf() && player.isFinishing());
        assertEquals(MusicPlayer.STATE_STOPPED, state());
        // After stopping, the position is back at 0.
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItsMinutesHavePassed() throws Exception {
        pickSong(0);
        player.findViewById(R.id.btnTimer).performClick();
        // The timer screen is started for a result, and that request is launched so the test can
        // work the timer screen itself.
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        Activity timer = Host.launch(request.intent);
        assertTrue(timer instanceof TimerStopActivity);
        // The ten-minute choice closes the timer screen at once.
        timer.findViewById(R.id.tv_timer_10).performClick();
        assertTrue(timer.isFinishing());
        // The timer's result is handed back to the player by hand, which is what arms the
        // countdown.
        shadowOf(player).receiveResult(request.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        // At 9 of 10 minutes the song is still playing.
        Host.pass(Duration.ofMinutes(9));
        assertEquals(MusicPlayer.STATE_PLAYING, state());
        // At 11 minutes the countdown has passed and playback is paused, not stopped.
        Host.pass(Duration.ofMinutes(2));
        assertEquals(MusicPlayer.STATE_PAUSED, state());
    }

    @Test
    public void theLyricOfAKnownSongShowsAndAnUnknownOneSaysSo() throws Exception {
        // Two lyrics share this title; the match service picks the one of the song's length.
        pickSong(0);
        Host.await(() -> text(R.id.tvLyric).contains("王中山 演奏"));
        assertTrue(!text(R.id.tvLyric).contains("全曲"));
        pickSong(2);
        // Row 2 has no lyric, so the lyric view shows the fixed no-lyric text.
        Host.await(() -> text(R.id.tvLyric).equals("暂无歌词"));
    }
}
