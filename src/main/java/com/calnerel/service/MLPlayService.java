/*
 * Runs music playback as a foreground service: a MusicPlayer does the playing, a binder stub
 * exposes it to bound clients, and a custom notification offers play/pause, previous, next and
 * close buttons. Player state changes reach playerListener, go out as broadcasts on
 * CommonUtils.playBroadcastAction, and refresh the notification. Notification buttons send
 * broadcasts on the notice action to PlaybackControlReceiver, which drives the player.
 * notificationManager doubles as a flag: it is non-null while the notification is up and is
 * cleared by stopPlayback, after which refreshNotification does nothing. onCreate takes a Wi-Fi
 * lock and goes foreground; stopPlayback releases the lock, receiver and notification, then stops
 * the service.
 */
package com.calnerel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calnerel.core.Song;
import com.calnerel.main.CommonUtils;
import com.calnerel.main.PlayerActivity;
import com.minyue.guzhengqu.R;

import java.util.List;

import media.player.core.IMusicService;
import media.player.core.MusicPlayer;
import media.player.core.MusicStateListener;
import media.player.core.PlayState;

public class MLPlayService extends Service{

    private final String broadcastAction = CommonUtils.playBroadcastAction;
    /**
     * Used both as the notification channel id and as the action of the button intents, so
     * PlaybackControlReceiver's filter and the buttons must share this string.
     */
    public final static String notifyChannelId = CommonUtils.noticeAction;

    /**
     * Created in onCreate; every binder call and notification button goes to this single instance.
     */
    private MusicPlayer player;

    private NotificationManagerCompat notificationManager;
    /**
     * Built once; refreshNotification edits its contentView in place and reposts it instead of
     * building a new one.
     */
    private Notification notification;

    /**
     * Held from onCreate until stopPlayback so Wi-Fi stays active while the service runs.
     */
    private WifiManager.WifiLock wifiLock;
    private MediaMountReceiver mediaReceiver;

    private PlaybackControlReceiver playbackReceiver;

    private IMusicService.Stub binder = new IMusicService.Stub() {

        @Override
        public boolean playSong(Song music) {
            return player.playSong(music);
        }

        // Fills the caller's list instead of returning one; items are appended, so the caller
        // should pass an empty list to avoid duplicates.
        @Override
        public void getMusicList(List<Song> musics) {
            List<Song> musicList = MLPlayService.this.player.getMusicList();
            int len = musicList.size();
            for (int i = 0; i < len; i++) {
                musics.add(musicList.get(i));
            }
        }

        @Override
        public void setMusicList(List<Song> musics) {
            MLPlayService.this.player.setMusicList(musics);
        }

        @Override
        public int getPlayMode() {
            return MLPlayService.this.player.getPlayMode();
        }

        @Override
        public boolean playAt(int pos) {
            Log.i("MusicService", "play pos = " + pos);
            return MLPlayService.this.player.playAt(pos);
        }

        @Override
        public boolean resume() {
            boolean ret = MLPlayService.this.player.resume();
            // Refreshed here so the notification's play/pause icon matches the resumed state.
            refreshNotification();
            return ret;
        }

        @Override
        public boolean pause() {
            return MLPlayService.this.player.pause();
        }

        @Override
        public boolean stop() {
            return MLPlayService.this.player.stop();
        }

        @Override
        public void exit() {
            // Release comes before stopPlayback, which tears down the lock, receiver, notification
            // and the service itself.
            MLPlayService.this.player.release();
            stopPlayback();
        }

        @Override
        public int getDuration() {
            return MLPlayService.this.player.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return MLPlayService.this.player.getCurrentPosition();
        }

        @Override
        public boolean seekTo(int p) {
            return MLPlayService.this.player.seekTo(p);
        }

        @Override
        public boolean next() {
            return MLPlayService.this.player.playNext();
        }

        @Override
        public int getPlayState() {
            return MLPlayService.this.player.getPlayState();
        }

        @Override
        public boolean previous() {
            return MLPlayService.this.player.playPrevious();
        }

        @Override
        public void deactivate() {
            MLPlayService.this.player.setActive(false);
        }

        @Override
        public void setPlayMode(int pos) {
            MLPlayService.this.player.setPlayMode(pos);
        }
    };

