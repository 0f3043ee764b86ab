/*
 * onCreate registers the state receiver, then starts and binds MLPlayService; onServiceConnected
 * gives the service a list, shares the binder with PlaybackService and plays the index waiting in
 * pendingIndex. Every service call goes through call, which does nothing while unbound and logs
 * RemoteException. One main-thread handler carries lyric results, the once-a-second clock and the
 * sleep timer, and onDestroy clears all of them.
 */
package com.calnerel.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnerel.core.Song;
import com.calnerel.entity.LyricInfo;
import com.calnerel.entity.PrefKeys;
import com.calnerel.service.MLPlayService;
import com.calnerel.service.PlaybackService;
import com.minyue.guzhengqu.R;

import java.util.ArrayList;
import java.util.List;

import media.player.core.IMusicService;
import media.player.core.MusicPlayer;

/**
 * The main player screen. It starts and binds MLPlayService, plays the song the "songIndex"
 * extra names, and follows the service's play-state broadcasts: title, time, lyric, and the
 * current and history lists in AppState.
 */
public class PlayerActivity extends Activity {

    private static final int REQUEST_TIMER = 1;

    private final AppState appState = AppState.getInstance();
    private final AppUtils appUtils = new AppUtils();
    private IMusicService musicService;
    private TextView titleView;
    private TextView timeView;
    private TextView lyricView;
    private Button playButton;
    /**
     * -1 means no song is waiting; a requested index is kept here until the service is bound.
     */
    private int pendingIndex = -1;
    private LyricFetchTask lyricTask;

    /** Message 1 carries the LyricInfo of the current song, message 0 says there is none. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            lyricView.setText(msg.what == 1 ? ((LyricInfo) msg.obj).getLrc() : getString(R.string.no_lyric));
        }
    };

    /**
     * The sleep timer pauses, so Play resumes where playback stopped.
     */
    private final Runnable sleepStop = () -> call(IMusicService::pause);

