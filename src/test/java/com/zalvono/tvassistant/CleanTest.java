/*
 * Robolectric tests of the clean screen and of the figures it leaves for the home screen. device()
 * builds a fake device before each test: package caches, APK files and a leftover data folder on
 * external storage, a cached background process and memory figures. The first test lets
 * CleanTVActivity run its garbage, cache and memory parts to the end, then checks which files
 * went, what was stored on leaving and what home shows. The second keeps the shared thread pool
 * busy so that BACK arrives mid-run, and the third checks size formatting at each unit edge.
 */
package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.installApp;
import static com.zalvono.tvassistant.TestSupport.makeApk;
import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.cleantv.model.CleanUtils;
import com.zalvono.tvassistant.cleantv.ui.CleanAnimateView;
import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.waterwaveprogress.WaterWaveProgress;
import com.zalvono.tvassistant.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class CleanTest {
    private Application app;
    private File garbage4;
    private File garbage5;
    private File kept6;
    private File residue;
    private File playerData;
    private long cacheTotal;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Empty the stored clean size and time so that each test starts with no earlier result.
        SharedPreferencesHelper.getInstence(app).setStringValue("clean_garbage_size", "");
        SharedPreferencesHelper.getInstence(app).setStringValue("clean_garbage_time", "");
        PackageManager pm = app.getPackageManager();
        PackageStats own = new PackageStats(app.getPackageName());
        // The app's own cache is part of cacheTotal, so the cache part counts this package too.
        own.cacheSize = 3000;
        shadowOf(pm).addPackage(pm.getPackageInfo(app.getPackageName(), 0), own);
        installApp("com.example.player", "Player", false, 1, 40000); // version 5, cache 10000
        // The cache total the cache label is expected to report: 3000 from this app plus the
        // player's 10000, per the comment above.
        cacheTotal = 3000 + 10000;

        File ext = Environment.getExternalStorageDirectory();
        // Three APKs of the installed player: the run is expected to delete the version 4 and 5
        // files and keep version 6.
        garbage4 = makeApk(new File(ext, "Download/player-4.apk"), "com.example.player", 4);
        garbage5 = makeApk(new File(ext, "player-5.apk"), "com.example.player", 5);
        kept6 = makeApk(new File(ext, "Download/new/player-6.apk"), "com.example.player", 6);
        // A data folder for a package that is not installed, which the run is expected to remove.
        residue = new File(ext, "Android/data/com.example.gone");
        new File(residue, "files").mkdirs();
        playerData = new File(ext, "Android/data/com.example.player/files/save.dat");
        playerData.getParentFile().mkdirs();
        playerData.createNewFile();

        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(
                "com.example.player", 1234, new String[] {"com.example.player"});
        // The player runs as a cached process; later the test reads back from the shadow the
        // package whose background processes were killed.
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(bg));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2 GiB total with 1 GiB free gives the memory part figures to work from.
        memory.totalMem = 2L * 1024 * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
    }

    private static boolean full(CleanTVActivity a, int id) {
        WaterWaveProgress p = a.findViewById(id);
        // Requiring a positive max keeps a circle that has not started, at 0 of 0, from counting
        // as full.
        return p.getMaxProgress() > 0 && p.getProgress() == p.getMaxProgress();
    }

    private static boolean finished(CleanTVActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().startsWith("Freed");
    }

    /** The three parts have finished, and their circles are full. */
    private static boolean done(CleanTVActivity a) {
        return finished(a, R.id.tv_garbage_pkg_name) && finished(a, R.id.tv_cache_pkg_name)
                && finished(a, R.id.tv_memory_pkg_name) && full(a, R.id.rpb_garbage)
                && full(a, R.id.rpb_cache) && full(a, R.id.rpb_memory);
    }

    @Test
    public void cleanRunFreesGarbageCachesAndMemoryAndHomeShowsTheTotal() {
        // The stored total covers deleted files and caches only; freed memory is not added. The
        // sizes are read here, before the run deletes the files.
        long expected = garbage4.length() + garbage5.length() + residue.length() + cacheTotal;
        CleanTVActivity clean = Robolectric.buildActivity(CleanTVActivity.class).setup().get();
        // Cleaning finishes off the test's path, so the test polls done with a time limit.
        waitFor(() -> done(clean), 20000);

        assertFalse(garbage4.exists());
        assertFalse(garbage5.exists());
        assertFalse(residue.exists());
        assertTrue(kept6.exists());
        assertTrue(playerData.exists()); // an installed app's own files stay
        CleanAnimateView animate = clean.findViewById(R.id.iv_animate);
        // Feeding 2048 bytes makes the animation view show the formatted figure, 2.00KB by the
        // rules tested below.
        animate.setMemory(2048);
        assertTrue(TestSupport.texts(animate).contains(CleanUtils.getFormatSize(2048)));
        // cacheTotal is 13000 bytes, which falls in the KB range of getFormatSize.
        assertEquals("Freed " + CleanUtils.getFormatSize(cacheTotal),
                ((TextView) clean.findViewById(R.id.tv_cache_pkg_name)).getText().toString());
        // The shadow records the package passed to killBackgroundProcesses, so this confirms that
        // the memory part stopped the player.
        assertEquals("com.example.player", shadowOf((ActivityManager)
                app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        long before = System.currentTimeMillis();
        // After the run has ended, BACK finishes at once with no confirm dialog and saves the
        // total and the time.
        clean.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(clean.isFinishing());
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstence(app);
        assertEquals(String.valueOf(expected), sph.getStringValue("clean_garbage_size"));
        // The stored time must be no earlier than the moment before BACK, so it was written on
        // leaving.
        assertTrue(Long.parseLong(sph.getStringValue("clean_garbage_time")) >= before);

        // A fresh home screen reads the stored figures; less than an hour since the clean gives
        // "just now".
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        HorizontalGridView grid = home.findViewById(R.id.gv_tools_box);
        assertEquals(CleanUtils.getFormatSize(expected),
                ((TextView) grid.findViewById(R.id.tv_clean_space)).getText().toString());
        assertEquals("Last clean: just now",
                ((TextView) grid.findViewById(R.id.tv_clean_time)).getText().toString());
    }

    @Test
    public void backBeforeTheEndAsksAndItsConfirmStillStores() {
        // the clean jobs wait behind these until BACK has been pressed
        ThreadPoolExecutor pool = ((AssistantApplication) app).getFastThreadPool();
        // Released only by the countDown below, after the exit has been confirmed.
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        CleanTVActivity clean = Robolectric.buildActivity(CleanTVActivity.class).setup().get();
        // Pressed while the parts are still held, BACK shows a confirm dialog and leaves the
        // screen open.
        clean.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(clean.isFinishing());
        ask.findViewById(R.id.btn_ok).performClick();
        assertTrue(clean.isFinishing());
        // The time is stored on confirm even though no part has run yet.
        assertFalse(SharedPreferencesHelper.getInstence(app).getStringValue("clean_garbage_time").isEmpty());
        hold.countDown();
        // Once the latch opens, the held tasks return and the clean jobs run to the end with the
        // screen already finishing.
        waitFor(() -> done(clean), 20000);
    }

    @Test
    public void formatSizeAtEachUnitEdge() {
        // Below 1024 the size is whole bytes. From 1024 it is divided into the next unit and shown
        // with two decimals.
        assertEquals("1023B", CleanUtils.getFormatSize(1023));
        assertEquals("1.00KB", CleanUtils.getFormatSize(1024));
        // 1048575 bytes is 1023.999 KB, which stays in KB and rounds to 1024.00.
        assertEquals("1024.00KB", CleanUtils.getFormatSize(1024 * 1024 - 1));
        assertEquals("1.00MB", CleanUtils.getFormatSize(1024 * 1024));
        assertEquals("1.00GB", CleanUtils.getFormatSize(1024L * 1024 * 1024));
        // 2560 MiB divided by 1024 gives 2.5 GB.
        assertEquals("2.50GB", CleanUtils.getFormatSize(2560L * 1024 * 1024));
    }
}