    /**
     * Every player state change is routed to broadcastPlayState, which both broadcasts the state
     * and refreshes the notification.
     */
    private MusicStateListener playerListener = new MusicStateListener() {
        @Override
        public void onStateChanged(PlayState ps) {
            broadcastPlayState(ps);
        }
    };

    public void onCreate() {
        super.onCreate();

        // Created first because buildNotification, called below, reads player state through
        // isPlaying and getCurrentSong.
        player = new MusicPlayer(this, playerListener);

        mediaReceiver = new MediaMountReceiver();
        IntentFilter iFilt = new IntentFilter();
        iFilt.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilt.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilt.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilt.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount intents carry a file: data URI, and a filter with no data scheme would not
        // match them.
        iFilt.addDataScheme("file");
        registerReceiver(mediaReceiver, iFilt);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the radio fully active; the lock is released only in stopPlayback.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");
        wifiLock.acquire();

        playbackReceiver = new PlaybackControlReceiver();
        IntentFilter notifyFilter = new IntentFilter(notifyChannelId);
        registerReceiver(playbackReceiver, notifyFilter);

        // notificationManager is null on a fresh service; buildNotification sets it, and id 1 is
        // the same id that stopPlayback cancels.
        if (notificationManager == null) {
            buildNotification();
            startForeground(1, notification);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);
    }

