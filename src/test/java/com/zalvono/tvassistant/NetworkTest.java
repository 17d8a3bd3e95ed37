/*
 * Robolectric tests of the network check, the speed test and its result screen, plus the speed
 * helpers in NetworkUtils. network() sets Wi-Fi and mobile to one state through the
 * ConnectivityManager shadow before a screen is built. The speed tests run against VendorServer,
 * which try-with-resources closes at the end. Without that server, the speed test is expected to
 * fail with an error dialog. Other tests read private animation state through ReflectionUtils and
 * check the band edges of getVideoTypeWithSpeed.
 */
package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.SpeedProgressBar;
import com.zalvono.tvassistant.network.model.NetworkUtils;
import com.zalvono.tvassistant.network.ui.NetWorkActivity;
import com.zalvono.tvassistant.network.ui.SpeedInstrument;
import com.zalvono.tvassistant.network.ui.SpeedTestActivity;
import com.zalvono.tvassistant.network.ui.SpeedTestFinishActivity;
import com.zalvono.tvassistant.utils.Network;
import com.zalvono.tvassistant.utils.ReflectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class NetworkTest {
    private static void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTED pairs with the detailed CONNECTED state; every other state is reported as
        // DISCONNECTED in detail.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both types get the same info, so the check sees them connected or disconnected
            // together.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
        }
    }

    private static int resultImage(NetWorkActivity check) {
        ImageView result = check.findViewById(R.id.iv_animate);
        // The result image is identified by the drawable resource it was created from.
        return shadowOf(result.getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void connectedNetworkChecksOkAndSpeedTestShowsItsAverage() throws Exception {
        network(NetworkInfo.State.CONNECTED);
        try (VendorServer server = VendorServer.start()) {
            NetWorkActivity check = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
            View speedButton = check.findViewById(R.id.btn_check_speed);
            // The check runs asynchronously, and the speed button appearing marks its success.
            waitFor(() -> shown(speedButton), 20000);
            assertTrue(shown(check.findViewById(R.id.iv_tw_con)));
            assertTrue(shown(check.findViewById(R.id.iv_wi_con)));
            // On success the return button stays hidden; it belongs to the failure path.
            assertEquals(View.GONE, check.findViewById(R.id.btn_return).getVisibility());
            waitFor(() -> resultImage(check) == R.drawable.network_link_success, 5000);

            speedButton.performClick();
            Intent toTest = shadowOf(check).getNextStartedActivity();
            assertEquals(SpeedTestActivity.class.getName(), toTest.getComponent().getClassName());
            // Robolectric only records the started intent, so the test builds the speed test
            // screen from it.
            SpeedTestActivity test = Robolectric.buildActivity(SpeedTestActivity.class, toTest).setup().get();
            SpeedProgressBar bar = test.findViewById(R.id.pb_speed);
            // Progress above 0 shows that sampling has begun; the bar's maximum is 20.
            waitFor(() -> bar.getProgress() > 0, 10000);
            assertEquals(20, bar.getMax());
            // The test screen finishes itself when done, after starting the result screen with the
            // average.
            waitFor(test::isFinishing, 60000);
            Intent toResult = shadowOf(test).getNextStartedActivity();
            assertEquals(SpeedTestFinishActivity.class.getName(), toResult.getComponent().getClassName());
            // A default of -1 makes a missing extra fail the check below, and the average must
            // also be finite.
            float average = toResult.getFloatExtra("speed_value", -1);
            assertTrue("average " + average, average > 0 && !Float.isInfinite(average));

            SpeedTestFinishActivity finish =
                    Robolectric.buildActivity(SpeedTestFinishActivity.class, toResult).setup().get();
            // The average is shown with two decimals and MB/S, so 1.5 becomes "1.50MB/S".
            assertEquals(new DecimalFormat("0.00").format(average) + "MB/S",
                    ((TextView) finish.findViewById(R.id.tv_speed_value)).getText().toString());
            assertEquals(NetworkUtils.getVideoTypeWithSpeed(finish, average),
                    ((TextView) finish.findViewById(R.id.tv_video_type)).getText().toString());
            // Again starts a new speed test.
            finish.findViewById(R.id.btn_again).performClick();
            assertEquals(SpeedTestActivity.class.getName(),
                    shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void disconnectedNetworkFailsAtTheRouter() {
        // With both networks down, the check is expected to show the disconnected icons and the
        // error hint. It offers only the return button, which closes the screen.
        network(NetworkInfo.State.DISCONNECTED);
        NetWorkActivity check = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        View returnButton = check.findViewById(R.id.btn_return);
        waitFor(() -> shown(returnButton), 20000);
        assertTrue(shown(check.findViewById(R.id.iv_tw_dis)));
        assertTrue(shown(check.findViewById(R.id.iv_wi_dis)));
        assertEquals(View.GONE, check.findViewById(R.id.btn_check_speed).getVisibility());
        assertEquals(check.getString(R.string.str_check_error_hint),
                ((TextView) check.findViewById(R.id.tv_connect_status_hint)).getText().toString());
        waitFor(() -> resultImage(check) == R.drawable.network_link_fail, 5000);
        returnButton.performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    public void unreachableVendorServerShowsTheErrorDialog() {
        // No VendorServer runs here, so the connection fails and an error dialog with the server
        // error text appears.
        SpeedTestActivity test = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(test.getString(R.string.str_connect_speed_test_server_error),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void leavingBeforeTheServerFailsShowsNoDialog() throws Exception {
        // a server that takes the connection, keeps silent for a second and then goes away
        ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            // Accept one connection, hold it for a second, then close both sockets on leaving the
            // block.
            try (ServerSocket s = silent; Socket c = s.accept()) {
                Thread.sleep(1000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        SpeedTestActivity test = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // The screen is finished before the silent server lets go.
        test.finish();
        server.join();
        // join returns once the server has closed. Two more seconds then pass for any late failure
        // to arrive, and no dialog may appear.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
        waitFor(() -> System.nanoTime() > end, 10000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void samplesReadWithinOneMillisecondGiveAFiniteSpeed() throws Exception {
        try (VendorServer server = VendorServer.start("--rate", "100000000")) {
            // the box's clock stands still here, so every sample ends in the millisecond it began
            float average = NetworkUtils.beginSpeedTest(new Handler(Looper.getMainLooper()));
            assertTrue("average " + average, average > 0 && !Float.isInfinite(average));
        }
    }

    @Test
    public void needleTurnsExactlyToTheSpeedsAngle() throws Exception {
        SpeedInstrument needle = new SpeedInstrument(RuntimeEnvironment.getApplication());
        needle.setSpeed(0.25f); // 225 + 0.25 * 180 degrees
        // Real time passes so the turn can end before mRotateTemp is read.
        Thread.sleep(1500);
        assertEquals(270f, (Float) ReflectionUtils.getFieldValue(needle, "mRotateTemp"), 0.01f);
    }

    @Test
    public void boxWithoutEthernetIsNotConnectedByIt() {
        // With no ethernet set up on the test device, isethernetConnected is expected to report
        // false.
        assertFalse(new Network().isethernetConnected(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void videoTypeAtItsBandEdges() {
        Context c = RuntimeEnvironment.getApplication();
        // Each band includes its upper edge: 4.0 is still Full HD and 4.01 is Blu-ray, and the
        // same holds at 2, 1 and 0.5.
        assertEquals("Blu-ray", NetworkUtils.getVideoTypeWithSpeed(c, 4.01f));
        assertEquals("Full HD", NetworkUtils.getVideoTypeWithSpeed(c, 4f));
        assertEquals("Full HD", NetworkUtils.getVideoTypeWithSpeed(c, 2.01f));
        assertEquals("HD", NetworkUtils.getVideoTypeWithSpeed(c, 2f));
        assertEquals("HD", NetworkUtils.getVideoTypeWithSpeed(c, 1.01f));
        assertEquals("High quality", NetworkUtils.getVideoTypeWithSpeed(c, 1f));
        assertEquals("High quality", NetworkUtils.getVideoTypeWithSpeed(c, 0.51f));
        assertEquals("Standard quality", NetworkUtils.getVideoTypeWithSpeed(c, 0.5f));
        // Zero falls in the lowest band, Standard quality.
        assertEquals("Standard quality", NetworkUtils.getVideoTypeWithSpeed(c, 0f));
    }
}
