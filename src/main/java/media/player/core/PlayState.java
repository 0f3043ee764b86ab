package media.player.core;

import com.calnerel.core.Song;

/**
 * One state change of the player: the state (see MusicPlayer's STATE_ constants), the index of
 * the current song, whether the state itself changed, whether another song was started, and that
 * song.
 */
public class PlayState {

    private final int state;
    /**
     * -1 when setMusicList dropped the current song from the list.
     */
    private final int index;
    /**
     * false when the player reported the state it was already in.
     */
    private final boolean statusChanged;
    /**
     * true only for the PREPARING change that starts a song.
     */
    private final boolean otherSong;
    private final Song music;

    public PlayState(int state, int index, boolean statusChanged, boolean otherSong, Song music) {
        this.state = state;
        this.index = index;
        this.statusChanged = statusChanged;
        this.otherSong = otherSong;
        this.music = music;
    }

    public int getState() {
        return state;
    }

    public int getIndex() {
        return index;
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    public boolean isOtherSong() {
        return otherSong;
    }

    public Song getMusic() {
        return music;
    }
}
