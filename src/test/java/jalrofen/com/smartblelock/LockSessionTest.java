/*
 * Runs the main screen's lock session end to end. A FakeLock is registered under MAC and an
 * account is created on the test server; signIn then lets AccountActivity log in with the saved
 * credentials and waits on MainActivity until the battery is shown and the lock time written. The
 * tests check the exact account writes for the four login cases, the battery display and
 * low-battery dialog, the time and password commands, the reset key, sign-out, a double back press
 * and reconnects. Lock writes are read from FakeLock as channel:HEX strings, filtered by written
 * and built for comparison by cmd.
 */
package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jalrofen.com.smartblelock.lock.FakeLock;
import jalrofen.com.smartblelock.page.account.AccountActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.page.window.DeviceTimeView;
import jalrofen.com.smartblelock.service.BaseService;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;
import jalrofen.com.smartblelock.util.SimpleCrypto;
import jalrofen.com.smartblelock.view.ExitAccountDialog;
import jalrofen.com.smartblelock.view.LowPromptDialog;
import jalrofen.com.smartblelock.view.ResetTingDialog;
import jalrofen.com.smartblelock.view.UpdateDevicePwdDialog;
import jalrofen.com.smartblelock.widget.BatteryView;

/** The lock session on the main screen, from the app's start with a linked lock. */
public class LockSessionTest extends AppTestCase {
    /**
     * ADMIN holds the lock; USER only gets it through grantUser.
     */
    private static final String MAC = "A4:C1:38:00:00:61";
    private static final String ADMIN = "13812345671";
    private static final String USER = "13912345672";
    private FakeLock lock;

    /**
     * AccountActivity finishes on its own once the saved login succeeds; the session counts as
     * started when power_txt is filled and at least one FF57 (time) write has reached the lock.
     */
    private MainActivity signIn(String phone) throws Exception {
        saveLogin(phone, "pass123");
        AccountActivity acc = open(AccountActivity.class, null);
        waitFor("signed in", acc::isFinishing);
        MainActivity m = next(MainActivity.class);
        waitFor("lock session", () -> !text(m, R.id.power_txt).isEmpty() && written("FF57:.*").size() > 0);
        return m;
    }

    /**
     * Registers the fake lock and creates ADMIN on the server with MAC as the linked lock; lock
     * must be set before written or any write check runs.
     */
    private void adminLock() throws Exception {
        lock = FakeLock.register(app, new FakeLock("Lock", MAC));
        account(ADMIN, "pass123", MAC);
    }

    private MainActivity admin() throws Exception {
        adminLock();
        return signIn(ADMIN);
    }

    /**
     * USER starts with no lock of its own: bindingDevice gives it MAC with a time window, and
     * updateLink makes MAC its linked lock, so signIn(USER) connects to it.
     */
    private void grantUser() throws Exception {
        adminLock();
        account(USER, "pass123", null);
        call("t_device_app/bindingDevice", "phoneNumber", USER, "macAddress", MAC, "isAdmin", "1",
                "beginTime", "700000000", "endTime", "800000000");
        call("t_device_app/updateLink", "macAddress", MAC, "phoneNumber", USER);
    }

    /**
     * Walks the writes in the order the lock received them, so the result keeps that order.
     */
    private List<String> written(String regex) {
        List<String> out = new ArrayList<>();
        for (String w : lock.getWrites()) {
            if (w.matches(regex)) {
                out.add(w);
            }
        }
        return out;
    }

    /**
     * Builds the string the lock logs for a write: the channel prefix, such as FF53:, followed by
     * the 20-byte command in hex.
     */
    private String cmd(String ch, int cmd, String phone, String pwd) {
        return ch + HexDump.toHexString(SimpleCrypto.getEnCode((byte) cmd, phone, pwd));
    }

    private int icon(MainActivity m) {
        return shadowOf(((ImageView) m.findViewById(R.id.lock_button)).getDrawable()).getCreatedFromResId();
    }

