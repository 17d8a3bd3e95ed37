package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.pub.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ControlsTest {
    /** A screen of the app's kind that runs one task behind the progress dialog. */
    public static class TaskActivity extends BaseActivity {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        volatile boolean onUiThread;

        void runTask() {
            doProgress("Title", "Working", () -> 6 * 7, value -> {
                onUiThread = Looper.myLooper() == Looper.getMainLooper();
                result.set(value);
            }, null);
        }
    }

    @Test
    public void imageCacheLoadsOnceAndAnswersAgainFromTheCache() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/img_app.png"));
        AtomicInteger requests = new AtomicInteger();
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
            assertNull(AssistantApplication.gImageCache.getBitmap(url, first));
            waitFor(() -> first.getDrawable() != null, 10000);
            Bitmap loaded = ((BitmapDrawable) first.getDrawable()).getBitmap();
            assertEquals(96, loaded.getWidth());

            ImageView second = new ImageView(RuntimeEnvironment.getApplication());
            assertSame(loaded, AssistantApplication.gImageCache.getBitmap(url, second));
            assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void doProgressHandsTheResultToTheUiThread() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        activity.runTask();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> activity.result.get() != null, 10000);
        assertEquals(42, activity.result.get());
        assertTrue(activity.onUiThread);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clockShowsTimeAndTodaysWeekday() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView clock = home.findViewById(R.id.dl_current_time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        String weekday = home.getResources().getStringArray(R.array.week_arrs)[now.get(Calendar.DAY_OF_WEEK) - 1];
        String text = clock.getText().toString();
        assertNotNull(text);
        assertTrue(text, text.matches("\\d\\d:\\d\\d  " + weekday));
        assertEquals(7, home.getResources().getStringArray(R.array.week_arrs).length);
        assertEquals(12, home.getResources().getStringArray(R.array.month_arrs).length);
    }
}
