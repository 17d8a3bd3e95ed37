/*
 * Shows how space on one storage is split among apps, video, pictures, music and other files, and
 * opens a per-category file list when a box is clicked. The storage is the data directory or an
 * entry of ManageParam.externalStorageInfos, chosen by ManageParam.nExternalStoragePoint. onCreate
 * builds the boxes with zero counts, shows a loading dialog and starts a thread that runs initData
 * to clear the shared ManageParam lists and scan. The thread then posts MSG_TYPE_REFRESH_VIEW, so
 * refreshView rebuilds the box data and the space bar on the main thread before the dialog is
 * hidden. All file lists live in static ManageParam fields that this screen and the opened list
 * screens share.
 */
package com.zalvono.tvassistant.storage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.CustomDialog;
import com.zalvono.tvassistant.component.FileSpacesDispBar;
import com.zalvono.tvassistant.component.FileSpacesHint;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.gridview.horizontal.PagerAdapterExt;
import com.zalvono.tvassistant.component.gridview.horizontal.ViewPagerExt;
import com.zalvono.tvassistant.pub.Constants;
import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.storage.model.ExternalStorageInfo;
import com.zalvono.tvassistant.storage.model.FileManageUtil;
import com.zalvono.tvassistant.storage.model.FilesBoxMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//文件管理页面

public class FileManageActivity extends Activity implements View.OnClickListener {

    /**
     * Sent by the scan thread once initData returns; handled below by refreshing the views and
     * dismissing the loading dialog.
     */
    private final static int MSG_TYPE_REFRESH_VIEW = 1001;
    /**
     * Holds the four category boxes; its positions 0 to 3 are apk, video, picture and music, an
     * order the click, select and refresh code all rely on.
     */
    private HorizontalGridView mFileTypeBox; //文类分类存储
    private HorizontalGridView mFileAllBox;  //所有文件存储

    /**
     * Summed sizes per category, filled by refreshDisBar and passed to the space bar; lTotoal is
     * the storage total from FileManageUtil.getSDTotalSize.
     */
    private long lAppSize=0, lVideoSize=0, lMusicSize=0, lPicSize=0, lOtherSize=0, lTotoal;

    /**
     * Backing data for the category boxes; refreshView refills this same list so makeView, which
     * reads it by position, picks up the new counts.
     */
    private List<FilesBoxMsg> listType = new ArrayList<FilesBoxMsg>(4);
    private List<FilesBoxMsg> listAll = new ArrayList<FilesBoxMsg>(1);
    protected Dialog mDlgLoading;
    /**
     * Lazily built entry for the data directory, used when no external storage is selected; see
     * selectedStorage.
     */
    private ExternalStorageInfo mDataStorage;

