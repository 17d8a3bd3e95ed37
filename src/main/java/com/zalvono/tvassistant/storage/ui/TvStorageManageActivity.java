/*
 * Shows the storages as a paged grid: position 0 is the device's data storage, followed by one
 * entry per mounted removable volume in StorageManager order. loadStorages rebuilds both the
 * shared list in ManageParam and the grid's names and size texts. It runs again whenever
 * DetectionUThread reports, through the Handler placed in ManageParam.Externalhandler, that a
 * volume came or went. Clicking an entry records which storage it is in
 * ManageParam.nExternalStoragePoint before starting a file screen, and closing the activity clears
 * the run flag and the handler that detection uses.
 */
package com.zalvono.tvassistant.storage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.gridview.horizontal.PagerAdapterExt;
import com.zalvono.tvassistant.component.gridview.horizontal.ViewPagerExt;
import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.storage.model.DetectionUThread;
import com.zalvono.tvassistant.storage.model.ExternalStorageInfo;
import com.zalvono.tvassistant.storage.model.FileManageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage list: the local storage, then every mounted removable volume. While open it runs
 * DetectionUThread and follows volumes coming and going.
 */
public class TvStorageManageActivity extends Activity {
	/** The nExternalStoragePoint of the local storage. */
	public static final int LOCAL_STORAGE_POINT = 110;

	/**
	 * Kept from the last onCreate so that the static getExternalStorageLen can query
	 * StorageManager without an activity. Before any onCreate it reports 0.
	 */
	private static Context sAppContext;

	private HorizontalGridView mStorageBox;
	/**
	 * mNames and mSizes are parallel lists indexed by grid position, with the local storage first.
	 */
	private final List<String> mNames = new ArrayList<String>();
	private final List<String> mSizes = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // a volume was inserted
				loadStorages();
				break;
			case 2: // a volume was removed: its open file screens close
				loadStorages();
				if (ManageParam.FileManagehandler != null) {
					// Message 3 makes open file screens finish, since their volume may be gone.
					ManageParam.FileManagehandler.sendEmptyMessage(3);
				}
				if (ManageParam.FileClasshandler != null) {
					ManageParam.FileClasshandler.sendEmptyMessage(3);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tvstoragemanage_layout);
		sAppContext = getApplicationContext();

		TextView tvTitle = (TextView) findViewById(R.id.tx_filemanage);
		tvTitle.setText(getResources().getString(R.string.title_storagemanage));

		mStorageBox = (HorizontalGridView) findViewById(R.id.gv_tools_box);
		mStorageBox.requestFocus();
		mStorageBox.setIgnoreHorizontalFocusables(true);
		mStorageBox.setGetSubDetailView(new PagerAdapterExt.GetSubDetailView() {
			@Override
			public View makeView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new item view; convertView is not reused.
				View view = LayoutInflater.from(TvStorageManageActivity.this).inflate(
						R.layout.tv_storage_list_item, null);
				((TextView) view.findViewById(R.id.tx_name)).setText(mNames.get(position));
				((TextView) view.findViewById(R.id.tx_TotalSize)).setText(mSizes.get(position));
				return view;
			}
		});
		mStorageBox.setOnItemClickListener(new ViewPagerExt.OnItemClickListener() {
			@Override
			public void onItemClick(ViewPager parent, View view, int position, long id) {
				Intent intent;
				// Grid position 0 is local storage and gets the marker 110. A removable volume at
				// position p is index p - 1 in externalStorageInfos, so the second entry maps to
				// volume 0.
				if (position == 0) {
					ManageParam.nExternalStoragePoint = LOCAL_STORAGE_POINT;
					intent = new Intent(TvStorageManageActivity.this, TvFileManageActivity.class);
				} else {
					ManageParam.nExternalStoragePoint = position - 1;
					intent = new Intent(TvStorageManageActivity.this, FileManageActivity.class);
				}
				startActivity(intent);
			}
		});
		loadStorages();

		// The handler is published and the run flag set before the thread starts, so its first
		// report already has somewhere to go.
		ManageParam.Externalhandler = handler;
		ManageParam.isRunDetectionU = true;
		DetectionUThread.start(this);
	}

	@Override
	protected void onDestroy() {
		// Setting the flag to false is how this activity asks DetectionUThread to stop; no other
		// stop call is made.
		ManageParam.isRunDetectionU = false;
		ManageParam.Externalhandler = null;
		super.onDestroy();
	}

	/** Reads the mounted volumes into ManageParam and shows them after the local storage. */
	private void loadStorages() {
		// The shared list is rebuilt from scratch each time, so numbers stay zero-based and equal
		// the grid position minus one.
		ManageParam.externalStorageInfos.clear();
		List<StorageVolume> volumes = mountedRemovableVolumes(this);
		for (int i = 0; i < volumes.size(); i++) {
			StorageVolume volume = volumes.get(i);
			File dir = volume.getDirectory();
			ExternalStorageInfo info = new ExternalStorageInfo();
			info.number = i;
			info.filename = volume.getDescription(this);
			info.path = dir.getPath();
			// Sizes are kept both as byte counts for arithmetic and as formatted text. Used space
			// is total minus available: 8000000000 total and 3000000000 available give 5000000000
			// before formatting.
			info.nsize = FileManageUtil.getSDTotalSize(info.path);
			info.navailablesize = FileManageUtil.getSDAvailableSize(info.path);
			info.size = Formatter.formatFileSize(this, info.nsize);
			info.availablesize = Formatter.formatFileSize(this, info.navailablesize);
			info.usedsize = Formatter.formatFileSize(this, info.nsize - info.navailablesize);
			ManageParam.externalStorageInfos.add(info);
		}
		ManageParam.nExternalStoragesize = ManageParam.externalStorageInfos.size();

		mNames.clear();
		mSizes.clear();
		// Local storage is measured on the data directory and is never added to ManageParam.
		String local = Environment.getDataDirectory().getPath();
		mNames.add(getResources().getString(R.string.storage_filemanage_local));
		mSizes.add(sizeText(FileManageUtil.getSDAvailableSize(local), FileManageUtil.getSDTotalSize(local)));
		for (ExternalStorageInfo info : ManageParam.externalStorageInfos) {
			mNames.add(info.filename);
			mSizes.add(sizeText(info.navailablesize, info.nsize));
		}
		// setData gets only the names. The size texts are read by index in makeView, so both lists
		// must be filled before this call.
		mStorageBox.setData(mNames);
	}

	private String sizeText(long available, long total) {
		return Formatter.formatFileSize(this, available) + "/" + Formatter.formatFileSize(this, total);
	}

	/**
	 * Lists only volumes that are removable, mounted and have a directory, so non-removable
	 * storage and ejected cards are left out.
	 */
	private static List<StorageVolume> mountedRemovableVolumes(Context context) {
		List<StorageVolume> list = new ArrayList<StorageVolume>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : sm.getStorageVolumes()) {
			if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())
					&& volume.getDirectory() != null) {
				list.add(volume);
			}
		}
		return list;
	}

	/** How many removable volumes are mounted now. */
	public static int getExternalStorageLen() {
		// Queries StorageManager afresh on each call, so the count can differ from
		// ManageParam.nExternalStoragesize until loadStorages next runs.
		return sAppContext == null ? 0 : mountedRemovableVolumes(sAppContext).size();
	}
}
