/*
 * Walks the lock-management screens reached from MainActivity's menu, against the test server and
 * FakeLocks. Covered are listing, renaming, switching, resetting and deleting locks, adding
 * scanned locks, managing and granting users with time windows, open records, fingerprints, and
 * failed requests. start signs a phone in and, when a MAC is given, waits until that lock's
 * session has settled. Screens are then opened with menu and next, list rows are worked with swipe
 * and dialog, and results are checked on screen and through the server's lock list.
 */
package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.function.Predicate;

import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.lock.FakeLock;
import jalrofen.com.smartblelock.models.Account;
import jalrofen.com.smartblelock.page.FingerActivity;
import jalrofen.com.smartblelock.page.account.AccountActivity;
import jalrofen.com.smartblelock.page.lock.ChoiceLockActivity;
import jalrofen.com.smartblelock.page.lock.MyLockActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.page.manage.ManageActivity;
import jalrofen.com.smartblelock.page.manage.OpenRecordActivity;
import jalrofen.com.smartblelock.page.manage.TimeSelectActivity;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;

/** My locks, add a lock, manage and grant users, open records, fingerprints. */
public class ManageJobsTest extends AppTestCase {
    /**
     * The MACs differ only in their last two characters (51, 52, 53), which bindAdmin puts into
     * names such as Lock-53.
     */
    private static final String ADMIN = "13811112221", U1 = "13811112223", U2 = "13811112224";
    private static final String A = "A4:C1:38:00:00:51", B = "A4:C1:38:00:00:52", C = "A4:C1:38:00:00:53";
    private FakeLock lock;

