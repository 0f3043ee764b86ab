/*
 * Checks plain rules of the app's helpers without the UI. It covers the JSON list and envelope
 * parsers in CommonUtils, the date, hash, filter and storage helpers in Helper, duration
 * formatting and locale-chosen strings in AppUtils, the range and order of Version2, and where
 * SongListAdapter places ad rows. Each test builds its own inputs, with SONG as the shared song
 * fixture, so the tests share no state except the default preferences the locale test writes.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.calnerel.core.Song;
import com.calnerel.entity.ResultMessage;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.User;
import com.calnerel.main.AppUtils;
import com.calnerel.main.CommonUtils;
import com.calnerel.main.Helper;
import com.calnerel.main.SongListAdapter;
import com.minyue.guzhengqu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import version.Version2;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One song in the server's JSON form, with a title that carries a "|" part, an app name, a URL
     * and a duration of 1000.
     */
    private static final String SONG = "{\"Title\":\"A - B|c\",\"App\":\"guzheng\",\"Url\":\"http://h/a.wav\",\"Duration\":1000}";

    @Test
    public void theEntityListParserKeepsWhatItCouldRead() {
        CommonUtils<ServerEntity> servers = new CommonUtils<>();
        // Two objects give two entities in order, so index 1 holds the second URL.
        List<ServerEntity> list = servers.parseEntityList("[{\"ServerURL\":\"http://a/\"},{\"ServerURL\":\"http://b/\"}]", new ServerEntity());
        assertEquals("http://b/", list.get(1).getServerURL());
        // A JSON string instead of an array gives an empty list, not an exception.
        assertTrue(servers.parseEntityList("\"\"", new ServerEntity()).isEmpty());
        assertTrue(servers.parseEntityList(null, new ServerEntity()).isEmpty());
        // The number 7 is not an object, so it is dropped and the one readable entry is kept.
        assertEquals(1, servers.parseEntityList("[{\"ServerURL\":\"http://a/\"}, 7]", new ServerEntity()).size());
        // The characters before the array are skipped and the one song is still read.
        assertEquals(1, new CommonUtils<Song>().parseEntityList("ï»¿[" + SONG + "]", new Song()).size());
    }

    @Test
    public void theEnvelopeParsersNeedAnEnvelopeAndKeepItsMessageWhenTheResultIsBroken() {
        CommonUtils<Song> songs = new CommonUtils<>();
        // Code 1 marks success, and Result is read as a list of songs.
        ResultMessage good = songs.parseSongListResult("{\"Code\":1,\"Message\":\"OK\",\"Result\":[" + SONG + "]}", new Song());
        assertTrue(good.isSuccess());
        assertEquals("A - B|c", ((List<Song>) good.getResult()).get(0).getTitle());
        // Valid JSON without the envelope fields gives null, as does text that is not JSON.
        assertNull(songs.parseSongListResult("{\"a\":1}", new Song()));
        assertNull(songs.parseSongListResult("not json at all", new Song()));

        CommonUtils<User> users = new CommonUtils<>();
        ResultMessage user = users.parseResultEntity("{\"Code\":1,\"Result\":{\"Email\":\"a@b.c\"}}", new User());
        assertEquals("a@b.c", ((User) user.getResult()).getEmail());
        // Code 0 with a null Result still gives a message object, keeping Message so the caller
        // can show it.
        ResultMessage refused = users.parseResultEntity("{\"Code\":0,\"Message\":\"No\",\"Result\":null}", new User());
        assertEquals("No", refused.getMessage());
        assertNull(refused.getResult());
    }

    @Test
    public void helperRules() throws Exception {
        // 47 hours counts as 1 day, so part days are dropped.
        assertEquals(1, Helper.getDaysDifference(new Date(0), new Date(47L * 3600 * 1000)));
        // The hash is returned as lowercase hex of the SHA-256 digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Helper.sha256("abc"));
        Song online = new Song(new JSONObject(SONG));
        Song local = new Song(new JSONObject("{\"Url\":\"file:///sdcard/Music/a.mp3\"}"));
        // Only the song with a file URL is kept; the one with an http URL is removed.
        assertEquals(List.of(local), Helper.filterPlaylist(List.of(online, local)));
        Helper helper = new Helper(null, RuntimeEnvironment.getApplication());
        // A key never stored reads as an empty string, not null.
        assertEquals("", helper.loadStringData("missing"));
        // On a fresh install the first-run date is today, 0 days back.
        assertEquals(0, Helper.getDaysDifference(helper.readFirstRunDate(), new Date()));
    }

    @Test
    public void durationsAndLocalizedStrings() {
        AppUtils utils = new AppUtils();
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; hours and minutes are not zero-padded but
        // seconds are.
        assertEquals("1:2:05", utils.formatDuration(3725000));
        // 65000 ms is 65 s, so under an hour only minutes and seconds show.
        assertEquals("1:05", utils.formatDuration(65000));
        assertEquals("0:00", utils.formatDuration(0));

        Application app = RuntimeEnvironment.getApplication();
        // With no saved choice and no locale qualifier the English string is used.
        assertEquals("Player", AppUtils.getLocalizedString(R.string.player, app));
        // Each case is a saved locale, the expected player name and the first more-menu entry; an
        // unknown locale falls back to simplified Chinese.
        String[][] cases = {{"zh_CN", "播放器", "在线列表"}, {"zh_TW", "播放器", "線上列表"}, {"en", "Player", "Online"}, {"xx", "播放器", "在线列表"}};
        for (String[] local : cases) {
            // commit writes at once, so the next lookup reads the new locale.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("curLocal", local[0]).commit();
            assertEquals(local[0], local[1], AppUtils.getLocalizedString(R.string.player, app));
            assertEquals(local[0], local[2], AppUtils.getLocalizedStringArray(R.array.moreList, app)[0]);
        }
    }

    @Test
    public void versionsOrderByTheirPartsWithinRange() {
        // Parts compare from the first: 1.3.50 is below 1.4.0 whatever the later parts.
        assertTrue(new Version2(1, 3, 50).compareTo(new Version2(1, 4, 0)) < 0);
        // A higher first part wins even against the largest later parts, 255.
        assertTrue(new Version2(2, 0, 0).compareTo(new Version2(1, 255, 255)) > 0);
        assertEquals(Version2.DEFAULT_VERSION, new Version2(1, 3, 50));
        // Each part must lie from 0 to 255; 256 and -1 are refused.
        assertThrows(IllegalArgumentException.class, () -> new Version2(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version2(0, -1, 0));
    }

    @Test
    public void theAdapterPlacesAdRowsAndNeverFailsOnAPosition() throws Exception {
        List<Song> songs = new ArrayList<>();
        // Sixty songs with only a URL, enough to reach the ad positions at 26 and 52.
        for (int i = 0; i < 60; i++) songs.add(new Song(new JSONObject("{\"Url\":\"u" + i + "\"}")));
        // true turns on the ad rows.
        SongListAdapter adapter = new SongListAdapter(songs, RuntimeEnvironment.getApplication(), true);
        assertEquals(0, adapter.getItemViewType(0));
        // Positions 26 and 52 hold ads, type 1; positions 0 and 59 hold songs, type 0.
        assertEquals(1, adapter.getItemViewType(26));
        assertEquals(1, adapter.getItemViewType(52));
        assertEquals(0, adapter.getItemViewType(59));
        // A position past the end gives the first song instead of throwing.
        assertEquals(songs.get(0), adapter.getItem(60));

        adapter.setSongs(songs.subList(0, 10));
        // With ten songs the last position, 9, is an ad row.
        assertEquals(1, adapter.getItemViewType(9));
        adapter.setSongsAtTop(songs.subList(0, 40), true);
        // Putting songs at the top with true puts the ad at 0, and 26 becomes a song row.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(26));
        adapter.setSongs(new ArrayList<>());
        // With no songs any position gives a song with an empty title.
        assertEquals("", adapter.getItem(3).getTitle());
    }
}
