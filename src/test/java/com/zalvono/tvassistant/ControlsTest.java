/*
 * Robolectric tests of shared controls: the global image cache against a local HTTP server,
 * ImageLoader decoding, the custom progress dialog, the auto-scrolling text, BaseActivity's
 * doProgress and the home clock. Private fields such as the cache map and the marquee state are
 * read through ReflectionUtils. TaskActivity is a bare BaseActivity subclass whose two methods
 * start doProgress with a task that succeeds or one that throws.
 */
package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.AutoScrollTextView;
import com.zalvono.tvassistant.component.MyProgressDialog;
import com.zalvono.tvassistant.image.cache.ImageLoader;
import com.zalvono.tvassistant.pub.ui.BaseActivity;
import com.zalvono.tvassistant.utils.ReflectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ControlsTest {
    /** A screen of the app's kind that runs one task behind the progress dialog. */
    public static class TaskActivity extends BaseActivity {
        /**
         * Set from the callbacks and read by the test while it polls, hence AtomicReference and
         * volatile.
         */
        final AtomicReference<Object> result = new AtomicReference<Object>();
        volatile boolean onUiThread;

        void runTask() {
            // The task computes 42. The result callback notes whether it runs on the main looper
            // and stores the value.
            doProgress("Title", "Working", () -> 6 * 7, value -> {
                onUiThread = Looper.myLooper() == Looper.getMainLooper();
                result.set(value);
            }, null);
        }

        void runFailingTask() {
            // The task throws, so the stop callback records its boolean, which the test expects to
            // be false.
            doProgress("Title", "Working", () -> {
                throw new IllegalStateException("no data");
            }, result::set, stopped -> result.set("stopped " + stopped));
        }
    }

    @Test
    public void imageCacheLoadsOnceAndAnswersAgainFromTheCache() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/img_app.png"));
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler counts requests, so a second
        // network fetch would show.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
            ImageView first = new ImageView(RuntimeEnvironment.getApplication());
            // A miss returns null and starts a load that later sets the bitmap on the view.
            assertNull(AssistantApplication.gImageCache.getBitmap(url, first));
            waitFor(() -> first.getDrawable() != null, 10000);
            Bitmap loaded = ((BitmapDrawable) first.getDrawable()).getBitmap();
            // 96 is the width of the bundled img_app.png, so the decoded image is the one served.
            assertEquals(96, loaded.getWidth());

            ImageView second = new ImageView(RuntimeEnvironment.getApplication());
            // A hit returns the same Bitmap object at once and sets it on the view, and the server
            // has still seen only one request.
            assertSame(loaded, AssistantApplication.gImageCache.getBitmap(url, second));
            assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
            assertEquals(1, requests.get());

            RelativeLayout layout = new RelativeLayout(RuntimeEnvironment.getApplication());
            // The no-cache variant for layouts sets the image as the layout background once
            // loaded.
            AssistantApplication.gImageCache.getLayoutBitmapNoCache(url, layout);
            waitFor(() -> layout.getBackground() instanceof BitmapDrawable, 10000);
            assertEquals(96, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());

            // a bitmap pushed out of the cache may still be on screen
            ((LruCache<?, ?>) ReflectionUtils.getFieldValue(AssistantApplication.gImageCache, "mBitmapCache")).evictAll();
            assertFalse(loaded.isRecycled());
        } finally {
            // Stop with no delay so the port is freed at once.
            server.stop(0);
        }
    }

    @Test
    public void imageLoaderDecodesImagesOfAnySize() {
        File png = new File("src/main/res/drawable/instrument_bg.png");
        // The file is over 1024 bytes and is passed to loadImageFromNet as a file: URI string.
        assertTrue(png.length() > 1024);
        assertEquals(300, ImageLoader.loadImageFromNet(png.toURI().toString()).getWidth());
    }

    @Test
    public void progressDialogShowsTextsSetBeforeItIsShown() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        MyProgressDialog dialog = new MyProgressDialog(activity);
        // The title and message set before show must appear in the dialog's own title and message
        // views.
        dialog.setTitle("Downloading");
        dialog.setMessage("Please wait");
        dialog.show();
        assertEquals("Downloading", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("Please wait", ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
    }

    @Test
    public void autoScrollTextScrollsTextMadeLongAfterItsFirstDraw() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        AutoScrollTextView text = new AutoScrollTextView(activity, null);
        text.setText("short");
        // The first draw happens with text that fits, so the later long text tests that the
        // control measures again after a change.
        activity.setContentView(text, new ViewGroup.LayoutParams(400, 60));
        ShadowLooper.idleMainLooper();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888));
        text.draw(canvas);
        text.setText("one\ntwo\nthree\nfour\nfive\nsix\nseven\neight\nnine\nten");
        ShadowLooper.idleMainLooper();
        text.draw(canvas);
        // Advancing the main looper four seconds lets posted marquee steps run; a negative mScroll
        // means the text has moved.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Object marquee = ReflectionUtils.getFieldValue(text, "mMarquee");
        assertTrue((Float) ReflectionUtils.getFieldValue(marquee, "mScroll") < 0);
    }

    @Test
    public void doProgressHandsTheResultToTheUiThread() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        activity.runTask();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> activity.result.get() != null, 10000);
        // 6 * 7 is delivered unchanged on the main thread, and the dialog is gone afterwards.
        assertEquals(42, activity.result.get());
        assertTrue(activity.onUiThread);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clear so that the wait below sees only the failing run's value.
        activity.result.set(null);
        activity.runFailingTask();
        Dialog failing = ShadowDialog.getLatestDialog();
        waitFor(() -> activity.result.get() != null, 10000);
        // The throw reaches the stop callback with false, and the dialog is dismissed as well.
        assertEquals("stopped false", activity.result.get());
        assertFalse(failing.isShowing());
    }

    @Test
    public void clockShowsTimeAndTodaysWeekday() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView clock = home.findViewById(R.id.dl_current_time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes week_arrs from 0.
        String weekday = home.getResources().getStringArray(R.array.week_arrs)[now.get(Calendar.DAY_OF_WEEK) - 1];
        String text = clock.getText().toString();
        assertNotNull(text);
        // The expected form is two digits, a colon, two digits, two spaces and the weekday, such
        // as "09:05" followed by two spaces and the name.
        assertTrue(text, text.matches("\\d\\d:\\d\\d  " + weekday));
        assertEquals(7, home.getResources().getStringArray(R.array.week_arrs).length);
        assertEquals(12, home.getResources().getStringArray(R.array.month_arrs).length);
    }
}