    class PlaybackControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(notifyChannelId)) {
                handleControlIntent(intent);
            }
        }

        public void handleControlIntent(Intent intent) {
            // A missing "status" extra defaults to -2, which matches no case, so such intents are
            // ignored.
            switch (intent.getIntExtra("status", -2)) {
                case 1:
                    MLPlayService.this.player.togglePlayPause();
                    break;
                case 2:
                    MLPlayService.this.player.playPrevious();
                    break;
                case 3:
                    MLPlayService.this.player.playNext();
                    break;
                case -1:
                    // State 4 is broadcast before the player is released and the service stops.
                    // broadcastPlayState skips the notification refresh for state 4, so the
                    // notification is not brought back while it is being removed.
                    MLPlayService.this.broadcastPlayState(new PlayState(4, MLPlayService.this.player.getCurrentIndex(), false, false, null));
                    MLPlayService.this.player.release();
                    stopPlayback();
                    break;
            }
        }
    }

    /**
     * Can run more than once (close button, exit, task removal). The receiver unregister sits in a
     * try because unregistering an already removed receiver throws.
     */
    public void stopPlayback() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        try {
            unregisterReceiver(playbackReceiver);
        } catch (Exception e) {

        }

        if (notificationManager != null) {
            notificationManager.cancel(1);
            // Clearing the manager makes later refreshNotification calls return early, so a late
            // state change cannot repost the removed notification.
            notificationManager = null;
        }

        stopForeground(true);
        stopSelf();
    }

    /**
     * The status-change and other-song extras are added only when true, with value 1, so receivers
     * test for their presence.
     */
    public void broadcastPlayState(PlayState ps) {

        Intent intent = new Intent(broadcastAction);
        intent.putExtra("PLAY_STATE_NAME", ps.getState());
        intent.putExtra("PLAY_MUSIC_INDEX", ps.getIndex());
        if (ps.isStatusChanged()) {
            intent.putExtra("MUSIC_STATUS_CHANGE", 1);
        }
        if (ps.isOtherSong()) {
            intent.putExtra("MUSIC_OTHER_SONG", 1);
        }
        // Song data is attached only when the state is not an error and a song is present.
        if (ps.getState() != MusicPlayer.STATE_ERROR) {
            if (ps.getMusic() != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("MusicData", ps.getMusic());
                intent.putExtra("MusicData", bundle);
            }
        }
        if (ps.getState() != 4) {
            refreshNotification();
        }
        sendBroadcast(intent);
    }

    /**
     * The play/pause icon is set again after updateNotificationText because that method returns
     * early when no song is loaded.
     */
    public void refreshNotification() {
        if (notificationManager == null) {
            return;
        }
        updateNotificationText(notification.contentView);
        bindControlIntents(notification.contentView);
        notification.contentView.setImageViewResource(R.id.play_notify_play, isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        // Reposting under id 1 through startForeground pushes the edited views to the shown
        // notification.
        startForeground(1, notification);
    }

    private void buildNotification() {
        notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26+ the channel uses low importance with sound, lights, vibration and badge
            // turned off, so playback updates stay silent.
            NotificationChannel mChannel = new NotificationChannel(notifyChannelId, notifyChannelId, NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null,null);
            mChannel.enableLights(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notifyChannelId);
        RemoteViews notifyView = new RemoteViews(getPackageName(), R.layout.play_notify_big_view);
        Intent intent = new Intent(this, PlayerActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        if (Build.VERSION.SDK_INT >= 15) {
            // The same view is used for both the expanded and the collapsed layouts.
            notificationBuilder.setCustomBigContentView(notifyView);
        }
        notificationBuilder.setContent(notifyView);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setDefaults(8);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        notificationBuilder.setVibrate(new long[]{0});
        notificationBuilder.setSound(null);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(pi);
        // Buttons and text are set on the view before build(), so the first posted notification is
        // already complete.
        bindControlIntents(notifyView);
        updateNotificationText(notifyView);
        notifyView.setImageViewResource(R.id.play_notify_play, isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
    }

    /**
     * Only STATE_PLAYING counts; paused, stopped and error states all show the play icon.
     */
    private boolean isPlaying() {
        if (player.getPlayState() == MusicPlayer.STATE_PLAYING) {
            return true;
        }
        return false;
    }

    /**
     * Each button uses its own request code, equal to its status value, so the four PendingIntents
     * stay separate. FLAG_UPDATE_CURRENT keeps the extras up to date.
     */
    private void bindControlIntents(RemoteViews notifyView) {
        Intent btn1 = new Intent(notifyChannelId);
        btn1.putExtra("status", 1);
        PendingIntent btn1_pi = PendingIntent.getBroadcast(this, 1, btn1, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyView.setOnClickPendingIntent(R.id.play_notify_play, btn1_pi);

        // Next carries status 3 and previous carries 2, matching the cases in handleControlIntent.
        Intent btn2 = new Intent(notifyChannelId);
        btn2.putExtra("status", 3);
        PendingIntent btn2_pi = PendingIntent.getBroadcast(this, 3, btn2, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyView.setOnClickPendingIntent(R.id.play_notify_next, btn2_pi);

        Intent btn3 = new Intent(notifyChannelId);
        btn3.putExtra("status", 2);
        PendingIntent btn3_pi = PendingIntent.getBroadcast(this, 2, btn3, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyView.setOnClickPendingIntent(R.id.play_notify_pre, btn3_pi);

        Intent btn5 = new Intent(notifyChannelId);
        btn5.putExtra("status", -1);
        PendingIntent btn5_pi = PendingIntent.getBroadcast(this, -1, btn5, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyView.setOnClickPendingIntent(R.id.play_notify_close, btn5_pi);
    }

    /**
     * With no current song the view is left unchanged, so the notification keeps its layout
     * defaults or its previous text.
     */
    private void updateNotificationText(RemoteViews notifyView) {
        Song song = player.getCurrentSong();
        if (song == null) {
            return;
        }
        String name = song.getTitle();
        notifyView.setTextViewText(R.id.play_notify_name, getString(R.string.app_name));
        notifyView.setTextViewText(R.id.play_notify_arts, getString(R.string.now_playing) + ": " +name);
        notifyView.setImageViewResource(R.id.play_notify_play, isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
    class MediaMountReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only an ejected medium releases the player
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {

            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                MLPlayService.this.player.release();
            }
        }
    }

	/**
	 * Runs when the app's task is swiped away: the player is shut down and the service cleans up
	 * the same way as the close button.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		System.out.println( "onTaskRemoved called" );
		super.onTaskRemoved( rootIntent );
		player.shutdown();
		stopPlayback();
	}
    
}
