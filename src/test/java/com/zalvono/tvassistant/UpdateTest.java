package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.AutoAlertDialog;
import com.zalvono.tvassistant.soft.update.SoftUpdateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class UpdateTest {
    /**
     * Always writes to the same path, so each call replaces the previous release; mkdirs is
     * harmless when the folder already exists.
     */
    private static File release(byte[] bytes) throws Exception {
        File file = new File("target/release/TVAssistant-next.apk");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * The flags go unchanged to the script's command line; force is passed as the text "0" or "1".
     */
    private static VendorServer serverHolding(String version, int force, byte[] bytes) throws Exception {
        return VendorServer.start("--release-version", version, "--release-desc", "Faster cleaning",
                "--release-force", String.valueOf(force), "--release-file", release(bytes).getPath());
    }

    /** Opens home and lets the one-second delay before the update check pass. */
    private static MainActivity openHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling 1100 ms of looper time covers the delay with 100 ms to spare.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return home;
    }

    private static AutoAlertDialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null unless the newest dialog is an AutoAlertDialog that is still showing, so a
        // dismissed offer counts as no dialog while the tests poll.
        return d instanceof AutoAlertDialog && d.isShowing() ? (AutoAlertDialog) d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        // The fixed seed 7 makes the 153600 bytes the same on every run.
        byte[] bytes = new byte[150 * 1024];
        new Random(7).nextBytes(bytes);
        try (VendorServer server = serverHolding("1.0.1", 0, bytes)) {
            MainActivity home = openHome();
            // The check runs off the main thread and over the network, so the test polls for up to
            // 20 s instead of asserting at once.
            waitFor(() -> updateDialog() != null, 20000);
            AutoAlertDialog offer = updateDialog();
            assertEquals("Version: 1.0.1", text(offer, R.id.alert_version));
            assertEquals("What is new: Faster cleaning", text(offer, R.id.alert_desc));

            // Confirming closes the offer at once; the download goes on afterwards.
            offer.findViewById(R.id.date_packer_set).performClick();
            assertFalse(offer.isShowing());
            Application app = RuntimeEnvironment.getApplication();
            // The install activity appears only once the download has finished, so this is polled
            // too.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            // The expected name is "TVAssistant_", the offered version, then ".apk", in the app's
            // private files folder.
            assertEquals(home.getFileStreamPath("TVAssistant_1.0.1.apk"), apk);
            // Byte-for-byte equality shows that nothing was cut off or altered.
            assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void releaseOfTheSameVersionShowsNothing() throws Exception {
        try (VendorServer server = serverHolding("1.0.0", 0, new byte[10])) {
            openHome();
            // The condition only turns true after three seconds, so this is a plain wait that
            // gives the check time to answer before the absence is asserted.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
            waitFor(() -> System.nanoTime() > end, 10000);
            assertNull(updateDialog());
        }
    }

    @Test
    public void refusedForcedReleaseClosesHome() throws Exception {
        try (VendorServer server = serverHolding("2.0", 1, new byte[10])) {
            MainActivity home = openHome();
            waitFor(() -> updateDialog() != null, 20000);
            AutoAlertDialog offer = updateDialog();
            assertEquals("This update is required", text(offer, R.id.alert_title));
            // After cancel is clicked, idling the looper runs whatever the click posted, so the
            // activity's finish can be observed.
            offer.findViewById(R.id.date_packer_cancel).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(home.isFinishing());
        }
    }

    @Test
    public void downloadWithoutALengthIsStillWhole() throws Exception {
        byte[] bytes = new byte[20 * 1024];
        new Random(3).nextBytes(bytes);
        // Port 0 lets the system pick a free port, so this test does not touch port 80.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/next.apk", exchange -> {
            // With no length, the download cannot tell in advance how many bytes to expect; the
            // test still requires the whole body on disk.
            exchange.sendResponseHeaders(200, 0); // chunked, no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/next.apk";
            // The test expects 1 from a completed download, and the file name takes the version
            // passed here: TVAssistant_9.9.apk.
            assertEquals(1, new SoftUpdateProvider(app, null).downApk(app, url, "9.9"));
            assertArrayEquals(bytes, Files.readAllBytes(app.getFileStreamPath("TVAssistant_9.9.apk").toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** The provider turns these answers of the check into no release. */
    @Test
    public void answersWithoutAReleaseGiveNone() throws Exception {
        // Seven cases, among them an empty body, cut-off JSON and empty or "null" client fields.
        String[] answers = {"{\"ret\":\"0002\"}", "{\"ret\":\"0001\",\"newClient\":\"null\"}",
                "{\"ret\":\"0001\",\"newClient\":\"\"}", "{\"ret\":\"0009\"}", "",
                "{\"ret\":", "{\"ret\":\"0001\"}"};
        for (String answer : answers) {
            // A new server is bound to port 80 for each answer and stopped in finally, so the next
            // iteration can bind the port again.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", exchange -> {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                // For the empty answer, -1 sends no body at all, since 0 would mean a chunked
                // body.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            try {
                // The answer is the failure message, so a failing case names itself.
                assertNull(answer, SoftUpdateProvider.checkVersion(RuntimeEnvironment.getApplication()));
            } finally {
                server.stop(0);
            }
        }
    }
}
