/*
 * Drives the storage screens under Robolectric against fake removable volumes and a fake data
 * directory, each filled with the same six files by fill. It checks tile texts, counts, sizes,
 * started intents and the static state kept in ManageParam. Volumes are registered with the shadow
 * StorageManager and their sizes with ShadowStatFs, whose 4096-byte blocks the expected sizes
 * multiply. ManageParam fields are static and shared by the activities, so each test sets
 * nExternalStoragePoint or rebuilds the volume list before it opens a file screen. A screen
 * reached by a press is built from the intent the previous screen started, so the hand-off of
 * extras is tested too.
 */
package com.zalvono.tvassistant;

import static com.zalvono.tvassistant.TestSupport.makeApk;
import static com.zalvono.tvassistant.TestSupport.pressTile;
import static com.zalvono.tvassistant.TestSupport.remote;
import static com.zalvono.tvassistant.TestSupport.tiles;
import static com.zalvono.tvassistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.FileSpacesDispBar;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.storage.model.FileInfo;
import com.zalvono.tvassistant.storage.model.FileManageUtil;
import com.zalvono.tvassistant.storage.model.MediaFile;
import com.zalvono.tvassistant.storage.ui.FileManageActivity;
import com.zalvono.tvassistant.storage.ui.TvFileManageActivity;
import com.zalvono.tvassistant.storage.ui.TvStorageManageActivity;
import com.zalvono.tvassistant.storage.ui.tvFileClassActivity;
import com.zalvono.tvassistant.utils.ReflectionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StorageTest {
    /**
     * Set afresh before each test and used for the cache directory, the package manager and size
     * formatting.
     */
    private Context app;
    /**
     * Its shadow holds the volume list that the storage list screen reads and that the tests add
     * to or reset.
     */
    private StorageManager storage;

    /**
     * Registers the data directory as 2000 blocks with 500 free, so with 4096-byte blocks it reads
     * 1500 * 4096 bytes used of 2000 * 4096, the figure the data-directory test expects in its
     * header.
     */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 500, 500);
    }

    /**
     * Writes a file of zero bytes of the given length and creates missing parent folders first, so
     * nested names such as pics/deep/b.png work; an existing file is overwritten.
     */
    private static File write(File dir, String name, int bytes) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** A song, a video, two pictures, an APK and a text file, some in folders. */
    private static File fill(File root) throws Exception {
        // Sizes are picked so category totals differ: the pictures add up to 700 + 300 = 1000
        // bytes and the music to 3000, the values the space bar is checked for.
        write(root, "music/song.mp3", 3000);
        write(root, "movie.MP4", 5000);
        write(root, "pics/a.jpg", 700);
        write(root, "pics/deep/b.png", 300);
        // A real APK built by aapt, so code that parses the archive finds a package in it; unlike
        // the other files, its length is not set here.
        makeApk(new File(root, "apps/tool.apk"), "com.example.tool", 3);
        write(root, "notes.txt", 100);
        return root;
    }

    /**
     * Fills a folder under the cache directory, gives it 1000 blocks with 400 free, and adds it as
     * a mounted removable volume, so the list shows 400 * 4096 over 1000 * 4096. Mounting the same
     * id again rewrites the same files.
     */
    private File mountVolume(String id, String name) throws Exception {
        File dir = fill(new File(app.getCacheDir(), "volumes/" + id));
        ShadowStatFs.registerStats(dir, 1000, 400, 400);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(id, dir, name, UserHandle.SYSTEM,
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        return dir;
    }

    /**
     * Reads one TextView's text from each tile on the grid's current page only, in tile order.
     */
    private static List<String> tileTexts(HorizontalGridView grid, int id) {
        List<String> texts = new ArrayList<String>();
        for (View tile : tiles(grid)) {
            texts.add(((TextView) tile.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The local storage tile comes first and each mounted volume follows. Pressing the local tile
     * stores 110 in nExternalStoragePoint and opens TvFileManageActivity, while a volume tile
     * stores its index among the volumes and opens FileManageActivity.
     */
    @Test
    public void storageListFollowsVolumesAndOpensTheirFileScreens() throws Exception {
        mountVolume("usb1", "USB one");
        ActivityController<TvStorageManageActivity> controller =
                Robolectric.buildActivity(TvStorageManageActivity.class).setup();
        TvStorageManageActivity list = controller.get();
        HorizontalGridView grid = list.findViewById(R.id.gv_tools_box);
        try {
            assertEquals(List.of("Local storage", "USB one"), tileTexts(grid, R.id.tx_name));
            assertEquals(Formatter.formatFileSize(app, 400 * 4096) + "/" + Formatter.formatFileSize(app, 1000 * 4096),
                    tileTexts(grid, R.id.tx_TotalSize).get(1));
            // One removable volume is counted, apart from local storage.
            assertEquals(1, ManageParam.nExternalStoragesize);

            pressTile(grid, 0);
            assertEquals(110, ManageParam.nExternalStoragePoint);
            assertEquals(TvFileManageActivity.class.getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            pressTile(grid, 1);
            assertEquals(0, ManageParam.nExternalStoragePoint);
            assertEquals(FileManageActivity.class.getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());

            // A volume mounted while the list is open must appear without a restart; waitFor idles
            // the looper and sleeps so the app's own work can rebuild the grid.
            mountVolume("usb2", "USB two");
            waitFor(() -> tiles(grid).size() == 3, 10000);
            assertEquals("USB two", tileTexts(grid, R.id.tx_name).get(2));

            pressTile(grid, 2);
            Intent toFiles = shadowOf(list).getNextStartedActivity();
            FileManageActivity files = Robolectric.buildActivity(FileManageActivity.class, toFiles).setup().get();
            // Replacing the volume list with usb1 alone unmounts usb2 while its file screen is
            // open, so that screen must finish and the list must fall back to two tiles.
            shadowOf(storage).resetStorageVolumeList();
            mountVolume("usb1", "USB one");
            waitFor(files::isFinishing, 10000);
            waitFor(() -> tiles(grid).size() == 2, 5000);
        } finally {
            // Destroying in finally stops the list activity even when an assertion fails.
            controller.destroy();
        }
    }

    /**
     * Each file category shows its count and its bytes in the space bar, remote keys move the bar
     * in step with the selected category, and every list screen opens files through VIEW intents.
     */
    @Test
    public void volumeFileScreenCountsCategoriesAndListsThem() throws Exception {
        mountVolume("usb1", "USB one");
        // ManageParam is static, so its volume list is cleared and then refilled by one setup and
        // destroy of the storage list before index 0 is chosen as usb1.
        ManageParam.externalStorageInfos.clear();
        Robolectric.buildActivity(TvStorageManageActivity.class).setup().destroy();
        ManageParam.nExternalStoragePoint = 0;
        FileManageActivity files = Robolectric.buildActivity(FileManageActivity.class).setup().get();
        HorizontalGridView types = files.findViewById(R.id.gv_files_type_box);
        // Counting finishes after setup, so the test waits for the pictures tile, the only
        // category with two files.
        waitFor(() -> tileTexts(types, R.id.tv_total_size).get(2).equals("2 files"), 10000);
        // The four tiles add up to five files, so notes.txt is counted only under All files, which
        // reads six because folders are not counted.
        assertEquals(List.of("1 files", "1 files", "2 files", "1 files"), tileTexts(types, R.id.tv_total_size));
        HorizontalGridView all = files.findViewById(R.id.gv_files_all_box);
        assertEquals("6 files", tileTexts(all, R.id.tv_total_size).get(0));
        FileSpacesDispBar bar = files.findViewById(R.id.fd_space);
        // The bar's private fields hold per-category byte totals: 700 + 300 for the two pictures
        // and 3000 for the song.
        assertEquals(1000L, ReflectionUtils.getFieldValue(bar, "mLPicSize"));
        assertEquals(3000L, ReflectionUtils.getFieldValue(bar, "mLMusicSize"));

        // by remote: RIGHT from "All files" selects the first category, and the bar follows
        assertEquals(1001, ReflectionUtils.getFieldValue(bar, "mDispType"));
        remote(files, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1002, ReflectionUtils.getFieldValue(bar, "mDispType"));
        remote(files, KeyEvent.KEYCODE_DPAD_CENTER);
        // Selecting the first category and pressing CENTER starts a list screen with activity_id
        // 4.
        assertEquals(4, shadowOf(files).getNextStartedActivity().getIntExtra("activity_id", -1));
        remote(files, KeyEvent.KEYCODE_DPAD_RIGHT);
        remote(files, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each RIGHT press moves the bar's display type by one, from 1002 to 1004 on the pictures
        // tile.
        assertEquals(1004, ReflectionUtils.getFieldValue(bar, "mDispType"));
        remote(files, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent toPictures = shadowOf(files).getNextStartedActivity();
        assertEquals(3, toPictures.getIntExtra("activity_id", -1));
        // The picture list is built from the started intent, so it reads activity_id 3 and lists
        // both pictures, including the one two folders deep.
        tvFileClassActivity pictures = Robolectric.buildActivity(tvFileClassActivity.class, toPictures).setup().get();
        HorizontalGridView grid = pictures.findViewById(R.id.gv_tools_box);
        assertEquals(List.of("a.jpg", "b.png"), tileTexts(grid, R.id.msg_list_item));
        assertEquals("2 pictures", text(pictures, R.id.tx_filetotal));

        // Registers a gallery activity with a VIEW filter for file URIs of image types, so the
        // picture list's VIEW intent resolves; the notes.txt press below shows that a file with no
        // matching activity starts nothing.
        ComponentName viewer = new ComponentName("com.example.gallery", "com.example.gallery.Viewer");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(viewer);
        IntentFilter images = new IntentFilter(Intent.ACTION_VIEW);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataScheme("file");
        images.addDataType("image/*");
        shadowOf(pm).addIntentFilterForActivity(viewer, images);
        pressTile(grid, 1);
        Intent view = shadowOf(pictures).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type comes from the .png extension of the second tile.
        assertEquals("image/png", view.getType());
        assertTrue(view.getData().getPath().endsWith("pics/deep/b.png"));

        // Index 0 of the All files grid opens a list of every file, which fits all six tiles on
        // its current page.
        pressTile(all, 0);
        tvFileClassActivity everything = Robolectric.buildActivity(tvFileClassActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        HorizontalGridView allGrid = everything.findViewById(R.id.gv_tools_box);
        assertEquals(6, tiles(allGrid).size());
        // notes.txt is found by its text because this test does not fix the order of the all-files
        // list.
        int notes = tileTexts(allGrid, R.id.msg_list_item).indexOf("notes.txt");
        pressTile(allGrid, notes);
        // No activity matches this file, so nothing starts and a toast is shown instead.
        assertNull(shadowOf(everything).getNextStartedActivity());
        assertEquals("No app can open this file.", ShadowToast.getTextOfLatestToast());

        // Sending 3 to ManageParam's static FileClasshandler finishes the open list screen once
        // the main looper runs.
        ManageParam.FileClasshandler.sendEmptyMessage(3);
        ShadowLooper.idleMainLooper();
        assertTrue(everything.isFinishing());
    }

    @Test
    public void volumeFileScreenAlsoServesTheDataDirectory() throws Exception {
        fill(new File(Environment.getDataDirectory(), "media"));
        // With 110 stored, FileManageActivity reads the data directory's media folder, and its
        // header shows used over total in brackets: 1500 * 4096 of 2000 * 4096, from the sizes
        // registered in device.
        ManageParam.nExternalStoragePoint = 110;
        FileManageActivity files = Robolectric.buildActivity(FileManageActivity.class).setup().get();
        HorizontalGridView types = files.findViewById(R.id.gv_files_type_box);
        waitFor(() -> tileTexts(types, R.id.tv_total_size).get(2).equals("2 files"), 10000);
        assertEquals("(" + Formatter.formatFileSize(app, 1500 * 4096) + "/"
                + Formatter.formatFileSize(app, 2000 * 4096) + ")", text(files, R.id.tx_total));

        // nothing is selected in the category grid, so a layout selects no position
        List<Integer> selected = new ArrayList<Integer>();
        // The listener records every position the grid reports as selected; the 500 ms idle lets
        // the layout pass run before the list is checked.
        types.setOnItemSelectListener(selected::add);
        types.requestLayout();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), selected);
    }

    /**
     * The local file screen shows one count per category box, and each box opens a list screen
     * with its own activity_id and files.
     */
    @Test
    public void localFileScreenCountsCategoriesAndEachOpensItsList() throws Exception {
        fill(new File(Environment.getDataDirectory(), "media"));
        ManageParam.nExternalStoragePoint = 110;
        TvFileManageActivity local = Robolectric.buildActivity(TvFileManageActivity.class).setup().get();
        assertEquals("1 files", text(local, R.id.tx_TotalSize21));
        assertEquals("2 files", text(local, R.id.tx_TotalSize22));
        assertEquals("1 files", text(local, R.id.tx_TotalSize31));
        assertEquals("1 files", text(local, R.id.tx_TotalSize32));

        // Boxes are paired by index with the activity_id they must send and the names their list
        // must show; the last box, id 0, lists every file in no fixed order, so only the size of
        // ManageParam.allFileInfos is checked for it.
        int[] boxes = {R.id.ll_show21, R.id.ll_show22, R.id.ll_show31, R.id.ll_show32, R.id.ll_show11};
        int[] ids = {4, 3, 2, 1, 0};
        String[][] names = {{"tool.apk"}, {"a.jpg", "b.png"}, {"movie.MP4"}, {"song.mp3"}, null};
        for (int i = 0; i < boxes.length; i++) {
            local.findViewById(boxes[i]).performClick();
            // Reading the next started activity consumes it, so each round sees only the intent of
            // its own click.
            Intent toList = shadowOf(local).getNextStartedActivity();
            assertEquals(ids[i], toList.getIntExtra("activity_id", -1));
            tvFileClassActivity list = Robolectric.buildActivity(tvFileClassActivity.class, toList).setup().get();
            List<String> shown = tileTexts(list.findViewById(R.id.gv_tools_box), R.id.msg_list_item);
            if (names[i] != null) {
                assertEquals(List.of(names[i]), shown);
            } else {
                assertEquals(6, ManageParam.allFileInfos.size());
                assertFalse(shown.isEmpty());
            }
        }
    }

    /**
     * Types follow the extension alone and ignore case, so .MP3 and .JPeG match, while a name
     * without an extension falls to TYPE_Other.
     */
    @Test
    public void fileTypesByExtension() {
        assertEquals(ManageParam.TYPE_Audio, MediaFile.isFileType("/a/Song.MP3"));
        assertEquals(ManageParam.TYPE_Video, MediaFile.isFileType("/a/film.mkv"));
        assertEquals(ManageParam.TYPE_Image, MediaFile.isFileType("/a/photo.JPeG"));
        assertEquals(ManageParam.TYPE_Apk, MediaFile.isFileType("/a/app.apk"));
        assertEquals(ManageParam.TYPE_Other, MediaFile.isFileType("/a/notes.txt"));
        assertEquals(ManageParam.TYPE_Other, MediaFile.isFileType("/a/README"));
    }

    @Test
    public void scanSortsFoldersFirstAndLeavesBrokenApksOut() throws Exception {
        File root = new File(app.getCacheDir(), "scan");
        write(root, "b-file.txt", 10);
        write(root, "A-folder/x.txt", 10);
        write(root, "c-folder/y.txt", 10);
        // 64 zero bytes carry the .apk name but are no archive, so the scan lists the file but
        // reads no package from it.
        write(root, "broken.apk", 64);
        makeApk(new File(root, "good.apk"), "com.example.good", 1);
        // The scan adds to the static APK and all-files lists, so both are emptied first and the
        // size check counts this scan alone.
        ManageParam.apkFileInfos.clear();
        ManageParam.allFileInfos.clear();
        List<FileInfo> entries = FileManageUtil.searchFile(app, root);
        FileManageUtil.sortFileList(entries);
        List<String> names = new ArrayList<String>();
        for (FileInfo f : entries) {
            names.add(f.filename);
        }
        // Folders come before files and each group is ordered by name; the broken APK stays listed
        // as a plain entry.
        assertEquals(List.of("A-folder", "c-folder", "b-file.txt", "broken.apk", "good.apk"), names);
        assertEquals(1, ManageParam.apkFileInfos.size());
        assertEquals("good.apk", ManageParam.apkFileInfos.get(0).filename);
        // title reads com.example.good, which makeApk wrote as both the package name and the
        // label.
        assertEquals("com.example.good", ManageParam.apkFileInfos.get(0).title);
        // A folder entry holds its own scanned children, so A-folder carries x.txt.
        assertEquals("x.txt", entries.get(0).fileInfos.get(0).filename);
    }
}
