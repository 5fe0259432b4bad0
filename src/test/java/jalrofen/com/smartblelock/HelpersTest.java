/*
 * Drives four of the app's views and helpers under Robolectric inside one activity: RayMenu's
 * fan-out offsets, BatteryView's fill rectangle, VerfiyCodeButton's countdown, and
 * ImageDisplayWapper's fallback and real image loads. Time is moved forward with idle, which
 * advances the main looper clock so animations and posted ticks run. The real image load is
 * instead polled with AppTestCase.waitFor until a loaded drawable appears.
 */
package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jalrofen.com.smartblelock.util.ImageDisplayWapper;
import jalrofen.com.smartblelock.view.VerfiyCodeButton;
import jalrofen.com.smartblelock.widget.BatteryView;
import jalrofen.com.smartblelock.widget.RayMenu;

/** The public widgets and helpers, each as its comments say. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Advances the main looper by ms milliseconds, running every posted task and animation frame
     * that falls due in that span, so no real waiting is needed.
     */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void widgetsDoWhatTheirCommentsSay() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RayMenu ray = new RayMenu(a);
        a.setContentView(ray);
        // Each addMenu returns the item view tagged with its first argument, so second carries 8.
        TextView first = ray.addMenu(7, "a"), second = ray.addMenu(8, "b");
        // Lets the first layout pass run so the items have a measured height, which the offset
        // arithmetic below needs.
        idle(100);
        assertEquals(8, second.getTag());
        int h = first.getHeight();
        int gap = (int) a.getResources().getDimension(R.dimen.main_menu_gap);
        int bottom = (int) a.getResources().getDimension(R.dimen.main_menu_bottom_height);
        assertTrue(h > 0);
        ray.showMenu();
        idle(1000);
        // The n-th added item moves up by n times (height + gap) plus the bottom margin; with
        // h=40, gap=10 and bottom=20, the first item sits at -70 and the second at -120.
        assertEquals(-(h + gap) - bottom, first.getTranslationY(), 0.01);
        assertEquals(-(h + gap) * 2 - bottom, second.getTranslationY(), 0.01);
        // A second showMenu folds the menu back, returning both items to zero offset.
        ray.showMenu();
        idle(1000);
        assertEquals(0, first.getTranslationY(), 0.01);
        assertEquals(0, second.getTranslationY(), 0.01);

        BatteryView battery = new BatteryView(a);
        battery.setPower(0.1f);
        battery.layout(0, 0, 100, 40);
        final List<RectF> drawn = new ArrayList<>();
        // The canvas records each rounded rectangle instead of painting it, copying the RectF so
        // that a later change to the same object cannot alter what was recorded.
        battery.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add(new RectF(rect));
            }
        });
        // The last rounded rectangle drawn is the fill: it starts at x=10 and spans 75 times the
        // power, so power 0.1 gives a right edge of 17.5.
        RectF fill = drawn.get(drawn.size() - 1);
        assertEquals(10, fill.left, 0.01);
        assertEquals(10 + 75 * 0.1f, fill.right, 0.01);
        // A view that was never laid out has zero size, and drawing it must throw
        // IllegalArgumentException.
        try {
            new BatteryView(a).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            throw new AssertionError("a battery without size must not draw");
        } catch (IllegalArgumentException expected) {
        }

        VerfiyCodeButton code = new VerfiyCodeButton(a);
        // Starting the countdown disables the button at once; after one simulated second the label
        // shows 60 or 59, depending on when the tick lands.
        code.startTiming();
        assertFalse(code.isEnabled());
        idle(1000);
        assertTrue(code.getText().toString(), code.getText().toString().matches("等待(60|59)s"));
        // Rewinding the private startTime by 61 s makes the next tick find the countdown over, so
        // the button shows its final label and is enabled again.
        Field start = VerfiyCodeButton.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.set(code, System.currentTimeMillis() - 61000);
        idle(1000);
        assertEquals("重新发送", code.getText().toString());
        assertTrue(code.isEnabled());

        ImageView image = new ImageView(a);
        // A file URI with no file behind it leaves the view showing R.drawable.icon_default.
        ImageDisplayWapper.display(image, Uri.parse("file:///nothing.png"));
        idle(100);
        assertEquals(R.drawable.icon_default, shadowOf(image.getDrawable()).getCreatedFromResId());

        // A real 4x4 PNG is written to a temporary directory and the view is given a size first;
        // success is any drawable not created from icon_default, polled with waitFor because the
        // load finishes on its own schedule.
        File png = new File(Files.createTempDirectory("image").toFile(), "real.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageView loaded = new ImageView(a);
        loaded.layout(0, 0, 8, 8);
        ImageDisplayWapper.display(loaded, Uri.fromFile(png));
        AppTestCase.waitFor("image shown", () -> loaded.getDrawable() != null
                && shadowOf(loaded.getDrawable()).getCreatedFromResId() != R.drawable.icon_default);
    }
}