    private JSONArray locks(String phone) throws Exception {
        return call("t_user_app/login", "phoneNumber", phone, "passWord", HexDump.getMD5("pass123"))
                .getJSONObject("resBody").getJSONArray("list");
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void bluetoothOn() {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /**
     * Checks the whole login: exactly these FF52/FF53 writes in this order, an open record for
     * phone on the server with the expected fixed address text, grant 1 both on the server (zhao)
     * and locally, the open icon, and phone as the newest entry in Globals.accounts.
     */
    private void loggedIn(MainActivity m, String phone, String... accountWrites) throws Exception {
        assertEquals(Arrays.asList(accountWrites), written("FF5[23]:.*"));
        waitFor("open record uploaded", () -> {
            JSONArray list = call("t_device_app/findrecord", "macAddress", MAC, "type", "0", "phoneNumber", phone)
                    .getJSONObject("resBody").getJSONArray("recordlist");
            return list.length() > 0 && list.getJSONObject(0).getString("phoneNumber").equals(phone)
                    && list.getJSONObject(0).getString("address").equals("定位失败");
        });
        waitFor("grant 1 on the server", () -> locks(phone).getJSONObject(0).getInt("zhao") == 1);
        assertEquals(R.drawable.icon_lock_open, icon(m));
        assertEquals(phone, Globals.accounts.get(Globals.accounts.size() - 1).getAccount());
        assertEquals(1, lock(MAC).getGrant());
    }

    @Test
    public void adminFirstLoginTakesTheLockOpensItAndUploadsTheRecord() throws Exception {
        MainActivity m = admin();
        // On the admin's first login, FF52 gets Globals.first_count, then FF53 gets a 0x52 command
        // with ADMIN and password 1234.
        loggedIn(m, ADMIN, "FF52:" + HexDump.toHexString(Globals.first_count), cmd("FF53:", 0x52, ADMIN, "1234"));
    }

    @Test
    public void adminAgainLogsInWithOwnAccount() throws Exception {
        adminLock();
        // With zhao already 1 on the server, the login is a single 0x51 command under ADMIN's own
        // account.
        call("t_device_app/updatezhao", "zhao", "1", "mac", MAC, "phoneNumber", ADMIN);
        loggedIn(signIn(ADMIN), ADMIN, cmd("FF52:", 0x51, ADMIN, "1234"));
    }

    @Test
    public void grantedUserFirstLoginUsesMastersAccountThenAddsOwn() throws Exception {
        grantUser();
        // A granted user's first login writes 0x58 with the admin's account, then adds its own
        // account with 0x53.
        loggedIn(signIn(USER), USER, cmd("FF52:", 0x58, ADMIN, "1234"), cmd("FF53:", 0x53, USER, "1234"));
    }

    @Test
    public void grantedUserAgainLogsInWithOwnAccount() throws Exception {
        grantUser();
        // With zhao 1 set for USER, the login is a single 0x51 command under USER's own account.
        call("t_device_app/updatezhao", "zhao", "1", "mac", MAC, "phoneNumber", USER);
        loggedIn(signIn(USER), USER, cmd("FF52:", 0x51, USER, "1234"));
    }

    /**
     * Reads BatteryView's private power field, the value the bar's fill is drawn from.
     */
    private float bar(MainActivity m) throws Exception {
        java.lang.reflect.Field f = BatteryView.class.getDeclaredField("power");
        f.setAccessible(true);
        return f.getFloat(m.findViewById(R.id.view));
    }

    /**
     * Counts the LowPromptDialog instances among all dialogs shown so far, so a repeat would show
     * up as a second count.
     */
    private int lowDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof LowPromptDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * Going out of range clears power_txt; coming back in range plus a Bluetooth ON broadcast
     * makes the app reconnect and read the battery again.
     */
    private void dropAndReconnect(MainActivity m) throws Exception {
        lock.setInRange(false);
        waitFor("link lost", () -> text(m, R.id.power_txt).isEmpty());
        lock.setInRange(true);
        bluetoothOn();
        waitFor("battery read again", () -> !text(m, R.id.power_txt).isEmpty());
    }

    @Test
    public void batteryShownAndLowBatteryDialogOnlyOnce() throws Exception {
        // The fake lock starts at 80. A battery set to 1 only shows after a reconnect reads it,
        // giving 1% and a 0.01 bar, and the low-battery dialog appears once even though a second
        // reconnect reads 1 again.
        MainActivity m = admin();
        assertEquals("80%", text(m, R.id.power_txt));
        assertEquals(0.8f, bar(m), 0.001f);
        assertEquals(0, lowDialogs());
        lock.setBattery(1);
        dropAndReconnect(m);
        assertEquals("1%", text(m, R.id.power_txt));
        assertEquals(0.01f, bar(m), 0.001f);
        assertEquals(1, lowDialogs());
        dropAndReconnect(m);
        assertEquals("1%", text(m, R.id.power_txt));
        assertEquals(1, lowDialogs());
    }

    @Test
    public void lockTimeIsSentAndRead() throws Exception {
        MainActivity m = admin();
        menu(m, R.id.more_window_delete);
        PopupWindow time = shadowOf(app).getLatestPopupWindow();
        assertTrue(time instanceof DeviceTimeView);
        // The encoded time is taken both before and after the click because the second may change
        // in between; the write must equal one of them.
        String before = "FF57:" + Globals.getEnCodeTime(new Date()).toUpperCase();
        click(time.getContentView().findViewById(R.id.send_time_txt));
        String after = "FF57:" + Globals.getEnCodeTime(new Date()).toUpperCase();
        idle(100);
        List<String> sent = written("FF57:.*");
        String w = sent.get(sent.size() - 1);
        // There are two FF57 writes: one from the session start and one from the click.
        assertEquals(2, sent.size());
        assertTrue(w, w.equals(before) || w.equals(after));
        assertEquals(app.getString(R.string.already_send_time), toast());
        menu(m, R.id.more_window_delete);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.get_time_txt));
        waitFor("lock time shown", () -> toast().contains("年"));
        // Get-time shows, as a long toast, the lock's time decoded from the last time written.
        assertEquals(Globals.getDeCodeTime(w.substring(5)), toast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    /**
     * Fills the old and new password into UpdateDevicePwdDialog and confirms.
     */
    private void changePwd(MainActivity m, String old, String neu) throws Exception {
        menu(m, R.id.more_window_auto);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDevicePwdDialog);
        ((TextView) d.findViewById(R.id.dialog_input)).setText(old);
        ((TextView) d.findViewById(R.id.dialog_input_new)).setText(neu);
        click(d.findViewById(R.id.dialog_ok));
    }

    @Test
    public void lockPasswordChangeChecksOldOneThenWritesAndSavesNewOne() throws Exception {
        MainActivity m = admin();
        int writes = lock.getWrites().size();
        // A wrong old password only shows a toast; even a second later no write has reached the
        // lock.
        changePwd(m, "4321", "5678");
        assertEquals(app.getString(R.string.pwd_err), toast());
        idle(1000);
        assertEquals(writes, lock.getWrites().size());
        changePwd(m, "1234", "5678");
        waitFor("new password saved", () -> "5678".equals(lock(MAC).getbLockPwd()));
        // The first write after the change is the 0x52 command carrying the new password, which is
        // then stored both locally and on the server.
        assertEquals(cmd("FF53:", 0x52, ADMIN, "5678"), lock.getWrites().get(writes));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.update_success)));
        assertEquals("5678", locks(ADMIN).getJSONObject(0).getString("bLockPwd"));
    }

    @Test
    public void resetKeyOnTheLockUnbindsIt() throws Exception {
        MainActivity m = admin();
        // The lock's reset key opens ResetTingDialog. Confirming it writes FF54:F5, removes the
        // lock locally and on the server, and switches the icon to closed and the link off.
        lock.pressReset();
        waitFor("reset dialog", () -> ShadowDialog.getLatestDialog() instanceof ResetTingDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        waitFor("lock removed", () -> lock(MAC) == null && text(m, R.id.power_txt).isEmpty());
        waitFor("icon closed", () -> icon(m) == R.drawable.close);
        assertTrue(lock.getWrites().contains("FF54:F5"));
        assertEquals(0, locks(ADMIN).length());
        assertFalse(Globals.toothConnect.isConnect());
    }

    @Test
    public void signOutClearsPasswordClosesLinkAndReturnsToStart() throws Exception {
        MainActivity m = admin();
        // Confirming sign-out clears the saved password, closes the link, finishes the screen and
        // opens AccountActivity; FF54:5A reaches the lock after idling.
        click(m, R.id.out_signin);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ExitAccountDialog);
        click(d.findViewById(R.id.dialog_ok));
        assertEquals("", SharedPreferencesUtils.getLoginUserPassword(app));
        assertFalse(Globals.toothConnect.isConnect());
        assertTrue(m.isFinishing());
        next(AccountActivity.class);
        idle(100);
        assertTrue(lock.getWrites().contains("FF54:5A"));
    }

    @Test
    public void backTwiceWritesDisconnectStopsServiceAndExits() throws Exception {
        MainActivity m = admin();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // System.exit cannot run inside the test, so this SecurityManager turns it into a
        // SecurityException carrying the exit status and allows every other check; the old manager
        // is restored in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first back press only shows a toast and keeps the link.
            m.dispatchKeyEvent(back);
            assertEquals(app.getString(R.string.exit_system), toast());
            assertTrue(Globals.toothConnect.isConnect());
            try {
                m.dispatchKeyEvent(back);
                fail("no exit");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
        } finally {
            System.setSecurityManager(old);
        }
        // After the exit attempt, FF54:5A has been written, the link is closed, BaseService is
        // stopped and the screen is finishing.
        idle(100);
        assertTrue(lock.getWrites().contains("FF54:5A"));
        assertFalse(Globals.toothConnect.isConnect());
        assertEquals(BaseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void lostLinkAndFailedConnectAreToldAndBluetoothOnReconnects() throws Exception {
        MainActivity m = admin();
        // Losing range empties the power text, shows a toast and zeroes the bar; a Bluetooth ON
        // broadcast while still out of range ends in the connect-failed toast.
        lock.setInRange(false);
        waitFor("link lost", () -> text(m, R.id.power_txt).isEmpty());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.device_not_connect)));
        assertEquals(0f, bar(m), 0f);
        bluetoothOn();
        waitFor("connect failed", () -> app.getString(R.string.device_not_connected).equals(toast()));
        // Login writes are counted here so the reconnect can be shown to log in exactly once more.
        int logins = written("FF52:.*").size();
        lock.setInRange(true);
        bluetoothOn();
        waitFor("reconnected", () -> "80%".equals(text(m, R.id.power_txt)));
        assertTrue(Globals.toothConnect.isConnect());
        assertEquals(MAC, Globals.toothConnect.getCon_mac());
        assertEquals(logins + 1, written("FF52:.*").size());
    }
}
