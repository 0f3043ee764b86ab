package media.player.core;

import com.calnerel.core.Song;

interface IMusicService {
    boolean playSong(in Song music);
    void getMusicList(out List<Song> musics);
    void setMusicList(in List<Song> musics);
    int getPlayMode();
    boolean playAt(int pos);
    boolean resume();
    boolean pause();
    boolean stop();
    void exit();
    int getDuration();
    int getCurrentPosition();
    boolean seekTo(int p);
    boolean next();
    int getPlayState();
    boolean previous();
    void deactivate();
    void setPlayMode(int pos);
}
