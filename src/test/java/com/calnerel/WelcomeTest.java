/*
 * Robolectric tests of the first-start language choice. Each case resets the app through Host,
 * checks that it opens on WelcomeActivity, picks a language button and presses start. Chinese
 * choices save curLocal and go straight to PlayerActivity with the playlist in that script.
 * English first asks in a dialog, where cancel changes nothing and confirm goes on to the player.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.calnerel.core.Song;
import com.calnerel.main.AppState;
import com.calnerel.main.PlayerActivity;
import com.calnerel.main.WelcomeActivity;
import com.minyue.guzhengqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private Activity welcome;

    @Before
    public void setUp() throws Exception {
        Host.startTestBackend();
        Host.reset();
        welcome = Host.startApp();
        assertTrue(welcome instanceof WelcomeActivity);
    }

    private String choose(int language) throws Exception {
        ((RadioGroup) welcome.findViewById(R.id.welcomeSelLanguage)).check(language);
        welcome.findViewById(R.id.startBtn).performClick();
        // Reads curLocal right after the click, before any dialog is answered, so null means
        // nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(welcome).getString("curLocal", null);
    }

    private void assertOpensThePlayerWith(String curLocal, String firstTitle) throws Exception {
        // Waits until the welcome activity has queued a start, because the start may come after
        // the click returns.
        Host.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(Host.follow(welcome) instanceof PlayerActivity);
        assertEquals(curLocal, PreferenceManager.getDefaultSharedPreferences(welcome).getString("curLocal", null));
        // Only the part of the first title before "|" is compared; split takes a regex, hence the
        // escaped bar.
        assertEquals(firstTitle, AppState.getInstance().playlist.get(0).getTitle().split("\\|")[0]);
    }

    @Test
    public void simplifiedChineseReloadsThePlaylistAndOpensThePlayer() throws Exception {
        choose(R.id.langZhCN);
        assertOpensThePlayerWith("zh_CN", "高山流水 - 王中山");
        // The simplified Chinese choice leaves AppState's language empty.
        assertEquals("", AppState.getInstance().language);
    }

    @Test
    public void traditionalChineseReloadsThePlaylistInItsScript() throws Exception {
        choose(R.id.langZhTW);
        assertOpensThePlayerWith("zh_TW", "高山流水 - 王中山");
        assertEquals("漁舟唱晚 - 婁樹華", secondTitle(AppState.getInstance().playlist));
        // 在线列表 reads the backup, which is the reloaded list too.
        assertEquals("漁舟唱晚 - 婁樹華", secondTitle(AppState.getInstance().backupPlaylist));
        // The next start keeps the choice.
        Host.reset();
        // After a second reset the saved zh_TW choice skips the welcome screen, and the playlist
        // is still in traditional script.
        assertTrue(Host.startApp() instanceof PlayerActivity);
        assertEquals("漁舟唱晚 - 婁樹華", secondTitle(AppState.getInstance().playlist));
    }

    private static String secondTitle(List<Song> songs) {
        return songs.get(1).getTitle().split("\\|")[0];
    }

    @Test
    public void englishAsksFirstAndCancelChangesNothing() throws Exception {
        String language = AppState.getInstance().language;
        // For English the click saves no curLocal, since the dialog comes first.
        assertNull(choose(R.id.langEn));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(welcome.getString(R.string.text_youarechoseEn), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.await(() -> true);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertEquals(language, AppState.getInstance().language);

        // Choosing English again raises a new dialog; its positive button saves en and opens the
        // player with English titles.
        choose(R.id.langEn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpensThePlayerWith("en", "High Mountains and Flowing Water - Wang Zhongshan");
    }
}
