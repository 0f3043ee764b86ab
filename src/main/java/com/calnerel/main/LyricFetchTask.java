/*
 * Runnable that fetches lyrics and reports back through a Handler: what = 1 with the LyricInfo as
 * obj on success, what = 0 when the result is null. The four-argument constructor fetches by key
 * from a given source; the three-argument one searches the default source by track and artist.
 */
package com.calnerel.main;

import android.os.Handler;

import com.calnerel.entity.LyricInfo;
import com.calnerel.lyric.LyricFetcher;

public class LyricFetchTask implements Runnable{

    private Handler handler;
    private String trackName;
    private String artistName;
    private boolean cancelled;


    public LyricFetchTask(Handler handler, String trackName, String artistName){
        this.handler = handler;

        this.trackName = trackName;
        this.artistName = artistName;
    }

    private String lyricKey, lyricSource;

    public LyricFetchTask(Handler handler, String lyricKey, String lyricSource, String artistName){
        this.handler = handler;

        this.lyricKey = lyricKey;
        this.lyricSource = lyricSource;

        this.artistName = artistName;
    }

    /**
     * Only suppresses the result message; a fetch already running still completes.
     */
    public void cancel(){
        this.cancelled = true;
    }

    @Override
    public void run() {
        LyricInfo entity = null;

        if(lyricSource==null){
            entity = LyricFetcher.searchLyric(LyricFetcher.defaultSource, trackName, artistName);
        }
        else{
            entity = LyricFetcher.fetchLyric(lyricKey,lyricSource, artistName);
        }

        if(!cancelled){

            if(entity!=null){
                handler.sendMessage(handler.obtainMessage(1, entity));
            }
            else{
                handler.sendMessage(handler.obtainMessage(0));
            }
        }

    }
}
