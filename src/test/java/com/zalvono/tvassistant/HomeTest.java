/*
 * Robolectric tests of the home screen, MainActivity. They cover its four tool tiles with figures
 * read from SharedPreferences and the package list, the Wi-Fi signal icon, the exit dialog, and
 * the background services and broadcasts. They also cover DateUtil's clean time bands. startHome
 * builds and resumes the activity, then runs posted main-thread work so the views are filled
 * before any assertion. Figures are seeded before start, and one test changes them between a stop
 * and a resume to show they are read again.
 */
package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.installApp;
import static com.zalvono.tvassistant.TestSupport.pressTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.app.ui.TvUninstallActivity;
import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.network.ui.NetWorkActivity;
import com.zalvono.tvassistant.storage.ui.TvStorageManageActivity;
import com.zalvono.tvassistant.utils.DateUtil;
import com.zalvono.tvassistant.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class HomeTest {
    /**
     * One day in milliseconds, matching DateUtil's DAY.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private ActivityController<MainActivity> startHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Run what setup posted to the main looper before the caller inspects the views.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTilesWithStoredFiguresAndSignal() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstence(app);
        // 3 MiB is stored and shown as 3.00MB. A time three days back gives 3 * DAY / DAY = 3,
        // which is under 7, so "3 days ago".
        sph.setStringValue("clean_garbage_size", String.valueOf(3 * 1024 * 1024));
        sph.setStringValue("clean_garbage_time", String.valueOf(System.currentTimeMillis() - 3 * DAY));
        installApp("com.example.one", "One", false, 1000, 10);
        installApp("com.example.two", "Two", false, 2000, 20);
        // The app created with true, named System, is left out of the uninstall count, so two of
        // the three are counted.
        installApp("com.example.system", "System", true, 3000, 30);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setRssi(-40);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        MainActivity home = startHome().get();

        HorizontalGridView grid = home.findViewById(R.id.gv_tools_box);
        assertEquals(4, TestSupport.tiles(grid).size());
        String all = TestSupport.texts(grid);
        assertTrue(all, all.contains("System clean") && all.contains("Uninstall apps")
                && all.contains("Network check") && all.contains("Files"));
        assertEquals("3.00MB", text(grid, R.id.tv_clean_space));
        assertEquals("Last clean: 3 days ago", text(grid, R.id.tv_clean_time));
        assertEquals("Apps that may be uninstalled: 2", text(grid, R.id.tv_app_may_uninstall));
        for (View tile : TestSupport.tiles(grid)) {
            assertNotNull(((ImageView) tile.findViewById(R.id.iv_ico)).getDrawable());
        }
        ImageView signal = home.findViewById(R.id.iv_wifi_signal);
        assertEquals(View.VISIBLE, signal.getVisibility());
        // RSSI -40 maps to the wifi_signal_4 drawable, checked by the resource id the drawable was
        // created from.
        assertEquals(R.drawable.wifi_signal_4, shadowOf(signal.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signalPollingEndsWithHome() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wm).setConnectionInfo(wifi);
        ActivityController<MainActivity> controller = startHome();
        ImageView signal = controller.get().findViewById(R.id.iv_wifi_signal);
        assertEquals(View.VISIBLE, signal.getVisibility());
        // After the activity is destroyed, the connection is removed and three seconds pass. The
        // icon staying visible shows that no poll ran after home ended.
        controller.pause().stop().destroy();
        shadowOf(wm).setConnectionInfo(null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, signal.getVisibility());
    }

    @Test
    public void homeWithoutWifiAndNoCleanShowsDefaults() {
        MainActivity home = startHome().get();
        HorizontalGridView grid = home.findViewById(R.id.gv_tools_box);
        // Nothing stored and no connection info give the defaults: 0B, not cleaned, and a hidden
        // signal icon.
        assertEquals("0B", text(grid, R.id.tv_clean_space));
        assertEquals("Last clean: not cleaned", text(grid, R.id.tv_clean_time));
        assertEquals(View.GONE, home.findViewById(R.id.iv_wifi_signal).getVisibility());
    }

    @Test
    public void eachTileOpensItsToolAndFiguresAreReadAgainOnReturn() {
        ActivityController<MainActivity> controller = startHome();
        MainActivity home = controller.get();
        HorizontalGridView grid = home.findViewById(R.id.gv_tools_box);
        Class<?>[] tools = {CleanTVActivity.class, TvUninstallActivity.class, NetWorkActivity.class,
                TvStorageManageActivity.class};
        for (int i = 0; i < tools.length; i++) {
            // Tiles in grid order open cleaning, uninstall, network check and storage. Each press
            // leaves one started intent to read back.
            pressTile(grid, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
        }

        // Change the stored figures and add an app while home is still alive.
        SharedPreferencesHelper.getInstence(home).setStringValue("clean_garbage_size", "2048");
        SharedPreferencesHelper.getInstence(home).setStringValue("clean_garbage_time",
                String.valueOf(System.currentTimeMillis()));
        installApp("com.example.new", "New", false, 1, 1);
        // A full stop and restart cycle triggers the re-read, so the new values show without
        // rebuilding the activity.
        controller.pause().stop().restart().start().resume();

        assertEquals("2.00KB", text(grid, R.id.tv_clean_space));
        assertEquals("Last clean: just now", text(grid, R.id.tv_clean_time));
        // Only the app installed in this test is present, so the count is 1.
        assertEquals("Apps that may be uninstalled: 1", text(grid, R.id.tv_app_may_uninstall));
    }

    @Test
    public void backAsksBeforeExitAndCancelCloses() {
        MainActivity home = startHome().get();
        // BACK opens an exit dialog rather than finishing.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertNotNull(dialog.findViewById(R.id.btn_exit));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void servicesRunAndMountedMediaLeadsToTheStorageList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startHome();
        // Starting home also starts AssistantService.
        assertEquals(AssistantService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AssistantService service = Robolectric.buildService(AssistantService.class).create().get();
        assertNotNull(service.onBind(new Intent(app, AssistantService.class)));
        // With the service created, a media mount broadcast for /mnt/usb is expected to show a
        // notice dialog whose confirm button opens the storage list.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File("/mnt/usb"))));
        ShadowLooper.idleMainLooper();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_sure).performClick();
        assertFalse(notice.isShowing());
        assertEquals(TvStorageManageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Empty the queue of started services so that the next check sees only the start caused by
        // the boot broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
            // drain what the start asked for
        }
        // A boot completed broadcast starts AssistantService again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(AssistantService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AssistantRemoteService remote = Robolectric.buildService(AssistantRemoteService.class).create().get();
        // Wrap the remote service's binder through the AIDL stub; the call only has to return
        // without throwing.
        AIDLService aidl = AIDLService.Stub.asInterface(remote.onBind(new Intent()));
        aidl.getTVAssistant();
    }

    @Test
    public void cleanTimeInWordsAcrossItsBands() {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The default zone is changed below and restored in finally, so later tests keep their own
        // zone.
        TimeZone saved = TimeZone.getDefault();
        // a zone in which it is noon now, so that three hours ago is still today
        int offset = (int) (12 * 3600 * 1000 - now % DAY);
        TimeZone.setDefault(new SimpleTimeZone(offset, "noon"));
        try {
            assertEquals("not cleaned", DateUtil.convertCleanTime(app, 0));
            assertEquals("just now", DateUtil.convertCleanTime(app, now - 59 * 60 * 1000));
            // Three hours before noon is 09:00 the same day, so the calendar check gives "today".
            assertEquals("today", DateUtil.convertCleanTime(app, now - 3 * 3600 * 1000));
            // Thirteen hours back is 23:00 the day before, so it is not today. 13 h / DAY floors
            // to 0, which DateUtil raises to 1.
            assertEquals("1 days ago", DateUtil.convertCleanTime(app, now - 13 * 3600 * 1000));
            assertEquals("6 days ago", DateUtil.convertCleanTime(app, now - 6 * DAY));
            // By integer division, 14 / 7 gives 2 weeks, 60 / 30 gives 2 months and 800 / 365
            // gives 2 years.
            assertEquals("2 weeks ago", DateUtil.convertCleanTime(app, now - 14 * DAY));
            assertEquals("2 months ago", DateUtil.convertCleanTime(app, now - 60 * DAY));
            assertEquals("2 years ago", DateUtil.convertCleanTime(app, now - 800 * DAY));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