    /**
     * Created in a field initializer while the activity is being constructed, so it is bound to
     * the main looper and its messages run on the UI thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 得到消息类型
            switch (msg.what) {
                case MSG_TYPE_REFRESH_VIEW:
                    refreshView();
                    hideLoading();
                    break;
                // A message with what == 3, from whichever code holds
                // ManageParam.FileManagehandler, closes this screen.
                case 3:
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Has to run before setContentView, as Android rejects window features requested after
            // the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏  
        }
        setContentView(R.layout.activity_file_manage);
        mDlgLoading = CustomDialog.showLoadDataDialog(
                this,
                getResources().getString(
                        R.string.storage_filemanage_loading_files));
        // The dialog stays up until the scan finishes and the refresh message calls hideLoading;
        // back cannot dismiss it earlier.
        mDlgLoading.setCancelable(false);
        initView();
        // The static selection can be lost if the process is recreated, so it is restored from the
        // bundle here, before the scan thread reads it.
        if (null != savedInstanceState) {
            ManageParam.nExternalStoragePoint = (Integer) savedInstanceState.get("EXTERANL_STORAGE_POINT");
            ManageParam.nExternalStoragesize = (Integer) savedInstanceState.get("EXTERANL_STORAGE_SIZE");
            ManageParam.externalStorageInfos = (ArrayList) savedInstanceState.get("EXTERANL_STORAGE_INFOS");
        }
        // The scan runs off the UI thread; only the message it posts afterwards touches views.
        new Thread() {
            public void run() {
                initData();
                handler.sendEmptyMessage(MSG_TYPE_REFRESH_VIEW);
            }
        }.start();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the static selection state, index, size and list, so onCreate and
        // onRestoreInstanceState can put it back into ManageParam.
        outState.putSerializable("EXTERANL_STORAGE_POINT", ManageParam.nExternalStoragePoint);
        outState.putSerializable("EXTERANL_STORAGE_SIZE", ManageParam.nExternalStoragesize);
        outState.putSerializable("EXTERANL_STORAGE_INFOS", ManageParam.externalStorageInfos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ManageParam.nExternalStoragePoint = (Integer) savedInstanceState.get("EXTERANL_STORAGE_POINT");
        ManageParam.nExternalStoragesize = (Integer) savedInstanceState.get("EXTERANL_STORAGE_SIZE");
        ManageParam.externalStorageInfos = (ArrayList) savedInstanceState.get("EXTERANL_STORAGE_INFOS");
    }

    @Override
    protected void onDestroy() {
        // The handler is only cleared if it is still this instance's, so a newer instance that has
        // already published its own handler keeps it.
        if (ManageParam.FileManagehandler == handler) {
            ManageParam.FileManagehandler = null;
        }
        super.onDestroy();
    }

    /**
     * The selected storage. LOCAL_STORAGE_POINT stands for the data directory, which has no entry
     * in externalStorageInfos, so its figures are read here once for this screen.
     */
    private ExternalStorageInfo selectedStorage() {
        if (ManageParam.nExternalStoragePoint != TvStorageManageActivity.LOCAL_STORAGE_POINT) {
            return ManageParam.externalStorageInfos.get(ManageParam.nExternalStoragePoint);
        }
        // Total and available figures are read once per activity instance, so later calls from
        // onResume, refreshView and refreshDisBar all see the same numbers.
        if (mDataStorage == null) {
            mDataStorage = new ExternalStorageInfo();
            mDataStorage.path = Environment.getDataDirectory().getPath();
            mDataStorage.nsize = FileManageUtil.getSDTotalSize(mDataStorage.path);
            mDataStorage.navailablesize = FileManageUtil.getSDAvailableSize(mDataStorage.path);
        }
        return mDataStorage;
    }

    protected void hideLoading() {
        // Safe to call when the dialog was never created or is already dismissed.
        if (null != mDlgLoading && mDlgLoading.isShowing()) {
            mDlgLoading.dismiss();
        }
    }

