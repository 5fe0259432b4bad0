package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.server.LockServer;
import jalrofen.com.smartblelock.service.BaseService;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

/** Runs the app under Robolectric against the server stand-in, started once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final LockServer server = LockServer.start(0);

    static {
        System.setProperty("smartblelock.server", server.baseUrl());
    }

    private static HttpServer failing;
    /** Requests that the failing server has answered. */
    protected static final AtomicInteger failed = new AtomicInteger();

    protected Application app;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Map<Field, Object> urls = new HashMap<>();

    @Before
    public void resetApp() throws Exception {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, null);
        x.Ext.init(app);
        Globals.toothConnect = null;
        Globals.dlist.clear();
        Globals.accounts.clear();
        Globals.device = null;
        Globals.CMD_TYPE = 0;
        Globals.CON_TYPE = 0;
        MainActivity.OPEN_LOCK = false;
    }

    /** True once no server request is in flight: a late reply must not reach the next test. */
    protected boolean quiet() throws Exception {
        Field queue = StringUrlUtil.class.getDeclaredField("mRequestQueue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        queue.setAccessible(true);
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(null));
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    /** Sends one of StringUrlUtil's requests, until the test ends, to a server that answers HTTP 500. */
    protected void failRequests(String url) throws Exception {
        if (failing == null) {
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            failing.createContext("/", ex -> {
                failed.incrementAndGet();
                ex.sendResponseHeaders(500, 2);
                ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
                ex.close();
            });
            failing.start();
        }
        Field f = StringUrlUtil.class.getField(url);
        urls.put(f, f.get(null));
        f.set(null, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
    }

    @After
    public void closeScreens() throws Exception {
        waitFor("server replies", this::quiet);
        for (Map.Entry<Field, Object> e : urls.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        // Other apps must not reach the app's own receivers: each one for its own actions is not exported.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getPackage().getName().startsWith("jalrofen.com.smartblelock.")
                    && !w.intentFilter.getAction(0).startsWith("android.")) {
                assertTrue(w.broadcastReceiver + " is exported", (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Idles the main looper (advancing its clock) until the condition holds, 15 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Opens a screen; a service that it starts is created at once, as Android would. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        controllers.add(c);
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && service.getComponent().getClassName().equals(BaseService.class.getName())) {
            Robolectric.buildService(BaseService.class, service).create().startCommand(0, 1);
        }
        c.start().postCreate(null).resume().visible();
        return c.get();
    }

    /** Opens the screen that the app asked for last, as Android would. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** A user's tap: xUtils drops a tap within 300 ms of the previous one, so that clock is reset. */
    protected void click(View view) throws Exception {
        Class<?> handler = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler");
        Field last = handler.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the main screen's menu and taps one of its entries. */
    protected void menu(MainActivity main, int entry) throws Exception {
        click(main, R.id.fab);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void saveLogin(String phone, String password) {
        SharedPreferencesUtils.setLoginUserName(app, phone);
        SharedPreferencesUtils.setLoginUserPassword(app, password);
    }

    /** Calls the server stand-in directly, to set up what earlier sessions of a user left there. */
    protected JSONObject call(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A user with an account and, when mac is given, a lock of which it is the admin. */
    protected void account(String phone, String password, String mac) throws Exception {
        call("t_user_app/getIdentify", "phoneNumber", phone, "type", "0");
        call("t_user_app/register", "phoneNumber", phone, "passWord", HexDump.getMD5(password));
        if (mac != null) {
            call("t_device_app/bindingDevice", "phoneNumber", phone, "macAddress", mac, "bLockName", "Lock-" + mac.substring(15),
                    "bLockPwd", "1234", "pwd", "0", "isAdmin", "0", "fingerprint", "");
            call("t_device_app/updateLink", "macAddress", mac, "phoneNumber", phone);
        }
    }

    protected LockDevice lock(String mac) {
        for (LockDevice d : Globals.dlist) {
            if (d.getMacAddress().equalsIgnoreCase(mac)) {
                return d;
            }
        }
        return null;
    }
}