    /**
     * Without a MAC, no FakeLock is registered and only the main screen is awaited. With one, the
     * wait also needs local grant 1, an FF57 write and quiet(), so later steps start after the
     * login's own requests have settled.
     */
    private MainActivity start(String phone, String mac) throws Exception {
        if (mac != null) {
            lock = FakeLock.register(app, new FakeLock("Lock", mac));
        }
        saveLogin(phone, "pass123");
        AccountActivity account = open(AccountActivity.class, null);
        waitFor("signed in", account::isFinishing);
        MainActivity main = next(MainActivity.class);
        if (mac != null) {
            waitFor("lock session", () -> text(main, R.id.power_txt).endsWith("%") && lock(mac).getGrant() == 1
                    && lock.getWrites().stream().anyMatch(w -> w.startsWith("FF57:")) && quiet());
        }
        return main;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Rows exist only once the list has laid them out, so this waits for the child at pos.
     */
    private View row(ListView list, int pos) throws Exception {
        waitFor("row " + pos, () -> list.getChildCount() > pos);
        return list.getChildAt(pos);
    }

    /**
     * Emulates a left swipe: down at 80% of the width, then move and up 300 px further left, all
     * at one timestamp. The row's second child is the revealed action menu, and index picks its
     * button; waiting for quiet() first lets pending server replies settle the list before the
     * gesture.
     */
    private void swipe(ListView list, int pos, int index) throws Exception {
        waitFor("server replies", this::quiet);
        ViewGroup row = (ViewGroup) row(list, pos);
        float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, a, a == MotionEvent.ACTION_DOWN ? x : x - 300, y, 0));
        }
        View menu = row.getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(((ViewGroup) menu).getChildAt(index));
    }

    /**
     * Types into the latest dialog's input field and confirms.
     */
    private void dialog(String input) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.dialog_input)).setText(input);
        click(d.findViewById(R.id.dialog_ok));
    }

    /**
     * Looks up the phone's entry for mac in the server's lock list, returning null when the phone
     * has no such lock.
     */
    private JSONObject server(String phone, String mac) throws Exception {
        JSONArray list = call("t_user_app/getBlueLocks", "phoneNumber", phone).getJSONObject("resBody").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("macAddress").equals(mac)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Binds mac to phone on the server with password 1234, and a name and fingerprint from the
     * MAC's last two characters; B, for example, gives Lock-52 and F-52.
     */
    private void bindAdmin(String phone, String mac) throws Exception {
        call("t_device_app/bindingDevice", "phoneNumber", phone, "macAddress", mac, "bLockName", "Lock-" + mac.substring(15),
                "bLockPwd", "1234", "pwd", "0", "isAdmin", "0", "fingerprint", "F-" + mac.substring(15));
    }

    /** A request of the screen failed: its progress dialog is closed, the error shown, the screen kept. */
    private void failedOn(Activity screen) throws Exception {
        // Waits until the latest dialog is hidden, then expects the toast text to be the Volley
        // error class name.
        waitFor("progress dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.android.volley.ServerError", toast());
        assertFalse(screen.isFinishing());
    }

    /** The admin of lock A (linked) and lock B on the my-locks screen, once both are listed. */
    private MyLockActivity myLocksOfAAndB() throws Exception {
        // start registers a FakeLock only for A, so B is listed but cannot be connected unless the
        // test registers it.
        account(ADMIN, "pass123", A);
        bindAdmin(ADMIN, B);
        menu(start(ADMIN, A), R.id.more_window_local);
        MyLockActivity my = next(MyLockActivity.class);
        waitFor("list", () -> ((ListView) my.findViewById(R.id.lock_view)).getAdapter().getCount() == 2);
        return my;
    }

    @Test
    public void myLocksListsRenamesAndSwitchesTheLink() throws Exception {
        // B is registered before the screen opens, so switching to it can connect.
        FakeLock lockB = FakeLock.register(app, new FakeLock("Lock B", B));
        MyLockActivity my = myLocksOfAAndB();
        ListView list = my.findViewById(R.id.lock_view);
        // Button 1 of the swipe menu renames; the linked lock's row shows the new name with a
        // suffix.
        swipe(list, 0, 1);
        dialog("Front");
        waitFor("renamed", () -> text(row(list, 0), R.id.lock_name).equals("Front(当前设备)"));
        assertEquals("Front", server(ADMIN, A).getString("bLockName"));
        // Picking another row closes the screen, connects to B, moves link on the server from A to
        // B, and starts a session on B.
        list.performItemClick(row(list, 1), 1, 1);
        assertTrue(my.isFinishing());
        assertEquals(B, Globals.toothConnect.getCon_mac());
        waitFor("link moved", () -> server(ADMIN, B).getInt("link") == 1 && server(ADMIN, A).getInt("link") == 0);
        waitFor("session on B", () -> lockB.getWrites().stream().anyMatch(w -> w.startsWith("FF57:")));
    }

    @Test
    public void myLocksResetAndDeleteNeedTheConnectedAdminAndThePassword() throws Exception {
        ListView list = myLocksOfAAndB().findViewById(R.id.lock_view);
        // Row 1 is B, which is not connected, so reset is refused with a toast and A's zhao on the
        // server is untouched.
        swipe(list, 1, 0);
        assertEquals(app.getString(R.string.device_not_con), toast());
        assertEquals(1, server(ADMIN, A).getInt("zhao"));
        // Reset on the connected A asks for the lock password: 0000 is rejected, while 1234 writes
        // FF54:5F and clears zhao on the server.
        swipe(list, 0, 0);
        dialog("0000");
        assertEquals(app.getString(R.string.pwd_err), toast());
        dialog("1234");
        assertTrue(lock.getWrites().contains("FF54:5F"));
        waitFor("reset on server", () -> server(ADMIN, A).getInt("zhao") == 0);
        assertEquals(app.getString(R.string.reset_suc), toast());
        // Delete (button 2) with the password writes FF54:F5, drops A from the list, the server
        // and Globals.dlist, and closes the link.
        swipe(list, 0, 2);
        dialog("1234");
        assertTrue(lock.getWrites().contains("FF54:F5"));
        waitFor("row removed", () -> list.getAdapter().getCount() == 1);
        assertEquals(null, server(ADMIN, A));
        assertEquals(B, Globals.dlist.get(0).getMacAddress());
        assertFalse(Globals.toothConnect.isConnect());
    }

    @Test
    public void aLockStateReplyIsNotTakenForAFailedDelete() throws Exception {
        ListView list = myLocksOfAAndB().findViewById(R.id.lock_view);
        // Makes the delete request fail; failed counts failed requests, so before + 1 shows that
        // this one failed.
        failRequests("MASTER_CANCEL_DEVICE");
        int before = failed.get();
        swipe(list, 0, 2);
        dialog("1234");
        waitFor("delete failed", () -> failed.get() == before + 1 && quiet());
        // Selecting A afterwards must connect normally: the lock's state reply sets link to 1 and
        // both locks stay listed.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(app.getString(R.string.device_connect), toast());
        waitFor("state reply", () -> server(ADMIN, A).getInt("link") == 1 && quiet());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Globals.toothConnect.isConnect());
    }

    /**
     * Searches only the rows currently laid out and returns the add button of the row named name,
     * or null.
     */
    private View found(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.ununited_name_tv).equals(name)) {
                return list.getChildAt(i).findViewById(R.id.ununited_add_tv);
            }
        }
        return null;
    }

    private void addFound(jalrofen.com.smartblelock.page.lock.AddActivity add, String name) throws Exception {
        ListView list = add.findViewById(R.id.lock_view);
        waitFor("found " + name, () -> found(list, name) != null);
        click(found(list, name));
    }

    @Test
    public void addALockFoundByTheScanBindsItAndMyLocksShowsItOnce() throws Exception {
        account(ADMIN, "pass123", A);
        FakeLock.register(app, new FakeLock("New lock", B));
        MainActivity main = start(ADMIN, A);
        menu(main, R.id.more_window_local);
        MyLockActivity my = next(MyLockActivity.class);
        ListView list = my.findViewById(R.id.lock_view);
        waitFor("list", () -> list.getAdapter().getCount() == 1);
        click(my, R.id.add_device);
        jalrofen.com.smartblelock.page.lock.AddActivity add = next(jalrofen.com.smartblelock.page.lock.AddActivity.class);
        // The scan list holds both locks. Adding New lock finishes the screen and makes ADMIN its
        // admin on the server; the my-locks list then grows to two, with the new name at index 1.
        addFound(add, "New lock");
        assertEquals(2, ((ListView) add.findViewById(R.id.lock_view)).getAdapter().getCount());
        waitFor("bound", add::isFinishing);
        assertEquals(1, server(ADMIN, B).getInt("isAdmin"));
        waitFor("my locks refreshed", () -> list.getAdapter().getCount() == 2);
        assertEquals("New lock", Globals.dlist.get(1).getbLockName());
    }

    @Test
    public void addALockTellsWhenNoneIsFoundOrItHasAnAdmin() throws Exception {
        // B already belongs to another phone, and the admin signs in with no lock, so no session
        // is awaited.
        account(ADMIN, "pass123", null);
        account("13811112223", "pass123", B);
        MainActivity main = start(ADMIN, null);
        menu(main, R.id.more_window_local);
        click(next(MyLockActivity.class), R.id.add_device);
        jalrofen.com.smartblelock.page.lock.AddActivity add = next(jalrofen.com.smartblelock.page.lock.AddActivity.class);
        // With no FakeLock registered, the scan ends in the no-device toast; after one is
        // registered, add_lock scans again.
        waitFor("empty scan", () -> app.getString(R.string.no_search_device).equals(toast()));
        FakeLock.register(app, new FakeLock("Taken", B));
        click(add, R.id.add_lock);
        // Adding a lock that already has an admin finishes with add_err and binds nothing.
        addFound(add, "Taken");
        waitFor("refused", add::isFinishing);
        assertEquals(app.getString(R.string.add_err), toast());
        assertEquals(null, server(ADMIN, B));
    }

    private void grant(String phone, String mac) throws Exception {
        // Grants mac to phone for the window 1 to 999999999, given as decimal seconds like the
        // other time fields.
        call("t_device_app/bindingDevice", "phoneNumber", phone, "macAddress", mac, "isAdmin", "1", "beginTime", "1", "endTime", "999999999");
    }

    /**
     * Searches the adapter rather than the visible rows and returns the first matching position,
     * or -1.
     */
    private int find(ListView list, Predicate<Object> item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private int record(ListView list, int id) {
        return find(list, o -> ((Account) o).getId() == id);
    }

    @Test
    public void manageUsersListsGrantsDeletesThemAndOpensAdd() throws Exception {
        account(ADMIN, "pass123", A);
        grant(U1, A);
        grant(U2, A);
        call("t_device_app/updatezhao", "zhao", "1", "mac", A, "phoneNumber", U2);
        MainActivity main = start(ADMIN, A);
        menu(main, R.id.more_window_deletse);
        ManageActivity manage = next(ManageActivity.class);
        ListView list = manage.findViewById(R.id.listView);
        waitFor("users", () -> list.getAdapter().getCount() == 2);
        assertEquals(U1, text(row(list, 0), R.id.tv_name));
        assertEquals(U2, text(row(list, 1), R.id.tv_name));
        // U2's zhao was set to 1. Deleting U1 writes nothing to the lock, while deleting U2 writes
        // an FF53 command beginning with 54.
        int writes = lock.getWrites().size();
        swipe(list, 0, 0);
        waitFor("U1 removed", () -> list.getAdapter().getCount() == 1);
        assertEquals(writes, lock.getWrites().size());
        swipe(list, 0, 0);
        assertTrue(lock.getWrites().get(writes).startsWith("FF53:54"));
        waitFor("U2 removed", () -> list.getAdapter().getCount() == 0);
        // Only the admin is left among the authorised users.
        JSONArray left = call("t_user_app/getAuthUsersAll", "phoneNumber", ADMIN).getJSONObject("resBody").getJSONArray("list");
        assertEquals(1, left.length());
        assertEquals(ADMIN, left.getJSONObject(0).getString("phoneNumber"));
        // The view with id 1 on the manage screen opens the grant screen, started with tag
        // distence.
        click(manage.findViewById(1));
        jalrofen.com.smartblelock.page.manage.AddActivity add = next(jalrofen.com.smartblelock.page.manage.AddActivity.class);
        assertEquals("distence", add.getIntent().getStringExtra("tag"));
    }

    @Test
    public void grantALockChosenWithATimeWindowToAPhone() throws Exception {
        // ADMIN links A and administers C but holds only a grant on B, which comes with U2's
        // account; U1 has no lock. The choice list therefore shows three locks, one of them (B)
        // not grantable.
        account(ADMIN, "pass123", A);
        bindAdmin(ADMIN, C);
        account(U2, "pass123", B);
        grant(ADMIN, B);
        account(U1, "pass123", null);
        MainActivity main = start(ADMIN, A);
        menu(main, R.id.more_window_deletse);
        ManageActivity manage = next(ManageActivity.class);
        click(manage.findViewById(1));
        jalrofen.com.smartblelock.page.manage.AddActivity add = next(jalrofen.com.smartblelock.page.manage.AddActivity.class);
        click(add, R.id.choice_device_tv);
        // The request code is read before next() takes the started activity, so the result can be
        // delivered to add by hand below.
        int request = shadowOf(add).peekNextStartedActivityForResult().requestCode;
        ChoiceLockActivity choice = next(ChoiceLockActivity.class);
        ListView locks = choice.findViewById(R.id.device_lock_list);
        waitFor("locks", () -> locks.getAdapter().getCount() == 3);
        int b = find(locks, o -> ((LockDevice) o).getMacAddress().equals(B)), c = find(locks, o -> ((LockDevice) o).getMacAddress().equals(C));
        locks.performItemClick(row(locks, b), b, b);
        // A lock held only by grant is refused with a toast, and the screen stays open.
        assertEquals("没有权限", toast());
        assertFalse(choice.isFinishing());
        locks.performItemClick(row(locks, c), c, c);
        assertTrue(choice.isFinishing());
        // Choosing C returns its fingerprint, and feeding that result back puts C's name on the
        // grant screen.
        assertEquals("F-53", shadowOf(choice).getResultIntent().getStringExtra("fingerprint"));
        shadowOf(add).callOnActivityResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("Lock-53", text(add, R.id.choice_device_tv));
        click(add, R.id.setting_time);
        TimeSelectActivity time = next(TimeSelectActivity.class);
        // Confirming with no times set is refused with a toast.
        click(time.findViewById(1));
        assertEquals("请选择时间", toast());
        // The start keeps the picker's default; the end is moved one year later before confirming.
        click(time, R.id.ly_OpenTime);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.time_confirm));
        click(time, R.id.ly_OverTime);
        View pw = shadowOf(app).getLatestPopupWindow().getContentView();
        DatePicker date = pw.findViewById(R.id.time_date);
        date.updateDate(date.getYear() + 1, date.getMonth(), date.getDayOfMonth());
        click(pw.findViewById(R.id.time_confirm));
        String from = text(time, R.id.open_time), to = text(time, R.id.over_time);
        click(time.findViewById(1));
        assertTrue(time.isFinishing());
        waitFor("times back", () -> text(add, R.id.setting_time).equals(from + "~" + to));
        // A 7-digit phone fails the check with error_phone. U1 is then granted C with the chosen
        // window, stored as getAddDeviceTime of each end, and with ADMIN as master.
        type(add, R.id.user_phone_txt, "1381111");
        click(add, R.id.btn_do_save);
        assertEquals(app.getString(R.string.error_phone), toast());
        type(add, R.id.user_phone_txt, U1);
        click(add, R.id.btn_do_save);
        waitFor("granted", add::isFinishing);
        JSONObject granted = call("t_user_app/login", "phoneNumber", U1, "passWord", HexDump.getMD5("pass123"))
                .getJSONObject("resBody").getJSONArray("list").getJSONObject(0);
        assertEquals(C, granted.getString("macAddress"));
        assertEquals(0, granted.getInt("isAdmin"));
        assertEquals(ADMIN, granted.getString("master"));
        assertEquals(Globals.getAddDeviceTime(from), granted.getString("beginTime"));
        assertEquals(Globals.getAddDeviceTime(to), granted.getString("endTime"));
    }

    @Test
    public void grantFromAGrantedLockUsesTheUsersOwnAdminLock() throws Exception {
        // U1 owns C and holds a grant on A, which is its linked lock; U2 has no lock.
        account(ADMIN, "pass123", A);
        account(U1, "pass123", C);
        account(U2, "pass123", null);
        grant(U1, A);
        call("t_device_app/updateLink", "macAddress", A, "phoneNumber", U1);
        MainActivity main = start(U1, A);
        menu(main, R.id.more_window_deletse);
        click(next(ManageActivity.class).findViewById(1));
        jalrofen.com.smartblelock.page.manage.AddActivity add = next(jalrofen.com.smartblelock.page.manage.AddActivity.class);
        // Because U1 holds A only by grant, the grant screen preselects U1's own admin lock, C.
        assertEquals("Lock-53", text(add, R.id.choice_device_tv));
        // The time window is delivered through the add_device_getTime broadcast instead of
        // TimeSelectActivity.
        app.sendBroadcast(new Intent("add_device_getTime").putExtra("startTime", "2030-01-01 00:00:00").putExtra("endTime", "2031-01-01 00:00:00"));
        waitFor("times set", () -> text(add, R.id.setting_time).contains("~"));
        type(add, R.id.user_phone_txt, U2);
        click(add, R.id.btn_do_save);
        waitFor("granted", add::isFinishing);
        // U2 gets C with U1 as master, and nothing on A.
        assertEquals(U1, server(U2, C).getString("master"));
        assertEquals(null, server(U2, A));
    }

    @Test
    public void failedRequestsCloseTheProgressDialogAndSaySo() throws Exception {
        account(ADMIN, "pass123", A);
        FakeLock.register(app, new FakeLock("New lock", B));
        MainActivity main = start(ADMIN, A);
        // Binding the scanned lock fails: the add screen closes its progress dialog, shows the
        // error and stays open.
        failRequests("BIND_BLE_LOCK");
        menu(main, R.id.more_window_local);
        click(next(MyLockActivity.class), R.id.add_device);
        jalrofen.com.smartblelock.page.lock.AddActivity bind = next(jalrofen.com.smartblelock.page.lock.AddActivity.class);
        addFound(bind, "New lock");
        failedOn(bind);
        // With the device list failing, the choice screen fails the same way, and saving the grant
        // fails too.
        failRequests("GET_DEVICE_LIST");
        menu(main, R.id.more_window_deletse);
        click(next(ManageActivity.class).findViewById(1));
        jalrofen.com.smartblelock.page.manage.AddActivity add = next(jalrofen.com.smartblelock.page.manage.AddActivity.class);
        click(add, R.id.choice_device_tv);
        failedOn(next(ChoiceLockActivity.class));
        type(add, R.id.user_phone_txt, U1);
        click(add, R.id.btn_do_save);
        failedOn(add);
    }

    @Test
    public void openRecordsListDeleteAndRecordsFromTheLock() throws Exception {
        // Record 1 is U1's and record 2 is the admin's; the admin's list shows both.
        account(ADMIN, "pass123", A);
        grant(U1, A);
        call("t_device_app/insertrecord", "phoneNumber", U1, "macAddress", A, "time", "2024-01-02 03:04:05", "address", "Home");
        call("t_device_app/insertrecord", "phoneNumber", ADMIN, "macAddress", A, "time", "2024-01-02 03:04:06", "address", "Home");
        MainActivity main = start(ADMIN, A);
        menu(main, R.id.more_window_online);
        OpenRecordActivity records = next(OpenRecordActivity.class);
        ListView list = records.findViewById(R.id.recycler_view);
        waitFor("records", () -> record(list, 1) >= 0 && record(list, 2) >= 0);
        // Deleting record 1 removes it from the list and from the server's type 1 list.
        swipe(list, record(list, 1), 0);
        waitFor("deleted", () -> record(list, 1) < 0);
        JSONArray left = call("t_device_app/findrecord", "macAddress", A, "type", "1", "phoneNumber", ADMIN).getJSONObject("resBody").getJSONArray("recordlist");
        for (int i = 0; i < left.length(); i++) {
            assertTrue(left.getJSONObject(i).getInt("recordID") != 1);
        }
        int count = list.getAdapter().getCount();
        // The link is dropped and the test waits for the next wall-clock second, so the open
        // record written on reconnect has a time no listed record has. The list then grows by one,
        // and Globals.accounts holds ADMIN at that index.
        lock.setInRange(false);
        waitFor("link lost", () -> !Globals.toothConnect.isConnect());
        String shown = Globals.sdf.format(new Date());
        waitFor("a new second, so the lock's record is not one listed", () -> !Globals.sdf.format(new Date()).equals(shown));
        lock.setInRange(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor("record from the lock", () -> list.getAdapter().getCount() == count + 1);
        assertEquals(ADMIN, Globals.accounts.get(count).getAccount());
    }

    @Test
    public void aGrantedUserSeesOwnRecordsAndHasNoAdminRights() throws Exception {
        // U1 holds A by grant and has it as the linked lock.
        account(ADMIN, "pass123", A);
        account(U1, "pass123", null);
        grant(U1, A);
        call("t_device_app/updateLink", "macAddress", A, "phoneNumber", U1);
        call("t_device_app/insertrecord", "phoneNumber", ADMIN, "macAddress", A, "time", "2024-01-02 03:04:05", "address", "Home");
        call("t_device_app/insertrecord", "phoneNumber", U1, "macAddress", A, "time", "2024-01-02 03:04:06", "address", "Home");
        MainActivity main = start(U1, A);
        // Toasts are reset so that toast() can only return what the next action shows.
        ShadowToast.reset();
        menu(main, R.id.more_window_deletse);
        assertEquals(app.getString(R.string.not_quanxian_update), toast());
        menu(main, R.id.more_window_online);
        ListView records = next(OpenRecordActivity.class).findViewById(R.id.recycler_view);
        waitFor("own records", () -> record(records, 2) >= 0);
        // No listed record belongs to anyone but U1.
        assertEquals(-1, find(records, o -> !((Account) o).getAccount().equals(U1)));
        menu(main, R.id.more_window_local);
        ListView locks = next(MyLockActivity.class).findViewById(R.id.lock_view);
        // Swipe buttons 0 and 2 on my locks are refused for U1 with the same toast.
        for (int index : new int[]{0, 2}) {
            ShadowToast.reset();
            swipe(locks, 0, index);
            assertEquals(app.getString(R.string.not_quanxian_update), toast());
        }
    }

    @Test
    public void fingerprintsAddOnceListAndDelete() throws Exception {
        account(ADMIN, "pass123", A);
        MainActivity main = start(ADMIN, A);
        menu(main, R.id.more_window_external);
        FingerActivity finger = next(FingerActivity.class);
        ListView list = finger.findViewById(R.id.listView);
        // Adding writes FF54:56 and shows a dialog whose OK button reads exit; the dialog closes
        // once finger 01 is listed.
        click(finger, R.id.tv_add);
        assertTrue(lock.getWrites().contains("FF54:56"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit), text(dialog.getWindow().getDecorView(), R.id.dialog_ok));
        waitFor("finger listed", () -> list.getAdapter().getCount() == 1 && shadowOf(dialog).hasBeenDismissed());
        assertEquals("01", text(row(list, 0), R.id.finger_number));
        // A second add is refused with already_have and sends no second FF54:56.
        click(finger, R.id.tv_add);
        assertEquals(app.getString(R.string.already_have), toast());
        assertEquals(1, lock.getWrites().stream().filter("FF54:56"::equals).count());
        // Deleting finger 01 writes FF54:57 followed by FF5B:01, which carries the finger number.
        swipe(list, 0, 0);
        int n = lock.getWrites().size();
        assertEquals(Arrays.asList("FF54:57", "FF5B:01"), lock.getWrites().subList(n - 2, n));
        waitFor("finger removed", () -> list.getAdapter().getCount() == 0);
    }
}