    @SuppressLint("NewApi")
    private void initView() {

        mFileTypeBox = (HorizontalGridView) findViewById(R.id.gv_files_type_box);
        //make the data
        FilesBoxMsg fbmAPK = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_apk), R.drawable.img_app,
                R.drawable.bg_file_app_selector, 0, 0);

        FilesBoxMsg fbmVideo = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_video), R.drawable.img_video
                ,R.drawable.bg_file_video_selector, 0, 0);

        FilesBoxMsg fbmPic = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_picture), R.drawable.img_image,
                R.drawable.bg_file_picture_selector, 0, 0);

        FilesBoxMsg fbmMusic = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_audio)
                , R.drawable.img_music,
                R.drawable.bg_file_music_selector, 0, 0);
        // Add order fixes the box positions: apk 0, video 1, picture 2, music 3; counts stay 0
        // until refreshView runs after the scan.
        listType.add(fbmAPK);
        listType.add(fbmVideo);
        listType.add(fbmPic);
        listType.add(fbmMusic);

        mFileTypeBox.setData(listType);

        mFileTypeBox.setIgnoreHorizontalFocusables(false);
        /*设置盒子单击事件*/
        mFileTypeBox.setOnItemClickListener(new ViewPagerExt.OnItemClickListener() {

            @Override
            public void onItemClick(ViewPager parent, View view, int position,
                                    long id) {
                // Each category opens tvFileClassActivity with its own activity_id (apk 4, video
                // 2, picture 3, music 1), but only when that category's list is non-empty, so an
                // empty category does nothing on click.
                switch (position) {
                    case 0:
                        if (ManageParam.apkFileInfos.size() > 0) {

                            Intent intentapk = new Intent(FileManageActivity.this,
                                    tvFileClassActivity.class);
                            intentapk.putExtra("activity_id", 4);
                            startActivity(intentapk);
                        }
                        break;
                    case 1:

                        if (ManageParam.videoFileInfos.size() > 0) {
                            Intent intentvideo = new Intent(FileManageActivity.this,
                                    tvFileClassActivity.class);
                            intentvideo.putExtra("activity_id", 2);
                            startActivity(intentvideo);

                        }
                        break;
                    case 2:

                        if (ManageParam.imageFileInfos.size() > 0) {
                            Intent intentimage = new Intent(FileManageActivity.this,
                                    tvFileClassActivity.class);
                            intentimage.putExtra("activity_id", 3);
                            startActivity(intentimage);

                        }

                        break;
                    case 3:

                        if (ManageParam.audioFileInfos.size() > 0) {
                            Intent intentaudio = new Intent(FileManageActivity.this,
                                    tvFileClassActivity.class);
                            intentaudio.putExtra("activity_id", 1);
                            startActivity(intentaudio);

                        }

                        break;
                }
            }
        });


        /*设置盒子文字事件*/
        mFileTypeBox.setOnItemSelectListener(new ViewPagerExt.OnItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                // Selecting a box switches the space bar and the hint to highlight that category.
                FileSpacesDispBar fileSpace = (FileSpacesDispBar) findViewById(R.id.fd_space);
                FileSpacesHint spacesHint = (FileSpacesHint) findViewById(R.id.fh_space);
                // Display types follow the box order: apk, video, picture, music. TYPE_FILE_DISP_ALL
                // is kept for the all-files box.
                switch (position) {
                    case 0:
                        fileSpace.setDispType(Constants.TYPE_FILE_DISP_APP);
                        spacesHint.setDispType(Constants.TYPE_FILE_DISP_APP);
                        break;
                    case 1:
                        fileSpace.setDispType(Constants.TYPE_FILE_DISP_VIDEO);
                        spacesHint.setDispType(Constants.TYPE_FILE_DISP_VIDEO);
                        break;
                    case 2:
                        fileSpace.setDispType(Constants.TYPE_FILE_DISP_PICTURE);
                        spacesHint.setDispType(Constants.TYPE_FILE_DISP_PICTURE);
                        break;
                    case 3:
                        fileSpace.setDispType(Constants.TYPE_FILE_DISP_MUSIC);
                        spacesHint.setDispType(Constants.TYPE_FILE_DISP_MUSIC);
                        break;
                }
            }
        });

        mFileTypeBox.setGetSubDetailView(new PagerAdapterExt.GetSubDetailView() {
            @Override
            public View makeView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored and a fresh view is inflated each time; the count comes
                // from listType at this position, so it reflects the last refill.
                final String sTotalFormat = getResources().getString(R.string.storage_filemanage_total);
                View view = LayoutInflater.from(FileManageActivity.this).inflate(R.layout.item_file_type_box, null);
                final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                final TextView tvTotal = (TextView) view.findViewById(R.id.tv_total_size);
                final ImageView ivICO = (ImageView) view.findViewById(R.id.iv_ico);
                ivICO.setImageResource(listType.get(position).getDispImage());
                tvName.setText(listType.get(position).getDispCaption());
                // The total-count format string takes the box's file number.
                tvTotal.setText(String.format(sTotalFormat, listType.get(position).getFileNumber()));
                view.setBackgroundResource(listType.get(position).getBGImage());
                return view;
            }
        });

        mFileAllBox = (HorizontalGridView) findViewById(R.id.gv_files_all_box);

        FilesBoxMsg fbmALL = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_all)
                , R.drawable.img_allfiles,
                R.drawable.bg_file_all_selector, 0, 0);
        listAll.add(fbmALL);

        // Initial focus goes to the all-files box rather than the category boxes.
        mFileAllBox.requestFocus();
        mFileAllBox.setData(listAll);

        mFileAllBox.setIgnoreHorizontalFocusables(false);
        /* 设置盒子单击事件 */
        mFileAllBox.setOnItemClickListener(new ViewPagerExt.OnItemClickListener() {

            @Override
            public void onItemClick(ViewPager parent, View view, int position,
                                    long id) {

                // Opens the full list with activity_id 0 only if baseFileInfos holds entries.
                if (ManageParam.baseFileInfos.size() > 0) {
                    Intent intentall = new Intent(FileManageActivity.this,
                            tvFileClassActivity.class);
                    intentall.putExtra("activity_id", 0);
                    startActivity(intentall);

                }
            }
        });

        /* 设置盒子文字事件 */
        mFileAllBox.setGetSubDetailView(new PagerAdapterExt.GetSubDetailView() {
            @Override
            public View makeView(int position, View convertView, ViewGroup parent) {
                // The all-files box shows both a file count and a folder count, each through its
                // own format string.
                final String sTotalFormat = getResources().getString(R.string.storage_filemanage_total);
                final String sTotalFolderFormat = getResources().getString(R.string.storage_filemanage_total_folder);
                View view = LayoutInflater.from(FileManageActivity.this).inflate(R.layout.item_file_all_box, null);
                final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                final TextView tvTotal = (TextView) view.findViewById(R.id.tv_total_size);
                final TextView tvTotalFolder = (TextView) view.findViewById(R.id.tv_total_folder_size);
                final ImageView ivICO = (ImageView) view.findViewById(R.id.iv_ico);
                ivICO.setImageResource(listAll.get(position).getDispImage());
                tvName.setText(listAll.get(position).getDispCaption());
                tvTotal.setText(String.format(sTotalFormat, listAll.get(position).getFileNumber()));
                // The folder count comes from the second FilesBoxMsg number, which refreshView
                // sets from allfolderFileInfos.
                tvTotalFolder.setText(String.format(sTotalFolderFormat, listAll.get(position).getFolderNumber()));
                view.setBackgroundResource(listAll.get(position).getBGImage());
                return view;
            }
        });

        mFileAllBox.setOnItemSelectListener(new ViewPagerExt.OnItemSelectListener() {

            @Override
            public void onItemSelect(int position) {
                // With a single all-files box only position 0 exists; selecting it switches both
                // displays to the all-files view.
                if (position == 0) {
                    FileSpacesDispBar fileSpace = (FileSpacesDispBar) findViewById(R.id.fd_space);
                    fileSpace.setDispType(Constants.TYPE_FILE_DISP_ALL);
                    FileSpacesHint spacesHint = (FileSpacesHint) findViewById(R.id.fh_space);
                    spacesHint.setDispType(Constants.TYPE_FILE_DISP_ALL);
                }
            }
        });
        FileSpacesHint spacesHint = (FileSpacesHint) findViewById(R.id.fh_space);
        // Caption order is apk, video, audio, picture, other, remaining. It follows the argument
        // order of setSpaceSzie (app, video, music, picture, other, total), not the box order,
        // where picture comes before music.
        spacesHint.setHintCaption(getResources().getString(R.string.fileclass_apk),
                getResources().getString(R.string.fileclass_video),
                getResources().getString(R.string.fileclass_audio),
                getResources().getString(R.string.fileclass_picture),
                getResources().getString(R.string.fileclass_other),
                getResources().getString(R.string.fileclass_remain));
        spacesHint.setColorHintSize(30);

    }

    /**
     * Called at the end of refreshView after the scan, so the category lists read here hold the
     * scan results.
     */
    private void refreshDisBar() {

        lTotoal = FileManageUtil.getSDTotalSize(selectedStorage().path);
        int i = 0;

        // Each loop adds onto whatever the field already holds, which is zero on the first call.
        for (i = 0; i < ManageParam.audioFileInfos.size(); i++) {
            lMusicSize += ManageParam.audioFileInfos.get(i).size;
        }

        for (i = 0; i < ManageParam.videoFileInfos.size(); i++) {
            lVideoSize += ManageParam.videoFileInfos.get(i).size;
        }

        for (i = 0; i < ManageParam.apkFileInfos.size(); i++) {
            lAppSize += ManageParam.apkFileInfos.get(i).size;
        }

        for (i = 0; i < ManageParam.imageFileInfos.size(); i++) {
            lPicSize += ManageParam.imageFileInfos.get(i).size;
        }

        // Other is used space minus the four categories, for example nsize 8000, available 3000,
        // apps 1000, video 2000, music 500, pictures 300 gives 5000 − 3800 = 1200.
        lOtherSize = selectedStorage().nsize -
                selectedStorage().navailablesize -
                lAppSize - lVideoSize - lMusicSize - lPicSize;


        FileSpacesDispBar fileSpace = (FileSpacesDispBar) findViewById(R.id.fd_space);
        // The bar is drawn from the summed fields; refreshView's earlier call drew it with the
        // values the fields held before these sums.
        fileSpace.setSpaceSzie(lAppSize, lVideoSize, lMusicSize, lPicSize, lOtherSize, lTotoal);

    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvTotal = (TextView) findViewById(R.id.tx_total);
        // A local lTotoal shadows the field; only the label uses it.
        long lTotoal = FileManageUtil.getSDTotalSize(selectedStorage().path);
        // The formatted used-space string is stored on the storage object, and refreshView reuses
        // it for the same label.
        selectedStorage().usedsize = getSDUsedSize(selectedStorage().path);

        tvTotal.setText("(" + selectedStorage().usedsize
                + "/" + Formatter.formatFileSize(this, lTotoal) + ")");
    }

    /**
     * Used bytes are (total blocks − available blocks) × block size, for example (1,000,000 −
     * 400,000) × 4096 = 2,457,600,000, then formatted for display. blockSize is held in a long, so
     * the product is computed in long and cannot overflow int.
     */
    private String getSDUsedSize(String path) {
        File file = new File(path);
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        long nUsed = totalBlocks - availableBlocks;
        return Formatter.formatFileSize(this, nUsed * blockSize);
    }

    /**
     * Runs on the UI thread from the handler after the scan, so the counts read from the
     * ManageParam lists are the new results.
     */
    private void refreshView() {
        /*刷新已用*/
        TextView tvTotal = (TextView) findViewById(R.id.tx_total);
        long lTotoal = FileManageUtil.getSDTotalSize(selectedStorage().path);
        tvTotal.setText("(" + selectedStorage().usedsize
                + "/" + Formatter.formatFileSize(this, lTotoal) + ")");
        // Uses the category fields as they stand before refreshDisBar adds this scan's sums;
        // refreshDisBar at the end recomputes and redraws the bar.
        lOtherSize = selectedStorage().nsize -
                selectedStorage().navailablesize -
                lAppSize - lVideoSize - lMusicSize - lPicSize;

        FileSpacesDispBar fileSpace = (FileSpacesDispBar) findViewById(R.id.fd_space);
        fileSpace.setSpaceSzie(lAppSize, lVideoSize, lMusicSize, lPicSize, lOtherSize, lTotoal);
        /* 刷新分类存储 */
        //make the data
        FilesBoxMsg fbmAPK = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_apk), R.drawable.img_app,
                R.drawable.bg_file_app_selector, ManageParam.apkFileInfos.size(), 0);

        FilesBoxMsg fbmVideo = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_video), R.drawable.img_video
                , R.drawable.bg_file_video_selector, ManageParam.videoFileInfos.size(), 0);

        FilesBoxMsg fbmPic = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_picture), R.drawable.img_image,
                R.drawable.bg_file_picture_selector, ManageParam.imageFileInfos.size(), 0);

        FilesBoxMsg fbmMusic = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_audio)
                , R.drawable.img_music,
                R.drawable.bg_file_music_selector, ManageParam.audioFileInfos.size(), 0);
        // The list is cleared and refilled in the same order as initView, so positions 0 to 3 keep
        // their meaning for the click and select handlers.
        listType.clear();
        listType.add(fbmAPK);
        listType.add(fbmVideo);
        listType.add(fbmPic);
        listType.add(fbmMusic);

        /* 刷新所有文件 */
        FilesBoxMsg fbmALL = new FilesBoxMsg(getResources().getString(
                R.string.fileclass_all)
                , R.drawable.img_allfiles,
                R.drawable.bg_file_all_selector, ManageParam.allFileInfos.size(), ManageParam.allfolderFileInfos.size());
        listAll.clear();
        listAll.add(fbmALL);
        // Both adapters are told to rebuild, so makeView runs again and shows the refilled counts.
        mFileAllBox.getAdapter().notifyDataSetChanged();
        mFileTypeBox.getAdapter().notifyDataSetChanged();
        // Must come after the lists are rebuilt; it sums sizes and redraws the space bar with the
        // category totals.
        refreshDisBar();
    }

    /**
     * Runs on the scan thread. The handler is published first, then every shared list is emptied
     * so results from an earlier visit or another storage do not mix into this scan.
     */
    private void initData() {
        ManageParam.FileManagehandler = handler;
        ManageParam.audioFileInfos.clear();
        ManageParam.videoFileInfos.clear();
        ManageParam.imageFileInfos.clear();
        ManageParam.apkFileInfos.clear();
        ManageParam.otherFileInfos.clear();
        ManageParam.allFileInfos.clear();
        ManageParam.allfolderFileInfos.clear();
        ManageParam.TempFileInfos.clear();
        ManageParam.baseFileInfos.clear();
        // For LOCAL_STORAGE_POINT the data directory is scanned; any other value indexes
        // externalStorageInfos. Only the second branch adds the scan result to baseFileInfos,
        // which the all-files click checks.
        if (ManageParam.nExternalStoragePoint == TvStorageManageActivity.LOCAL_STORAGE_POINT) {
            File file = Environment.getDataDirectory();
            FileManageUtil.searchFile(this, file);//扫描本地文件
            // The scan result is not kept in this branch; only sortFileInform runs on what the
            // scan left in ManageParam.
            FileManageUtil.sortFileInform();
        } else {
            // The index must point into externalStorageInfos; its path is the root that gets
            // scanned.
            File file = new File(ManageParam.externalStorageInfos.get(ManageParam.nExternalStoragePoint).path);
            ManageParam.baseFileInfos.addAll(FileManageUtil.searchFile(this, file));//扫描外置SD文件
            FileManageUtil.sortFileInform();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
