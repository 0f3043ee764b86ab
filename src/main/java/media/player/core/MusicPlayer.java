/*
 * Wraps one lazily created MediaPlayer around a copy of the song list, and tracks the current
 * index and song itself. Every play goes through playAt, which resets the player, sets the song's
 * URL and prepares asynchronously; onPrepared starts the sound, and onCompletion picks what comes
 * next. Every state change passes through setState, which reports to the listener unless reporting
 * is off. Position, duration and seeking work only while playing or paused.
 */
package media.player.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.calnerel.core.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of songs on android.media.MediaPlayer and tells the listener of each state change.
 * Play mode 0 goes on through the list and starts over after the last song; mode 1 repeats the
 * current song.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    public static final int MODE_LIST = 0;
    public static final int MODE_REPEAT_ONE = 1;

    private final Context context;
    private final MusicStateListener listener;
    private MediaPlayer mediaPlayer;
    private List<Song> musicList = new ArrayList<>();
    /**
     * -1 means no song has been chosen; playNext then computes (-1+1) % size = 0 and plays the
     * first song, and resume clamps it to 0.
     */
    private int currentIndex = -1;
    private Song currentSong;
    private int playState = STATE_STOPPED;
    private int playMode = MODE_LIST;
    /**
     * Cleared by shutdown or setActive(false) to silence setState; playAt sets it back to true.
     */
    private boolean active = true;

    public MusicPlayer(Context context, MusicStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<Song> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Song> musics) {
        // The list is copied, so later changes to the caller's list cannot shift indexes. The
        // current song keeps playing; its index is looked up again and becomes -1 when the new
        // list lacks it, so the next song is then the first.
        musicList = new ArrayList<>(musics);
        currentIndex = currentSong == null ? -1 : musicList.indexOf(currentSong);
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getPlayState() {
        return playState;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /** Stops telling the listener of changes, until a song is played again. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Plays the song, at its place in the list when it is there.
     */
    public boolean playSong(Song music) {
        int index = musicList.indexOf(music);
        if (index < 0) {
            // A song that is not in the list is appended rather than replacing the list; with 5
            // songs it lands at index 5.
            musicList.add(music);
            index = musicList.size() - 1;
        }
        return playAt(index);
    }

    public boolean playAt(int pos) {
        if (pos < 0 || pos >= musicList.size()) {
            return false;
        }
        // Any explicit play turns reporting back on, undoing an earlier setActive(false).
        active = true;
        currentIndex = pos;
        currentSong = musicList.get(pos);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            // reset returns a reused player to the idle state that setDataSource requires; without
            // it, starting a second song would throw IllegalStateException.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, android.net.Uri.parse(currentSong.getUrl()));
            // Reported with otherSong true before prepareAsync, so listeners learn of the new song
            // at once; PLAYING follows in onPrepared.
            setState(STATE_PREPARING, true);
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException | IllegalStateException e) {
            Log.e("MusicPlayer", currentSong.getUrl() + ": " + e);
            setState(STATE_ERROR, false);
            return false;
        }
    }

    public boolean playNext() {
        if (musicList.isEmpty()) return false;
        // Wraps around: with 4 songs at index 3, (3+1) % 4 = 0.
        return playAt((currentIndex + 1) % musicList.size());
    }

    public boolean playPrevious() {
        if (musicList.isEmpty()) return false;
        // Adding the size keeps the dividend non-negative: at index 0 of 4 songs, (0-1+4) % 4 = 3.
        return playAt((currentIndex - 1 + musicList.size()) % musicList.size());
    }

    public boolean pause() {
        if (playState != STATE_PLAYING) return false;
        mediaPlayer.pause();
        setState(STATE_PAUSED, false);
        return true;
    }

    /**
     * Goes on after a pause; from a stop it plays the current song again.
     */
    public boolean resume() {
        if (playState == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING, false);
            return true;
        }
        // Returns false while playing or preparing, so a second tap cannot restart the song; after
        // a stop, error or release it replays the current index, or the first song when none was
        // chosen.
        return playState != STATE_PLAYING && playState != STATE_PREPARING && playAt(Math.max(currentIndex, 0));
    }

    public void togglePlayPause() {
        if (playState == STATE_PLAYING) {
            pause();
        } else {
            resume();
        }
    }

    public boolean stop() {
        if (mediaPlayer == null || playState == STATE_STOPPED) return false;
        mediaPlayer.stop();
        setState(STATE_STOPPED, false);
        return true;
    }

    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean seekTo(int position) {
        if (!isPrepared()) return false;
        mediaPlayer.seekTo(position);
        return true;
    }

    /** Frees the MediaPlayer; a later play makes a new one. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = STATE_STOPPED;
    }

    /** Stops for good: no more changes reach the listener. */
    public void shutdown() {
        active = false;
        release();
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (playState == STATE_PLAYING || playState == STATE_PAUSED);
    }

    private void setState(int state, boolean otherSong) {
        // changed is false when, say, PREPARING follows PREPARING on a quick skip, which lets
        // listeners tell a new song from a new state.
        boolean changed = state != playState;
        playState = state;
        if (active) {
            listener.onStateChanged(new PlayState(state, currentIndex, changed, otherSong, currentSong));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(STATE_PLAYING, false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // In repeat-one mode the same index is prepared again; otherwise playNext wraps, so the
        // list loops.
        if (playMode == MODE_REPEAT_ONE) {
            playAt(currentIndex);
        } else {
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        setState(STATE_ERROR, false);
        return true;
    }
}
