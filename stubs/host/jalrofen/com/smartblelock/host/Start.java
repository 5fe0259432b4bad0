package jalrofen.com.smartblelock.host;

// Stand-in for the Android device that runs the app: the app's start. It starts the server
// stand-in, runs the app under Robolectric with the lock stand-in registered, launches the
// launcher screen, prints what it shows and writes a PNG of it.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jalrofen.com.smartblelock.lock.FakeLock;
import jalrofen.com.smartblelock.page.account.AccountActivity;
import jalrofen.com.smartblelock.server.LockServer;
import jalrofen.com.smartblelock.service.BaseService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        LockServer server = LockServer.start(0);
        System.setProperty("smartblelock.server", server.baseUrl());
        System.out.println("server stand-in: " + server.baseUrl());
        Result result = new JUnitCore().run(Start.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        FakeLock.register(RuntimeEnvironment.getApplication(), new FakeLock("SmartLock", "A4:C1:38:00:00:01"));
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).create();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Unlike a device, Robolectric only records a started service and does not run it, so the
        // BaseService that the launcher screen started is built and sent one start command here.
        // Any other service is left unstarted.
        if (service != null && service.getComponent().getClassName().equals(BaseService.class.getName())) {
            Robolectric.buildService(BaseService.class, service).create().startCommand(0, 1);
        }
        Activity screen = controller.start().postCreate(null).resume().visible().get();
        // Work posted to the main looper, such as the lock's callbacks, runs under Robolectric
        // only when the looper is advanced, so one second of fake time is run before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: " + png);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "button" : "text";
            System.out.println("  " + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
