/*
 * Checks the uninstall screen with three fake packages: two user apps whose update times and sizes
 * run in opposite orders, and one system app that is never listed. An app's size comes from the
 * PackageStats installApp registers, so it shows codeSize plus a quarter of it, and the disk
 * totals come from the ShadowStatFs sizes set before each test. The tests read the screen's static
 * counters nDelChoose and nDelSpace, started intents, tile texts and checkbox states, and drive it
 * with tile presses, buttons, remote keys, package-removed broadcasts and messages sent straight
 * to its handler.
 */
package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.installApp;
import static com.zalvono.tvassistant.TestSupport.pressTile;
import static com.zalvono.tvassistant.TestSupport.remote;
import static com.zalvono.tvassistant.TestSupport.tiles;
import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.app.ui.TvUninstallActivity;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class UninstallTest {
    private static final long OLD_SIZE = 800 * 1024;   // the older app is the larger one
    /**
     * With the added quarter for cache, the old app counts 1000 KiB and the fresh one 250 KiB.
     */
    private static final long NEW_SIZE = 200 * 1024;

    /**
     * With 250 of 1000 blocks free, 750 blocks are used, which the first test reads as 750 * 4096
     * bytes.
     */
    @Before
    public void storage() {
        // 1000 blocks of 4096 bytes, 250 of them free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
    }

    /**
     * Old App has update time 1000 and Fresh App 9000, so newest first puts Fresh App first; the
     * system app is flagged FLAG_SYSTEM and must not appear.
     */
    private void twoUserApps() {
        installApp("com.example.old", "Old App", false, 1000, OLD_SIZE);
        installApp("com.example.fresh", "Fresh App", false, 9000, NEW_SIZE);
        installApp("com.example.system", "System App", true, 5000, 10);
    }

    /**
     * Idles once after setup so work the screen posts while starting reaches the grid before the
     * test reads it.
     */
    private TvUninstallActivity open() {
        TvUninstallActivity a = Robolectric.buildActivity(TvUninstallActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static List<String> names(HorizontalGridView grid) {
        List<String> names = new ArrayList<String>();
        for (View tile : tiles(grid)) {
            names.add(((TextView) tile.findViewById(R.id.tx_item_appname)).getText().toString());
        }
        return names;
    }

    private static String sizeOf(View tile) {
        return ((TextView) tile.findViewById(R.id.tx_item_appsize)).getText().toString();
    }

    private static Button button(TvUninstallActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Apps are listed newest first, a press on a tile asks the system to uninstall that app, and
     * the size button reorders the list.
     */
    @Test
    public void listsUserAppsNewestFirstAndClickUninstallsOne() {
        twoUserApps();
        TvUninstallActivity a = open();
        HorizontalGridView grid = a.findViewById(R.id.gv_tools_box);
        assertEquals(List.of("Fresh App", "Old App"), names(grid));
        // Sizes arrive after the list appears, so the test waits until both tiles show one.
        waitFor(() -> !sizeOf(tiles(grid).get(0)).isEmpty() && !sizeOf(tiles(grid).get(1)).isEmpty(), 5000);
        // 200 KiB of code plus 50 KiB of cache.
        assertEquals(Formatter.formatFileSize(a, NEW_SIZE + NEW_SIZE / 4), sizeOf(tiles(grid).get(0)));
        assertEquals(Formatter.formatFileSize(a, 750 * 4096), ((TextView) a.findViewById(R.id.tx_Total_StorageUsed)).getText());
        assertEquals(Formatter.formatFileSize(a, 250 * 4096), ((TextView) a.findViewById(R.id.tx_Total_RemainingSpace)).getText());

        // Outside batch mode, a press on the Old App tile starts a delete intent for its package.
        pressTile(grid, 1);
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.old"), delete.getData());

        // This button orders by size, larger first: Old App at 1000 KiB before Fresh App at 250
        // KiB.
        button(a, R.id.tx_uninstall_forsize).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Old App", "Fresh App"), names(grid));
    }

    /**
     * In batch mode each press ticks or unticks a tile, the counters and the select-all label
     * follow, and start asks to uninstall every ticked app.
     */
    @Test
    public void batchModeTicksSelectsAllAndUninstallsEachTicked() {
        twoUserApps();
        TvUninstallActivity a = open();
        HorizontalGridView grid = a.findViewById(R.id.gv_tools_box);
        waitFor(() -> !sizeOf(tiles(grid).get(1)).isEmpty(), 5000);
        Button selectAll = button(a, R.id.tx_uninstall_selectall);
        Button start = button(a, R.id.tx_uninstall_start);

        // by remote: focus starts on the first button; the batch button is two to the right
        remote(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The second RIGHT reaches the batch button, and CENTER turns batch mode on, which shows
        // the select-all button.
        remote(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        remote(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        remote(a, KeyEvent.KEYCODE_DPAD_DOWN); // the tile under the button
        remote(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(((CheckBox) tiles(grid).get(1).findViewById(R.id.cb_del)).isChecked());
        assertEquals(1, TvUninstallActivity.nDelChoose);
        // nDelSpace is in KiB: (800 + 200) KiB for Old App gives 1000.
        assertEquals((OLD_SIZE + OLD_SIZE / 4) / 1024, TvUninstallActivity.nDelSpace);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Select all", selectAll.getText());
        // LEFT moves to the Fresh App tile; ticking it too leaves every tile ticked, so the label
        // turns to Unselect all.
        remote(a, KeyEvent.KEYCODE_DPAD_LEFT);
        remote(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, TvUninstallActivity.nDelChoose);
        assertEquals("Unselect all", selectAll.getText());
        // Unticking Fresh App leaves only Old App counted, and the label returns to Select all.
        remote(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, TvUninstallActivity.nDelChoose);
        assertEquals((OLD_SIZE + OLD_SIZE / 4) / 1024, TvUninstallActivity.nDelSpace);
        assertEquals("Select all", selectAll.getText());
        // Unticking Old App leaves nothing chosen, so both counters fall to zero and the start
        // button hides.
        remote(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        remote(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, TvUninstallActivity.nDelChoose);
        assertEquals(0, TvUninstallActivity.nDelSpace);
        assertEquals(View.GONE, start.getVisibility());

        selectAll.performClick();
        assertEquals(2, TvUninstallActivity.nDelChoose);
        assertEquals("Unselect all", selectAll.getText());
        // Start sends one ACTION_DELETE per ticked app; every started intent is drained and then
        // sorted, since their order is not checked.
        start.performClick();
        List<String> deleted = new ArrayList<String>();
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_DELETE, next.getAction());
            deleted.add(next.getData().getSchemeSpecificPart());
        }
        deleted.sort(null);
        assertEquals(List.of("com.example.fresh", "com.example.old"), deleted);
    }

    /**
     * Two package-removed broadcasts sent back to back must both take their apps off the list.
     */
    @Test
    public void removedPackagesLeaveTheListEvenWithinOneSecond() {
        twoUserApps();
        installApp("com.example.third", "Third App", false, 5000, NEW_SIZE);
        TvUninstallActivity a = open();
        HorizontalGridView grid = a.findViewById(R.id.gv_tools_box);
        for (String pkg : new String[] {"com.example.fresh", "com.example.third"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        }
        waitFor(() -> tiles(grid).size() == 1, 5000);
        assertEquals(List.of("Old App"), names(grid));
    }

    /**
     * A size answer that comes after the list has changed must stay with the app it was asked for.
     */
    @Test
    public void sizeAnsweredAfterARemovalStaysWithItsApp() throws Exception {
        twoUserApps();
        TvUninstallActivity a = open();
        HorizontalGridView grid = a.findViewById(R.id.gv_tools_box);
        waitFor(() -> !sizeOf(tiles(grid).get(1)).isEmpty(), 5000);
        a.getPkgSize(a, 0, false, null); // the box answers for the first app later, on the looper
        // Message 1001 with Fresh App's package name removes it, so Old App moves to index 0
        // before the pending answer for index 0 arrives; that answer must not overwrite Old App's
        // size.
        a.handler.handleMessage(Message.obtain(a.handler, 1001, "com.example.fresh"));
        waitFor(() -> tiles(grid).size() == 1, 5000);
        button(a, R.id.tx_uninstall_forsize).performClick(); // the tile is built again from the size kept
        ShadowLooper.idleMainLooper();
        // Old App still shows 800 KiB of code plus 200 KiB of cache.
        assertEquals(Formatter.formatFileSize(a, OLD_SIZE + OLD_SIZE / 4), sizeOf(tiles(grid).get(0)));
    }

    /**
     * With only a system app installed there is nothing to list: the hint shows, the grid is
     * hidden and no uninstall starts.
     */
    @Test
    public void withoutUserAppsTheHintShows() {
        installApp("com.example.system", "System App", true, 5000, 10);
        TvUninstallActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_app_hint).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.gv_tools_box).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
