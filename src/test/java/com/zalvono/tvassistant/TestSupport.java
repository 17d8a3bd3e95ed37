/*
 * Helpers that stand in for the user and the device in Robolectric tests. waitFor runs the main
 * looper in slices while real time passes for the app's threads; pressTile and remote send DPAD
 * keys to a grid or a whole window; tiles and pager read the grid's current page; installApp and
 * makeApk set up packages and APK files. pressTile and tiles both rely on pager finding the grid's
 * ViewPagerExt child, and both see only the page that is shown.
 */
package com.zalvono.tvassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.gridview.horizontal.ViewPagerExt;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the user and the device for the tests. */
public final class TestSupport {
    /**
     * No instances; every member is static.
     */
    private TestSupport() {
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is measured in real time, not on the looper's clock, because the app's
        // threads run on real time.
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        while (true) {
            // Each round first runs 50 ms of main-looper time, so results posted to the main
            // thread reach the views before the condition is checked.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                // The real sleep gives the app's threads time to work; an interrupt fails the test
                // as an AssertionError.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the grid's first direct ViewPagerExt child; a grid without one fails the test.
     */
    public static ViewPagerExt pager(HorizontalGridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof ViewPagerExt) {
                return (ViewPagerExt) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no pager");
    }

    /** Moves the selection to the tile and presses DPAD_CENTER on it. */
    public static void pressTile(HorizontalGridView grid, int position) {
        ViewPagerExt pager = pager(grid);
        // Splits the position into page and slot: with a page size of 6, position 8 is slot 2 on
        // page 1.
        int pageSize = grid.getAdapter().getPageSize();
        pager.setCurrentItem(position / pageSize, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the page out
        pager.setSelected(position % pageSize, true);
        // The keys go straight to the pager and skip the window's focus search that remote
        // exercises; the final idle runs what the press posts, such as starting an activity.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses a key of the remote: down and up go through the activity window's ViewRootImpl, so
     * the framework's own focus search runs, as on the box, whose window on top has focus.
     */
    public static void remote(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Focus is granted once if the window lacks it, as on the box described above, and the
        // idle delivers that change before any key is sent.
        if (!activity.getWindow().getDecorView().hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
            ShadowLooper.idleMainLooper();
        }
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Each event carries the current uptime and the DPAD source, and the looper is idled
            // after down and again after up so each event's handlers run before the next.
            root.dispatchInputEvent(new KeyEvent(now, now, action, keyCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The tile views of the grid's current page. */
    public static List<View> tiles(HorizontalGridView grid) {
        // A null from getPageChildAt marks the end of the page; children of other pages are never
        // read.
        ViewPagerExt pager = pager(grid);
        List<View> tiles = new ArrayList<View>();
        for (int i = 0; ; i++) {
            View v = pager.getPageChildAt(i);
            if (v == null) {
                return tiles;
            }
            tiles.add(v);
        }
    }

    /** Installs an app; a system app when system is true. */
    public static PackageInfo installApp(String pkg, String label, boolean system, long updateTime,
            long codeSize) {
        // versionCode and versionName are fixed; only the package, label, update time, system flag
        // and size differ between calls.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 5;
        pi.versionName = "5.0";
        pi.lastUpdateTime = updateTime;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.name = label;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = codeSize;
        // cacheSize is a quarter of codeSize, so code plus cache is codeSize * 5 / 4: 200 KiB of
        // code gives 250 KiB in all.
        stats.cacheSize = codeSize / 4;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(pi);
        // installPackage makes the package visible to queries, and addPackage also registers its
        // stats for size queries.
        shadowOf(pm).addPackage(pi, stats);
        return pi;
    }

    /** Builds an APK of the package with aapt, from a one-line manifest. */
    public static File makeApk(File apk, String pkg, int versionCode) throws Exception {
        // Each package and version gets its own source folder under target/apk-src, so manifests
        // of different builds do not overwrite one another.
        File dir = new File("target/apk-src/" + pkg + "-" + versionCode);
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter w = new FileWriter(manifest)) {
            w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                    + versionCode + ".0\"><application android:label=\"" + pkg + "\"/></manifest>\n");
        }
        apk.getParentFile().mkdirs();
        // aapt must be on the PATH and framework-res.apk must sit at the given path; -f overwrites
        // an existing APK, and a nonzero exit code fails with IOException.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("aapt failed for " + pkg);
        }
        return apk;
    }

    /** Every TextView text under the view, visible or not. */
    public static String texts(View view) {
        // Walks the tree depth first, parents before children, and ends each text with a newline,
        // hidden views included.
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
