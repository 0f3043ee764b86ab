/*
 * Tests account screens and the favourites sync against the test backend. Registration is checked
 * field by field and then against the server; a new user goes from the login screen to
 * registration and back signed in. syncAs follows the playlist's Sync entry through its
 * explanation dialog to the login screen, and signIn fills that screen and returns its result to
 * the list by hand. Separate tests cover filling the email from a device account once contacts
 * access is granted, and asking for the write-settings permission through the system settings
 * page. Setup points AppState at the first listed server before each test.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.calnerel.core.Song;
import com.calnerel.entity.AppConstants;
import com.calnerel.entity.ServerEntity;
import com.calnerel.main.AppState;
import com.calnerel.main.LoginActivity;
import com.calnerel.main.PermissionRequester;
import com.calnerel.main.PlayListActivity;
import com.calnerel.main.RegisterActivity;
import com.calnerel.main.SongListAdapter;
import com.minyue.guzhengqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        Host.startTestBackend();
        Host.reset();
        // The first server is the one the backend answers, so every request in these tests goes
        // there.
        AppState.getInstance().currentServer = ServerEntity.getServerList(RuntimeEnvironment.getApplication()).get(0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Fills email, password and its repeat, then submits, so one call covers one attempt.
     */
    private static void register(Activity screen, String email, String password, String again) {
        type(screen, R.id.edt_name, email);
        type(screen, R.id.edt_password, password);
        type(screen, R.id.edt_re_password, again);
        screen.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registrationChecksItsFieldsAndTheServerRefusesAKnownEmail() throws Exception {
        Activity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Checks run in order: a bad email is caught before the passwords are looked at.
        register(screen, "not-an-email", "secret", "secret");
        assertEquals(screen.getString(R.string.msg_invalidemail), ShadowToast.getTextOfLatestToast());
        // A four-character password is too simple.
        register(screen, "a@example.com", "1234", "1234");
        assertEquals(screen.getString(R.string.msg_passwordtoosimple), ShadowToast.getTextOfLatestToast());
        // Five characters pass the simplicity check, so the mismatch is what is reported.
        register(screen, "a@example.com", "12345", "12346");
        assertEquals(screen.getString(R.string.msg_twopasswordnotmatch), ShadowToast.getTextOfLatestToast());
        // Field errors only show a toast and keep the screen open.
        assertFalse(screen.isFinishing());

        // This email is already known to the backend, which refuses it with its own message shown
        // in a dialog.
        register(screen, "demo@example.com", "secret1", "secret1");
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && latestDialogMessage().equals("This email is already registered"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aNewUserRegistersFromTheLoginScreenAndIsSignedIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        Activity register = Host.launch(request.intent);
        // nanoTime makes the email new to the backend each run.
        String email = "new" + System.nanoTime() + "@example.com";
        register(register, email, "secret2", "secret2");
        // The screen finishes only after the server accepts the registration.
        Host.await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The register screen's result is handed back to login by hand, which finishes login with
        // success too.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(email, AppState.getInstance().currentUser.getEmail());
        // The signed-in user keeps the password typed at registration.
        assertEquals("secret2", AppState.getInstance().currentUser.getPassword());
    }

    /** The playlist's Sync entry: the explanation, the login screen, then the sync. */
    private Activity syncAs(String email, String password) throws Exception {
        Activity player = Host.startApp();
        player.findViewById(R.id.btnPlaylist).performClick();
        Activity list = Host.follow(player);
        assertTrue(list instanceof PlayListActivity);
        ListView menu = list.findViewById(R.id.pop_ListView_1);
        // Position 5 of the online menu is the Sync entry; its row view comes from the adapter, as
        // for a real tap.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.syncinfo), shadowOf(explanation).getMessage().toString());
        // Confirming the explanation leads the list to open the login screen.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signIn(list, email, password);
        return list;
    }

    /** Signs in on the login screen that the list opens; a null email keeps the one filled in. */
    private static void signIn(Activity list, String email, String password) throws Exception {
        // The login screen is started only after the confirmation is handled, so the test waits
        // for it.
        Host.await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        Activity login = Host.launch(request.intent);
        assertTrue(login instanceof LoginActivity);
        // Leaving the email untouched tests that the screen fills it from the earlier attempt.
        if (email != null) type(login, R.id.edt_email, email);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // The login result goes back to the list by hand; that result starts the sync.
        shadowOf(list).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void signingInAndSyncingBringsTheFavouritesFromTheServer() throws Exception {
        Activity list = syncAs("demo@example.com", "secret1");
        // A sync ends with the success dialog.
        Host.await(() -> latestDialogMessage().equals(list.getString(R.string.syncsuccess)));
        List<String> titles = new ArrayList<>();
        for (Song song : ((SongListAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter()).getSongs()) {
            titles.add(song.getTitle().split("\\|")[0]);
        }
        // containsAll allows other songs in the list; on failure the message shows the titles
        // found.
        assertTrue(titles.toString(), titles.containsAll(List.of("渔舟唱晚 - 娄树华", "十面埋伏 - 刘德海")));
        // After a sync the cached list and the current playlist are equal.
        assertEquals(AppState.getInstance().cachedPlaylist, AppState.getInstance().playlist);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndCanBeCorrected() throws Exception {
        Activity list = syncAs("demo@example.com", "wrong-password");
        // A refused sign-in shows the server's own message.
        Host.await(() -> latestDialogMessage().equals("Wrong email or password"));
        // The next Sync asks again, with the email filled in.
        ListView menu = list.findViewById(R.id.pop_ListView_1);
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        // Null keeps the email filled in from the first attempt; only the right password is typed.
        signIn(list, null, "secret1");
        Host.await(() -> latestDialogMessage().equals(list.getString(R.string.syncsuccess)));
    }

    @Test
    public void theEmailIsFilledFromAGoogleAccountOnceThePermissionIsGranted() throws Exception {
        // A device account whose name should end up in the email field.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("listener@gmail.com", "com.google"));
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Confirming the dialog shown when the screen opens does not fill the field by itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Until the permission is granted the email field stays empty.
        assertEquals("", ((EditText) screen.findViewById(R.id.edt_name)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered to the screen's callback directly, as the platform would after
        // its own dialog.
        screen.onRequestPermissionsResult(203, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.await(() -> ((EditText) screen.findViewById(R.id.edt_name)).getText().toString().equals("listener@gmail.com"));
    }

    @Test
    public void theWriteSettingsPermissionIsAskedForOnTheSystemSettingsPage() throws Exception {
        Activity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AppOpsManager appOps = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        // An errored mode means writing settings is not allowed.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ERRORED);
        List<String> results = new ArrayList<>();
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied() {
                results.add("denied");
            }

            @Override
            public void onGranted() {
                results.add("granted");
            }
        };
        // Without the permission the request opens the system settings page instead of answering.
        PermissionRequester.create(AppConstants.WRITE_SETTINGS, screen, callback);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Neither callback runs while the user is still on that page.
        assertTrue(results.isEmpty());
        // Allowed on that page, the next request is granted at once.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PermissionRequester.create(AppConstants.WRITE_SETTINGS, screen, callback);
        // Only one "granted" is recorded, so the first request never reported a denial.
        assertEquals(List.of("granted"), results);
    }
}