    /** Shows the time each second while a song plays. */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            // run is called from the connection, from each broadcast and from itself; removing the
            // pending tick first keeps one tick in the queue instead of several.
            handler.removeCallbacks(this);
            call(service -> {
                timeView.setText(appUtils.formatDuration(service.getCurrentPosition()) + " / "
                        + appUtils.formatDuration(service.getDuration()));
                // When the player is not playing, the clock stops; the next state broadcast starts
                // it again.
                if (service.getPlayState() == MusicPlayer.STATE_PLAYING) {
                    handler.postDelayed(this, 1000);
                }
            });
        }
    };

    /**
     * Lets lambdas throw RemoteException, which call catches in one place.
     */
    private interface ServiceCall {
        void run(IMusicService service) throws RemoteException;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = IMusicService.Stub.asInterface(binder);
            call(service -> {
                List<Song> songs = new ArrayList<>();
                service.getMusicList(songs);
                // An empty service list is replaced by appState.playlist, and that list is also
                // the one the title is taken from.
                if (songs.isEmpty()) service.setMusicList(songs = appState.playlist);
                // Before anything plays, the title names the song that Play starts with.
                if (appState.currentSong == null && !songs.isEmpty()) titleView.setText(songs.get(0).getTitle().split("\\|")[0]);
            });
            PlaybackService.getInstance().setMusicService(musicService);
            // musicService is already set at this point, which playPending needs, since it returns
            // at once while musicService is null.
            playPending();
            clock.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
            PlaybackService.getInstance().setMusicService(null);
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as stopped, so the button shows Play.
            int state = intent.getIntExtra("PLAY_STATE_NAME", MusicPlayer.STATE_STOPPED);
            // State 4 is the notification's close: the service releases the player and the screen
            // closes.
            if (state == 4) {
                finish();
                return;
            }
            playButton.setText(state == MusicPlayer.STATE_PLAYING ? R.string.text_pause : R.string.text_play);
            Bundle data = intent.getBundleExtra("MusicData");
            if (data != null && intent.getIntExtra("MUSIC_OTHER_SONG", 0) == 1) {
                // The bundle must know Song's class loader before getParcelable can rebuild the
                // Song through its CREATOR.
                data.setClassLoader(Song.class.getClassLoader());
                showSong((Song) data.getParcelable("MusicData"), intent.getIntExtra("PLAY_MUSIC_INDEX", 0));
            }
            clock.run();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleView = (TextView) findViewById(R.id.tvTitle);
        timeView = (TextView) findViewById(R.id.tvTime);
        lyricView = (TextView) findViewById(R.id.tvLyric);
        playButton = (Button) findViewById(R.id.btnPlay);

        playButton.setOnClickListener(v -> call(service -> {
            if (service.getPlayState() == MusicPlayer.STATE_PLAYING) service.pause();
            else service.resume();
        }));
        findViewById(R.id.btnNext).setOnClickListener(v -> call(IMusicService::next));
        findViewById(R.id.btnPrevious).setOnClickListener(v -> call(IMusicService::previous));
        findViewById(R.id.btnPlaylist).setOnClickListener(v -> startActivity(new Intent(this, PlayListActivity.class)));
        findViewById(R.id.btnTimer).setOnClickListener(v ->
                startActivityForResult(new Intent(this, TimerStopActivity.class), REQUEST_TIMER));
        findViewById(R.id.btnFavorite).setOnClickListener(v -> {
            Song song = appState.currentSong;
            // contains compares by url, so a song already in the favourites is not added again.
            if (song != null && !appState.cachedPlaylist.contains(song)) {
                appState.cachedPlaylist.add(song);
                Toast.makeText(this, getString(R.string.text_favorite) + ": " + song.getTitle(), Toast.LENGTH_SHORT).show();
            }
        });

        Helper helper = new Helper(this, this);
        // The launch count grows by one on each creation of this screen; a missing count starts at
        // 0.
        helper.saveIntData(PrefKeys.launchCountKey, helper.loadIntData(PrefKeys.launchCountKey) + 1);

        registerReceiver(stateReceiver, new IntentFilter(CommonUtils.playBroadcastAction));
        Intent service = new Intent(this, MLPlayService.class);
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);
        // bindService returns before onServiceConnected runs on this main thread, so the index is
        // set in time for playPending there.
        pendingIndex = getIntent().getIntExtra("songIndex", -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingIndex = intent.getIntExtra("songIndex", -1);
        // Plays now when bound; otherwise onServiceConnected plays it.
        playPending();
    }

    private void playPending() {
        if (pendingIndex < 0 || musicService == null) return;
        final int index = pendingIndex;
        // Cleared before the call, so each requested index plays once.
        pendingIndex = -1;
        call(service -> service.playAt(index));
    }

    /**
     * A new song: it becomes the current row and goes to the top of the history, and its lyric is
     * fetched. Titles read "Title - Artist", with an optional "|subtitle".
     */
    private void showSong(Song song, int index) {
        appState.currentSong = song;
        appState.currentIndex = index;
        appState.playingIndex = index;
        // remove matches by url, so an earlier entry of the same media moves to the top: history
        // [A, B, C] becomes [B, A, C] when B plays.
        appState.favorites.remove(song);
        appState.favorites.add(0, song);
        String title = song.getTitle().split("\\|")[0];
        titleView.setText(title);
        lyricView.setText("");
        // Full-width dashes count as '-'; "Song - Singer|Live" gives the title "Song - Singer",
        // track "Song" and artist "Singer", and a title without a dash gives artist "".
        String[] parts = title.replace("－", "-").split("-");
        if (lyricTask != null) lyricTask.cancel();
        lyricTask = new LyricFetchTask(handler, parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
        // The fetch runs on its own thread; its result reaches lyricView through handler.
        new Thread(lyricTask).start();
    }

    /**
     * The sleep timer returns its minutes; playback stops when they have passed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIMER && resultCode == RESULT_OK && data != null) {
            // A new timer replaces the previous one.
            handler.removeCallbacks(sleepStop);
            // Minutes become milliseconds as a long: 30 gives 1,800,000; a missing extra gives 0,
            // which pauses right away.
            handler.postDelayed(sleepStop, data.getIntExtra("time", 0) * 60 * 1000L);
        }
    }

    private void call(ServiceCall serviceCall) {
        // While unbound, button presses and clock ticks are dropped.
        if (musicService == null) return;
        try {
            serviceCall.run(musicService);
        } catch (RemoteException e) {
            Log.e("PlayerActivity", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lyricTask != null) lyricTask.cancel();
        // Removes the clock, a waiting sleep timer and undelivered lyric messages, so none of them
        // touches the views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(stateReceiver);
        // Unbinding alone does not stop the service, which was also started with startService.
        unbindService(connection);
        PlaybackService.getInstance().setMusicService(null);
    }
}
