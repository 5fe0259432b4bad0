/*
 * Runs the app's start under the test base, AppTestCase. The first test checks that the launcher
 * screen shows its three entry buttons, fills the shared Globals objects and asks for permissions.
 * The second test saves log-in details first and expects that screen to sign in alone, connect the
 * account's lock as master and hand over to MainActivity. The third test opens the launcher screen
 * and then each of thirteen other screens in turn.
 */
package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import jalrofen.com.smartblelock.page.FingerActivity;
import jalrofen.com.smartblelock.page.account.AccountActivity;
import jalrofen.com.smartblelock.page.account.ChangeActivity;
import jalrofen.com.smartblelock.page.account.ForgetActivity;
import jalrofen.com.smartblelock.page.account.SignInActivity;
import jalrofen.com.smartblelock.page.account.SignUpActivity;
import jalrofen.com.smartblelock.page.lock.ChoiceLockActivity;
import jalrofen.com.smartblelock.page.lock.MyLockActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.page.manage.ManageActivity;
import jalrofen.com.smartblelock.page.manage.OpenRecordActivity;
import jalrofen.com.smartblelock.page.manage.TimeSelectActivity;
import jalrofen.com.smartblelock.util.Globals;

/** The start, and every screen of the manifest opens. */
public class StartTest extends AppTestCase {

    @Test
    public void startShowsAccountScreenStartsServiceAndAsksPermissions() {
        AccountActivity account = open(AccountActivity.class, null);
        // The sign-up, log-in and forgotten-password buttons must all start visible on the first
        // screen.
        for (int id : new int[]{R.id.btn_sin_up, R.id.go_to_login, R.id.btn_froget}) {
            assertEquals(View.VISIBLE, account.findViewById(id).getVisibility());
        }
        assertNotNull(Globals.baseService);
        assertNotNull(Globals.toothConnect);
        assertNotNull(Globals.stringUrlUtil);
        // Robolectric records a permission request rather than showing a dialog, so the test reads
        // the request code the screen used from the shadow.
        assertEquals(2, shadowOf(account).getLastRequestedPermission().requestCode);
        assertFalse(account.isFinishing());
    }

    @Test
    public void startWithSavedCredentialsSignsInByItself() throws Exception {
        account("13600000001", "saved12", "A4:C1:38:00:00:21");
        saveLogin("13600000001", "saved12");
        AccountActivity account = open(AccountActivity.class, null);
        // The screen finishing stands for the sign-in having completed, since the test then
        // expects MainActivity to be the next screen started.
        waitFor("signed in", account::isFinishing);
        assertEquals(1, Globals.dlist.size());
        // The MAC saved with the account becomes the connection target, so a different MAC here
        // would fail even after a successful sign-in.
        assertEquals("A4:C1:38:00:00:21", Globals.toothConnect.getCon_mac());
        assertEquals(Globals.MASTER, Globals.CON_TYPE);
        assertNotNull(next(MainActivity.class));
    }

    @Test
    public void everyScreenOpens() {
        // The launcher screen is opened first, which, as the first test shows, fills the Globals
        // objects before any later screen is built.
        open(AccountActivity.class, null);
        Class<?>[] screens = {SignInActivity.class, SignUpActivity.class, ForgetActivity.class, ChangeActivity.class,
                MainActivity.class, FingerActivity.class, MyLockActivity.class, jalrofen.com.smartblelock.page.lock.AddActivity.class,
                ChoiceLockActivity.class, ManageActivity.class, jalrofen.com.smartblelock.page.manage.AddActivity.class,
                OpenRecordActivity.class, TimeSelectActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) screen, new Intent().putExtra("tag", screen == SignInActivity.class ? "login" : "distence"));
            // A screen passes if its window is shown or it has not finished, so only one that
            // closes itself without being shown fails, and the assertion message names its class.
            assertTrue(screen.getSimpleName(), a.getWindow().getDecorView().isShown() || !a.isFinishing());
        }
    }
}
