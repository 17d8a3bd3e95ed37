/*
 * Lists one category of scanned files in a paged grid. The list is taken straight from ManageParam
 * by the activity_id extra, so it shows whatever the storage scan left there. Each item gets a
 * type icon, and APKs also get their own icon and a badge. Moving the focus shows the file name,
 * and clicking opens the file through an ACTION_VIEW intent. The activity registers its handler in
 * ManageParam.FileClasshandler so the storage list can close it with message 3 when a volume is
 * removed.
 */
package com.zalvono.tvassistant.storage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.gridview.horizontal.HorizontalGridView;
import com.zalvono.tvassistant.component.gridview.horizontal.PagerAdapterExt;
import com.zalvono.tvassistant.component.gridview.horizontal.ViewPagerExt;
import com.zalvono.tvassistant.storage.controller.ManageParam;
import com.zalvono.tvassistant.storage.model.FileInfo;
import com.zalvono.tvassistant.storage.model.FileManageUtil;

import java.io.File;
import java.util.List;

/**
 * The files of one category (extra activity_id: 0 all, 1 music, 2 video, 3 pictures, 4 APKs);
 * opening one starts the app that views its type.
 */
public class tvFileClassActivity extends Activity {
	/**
	 * Holds the shared ManageParam list itself, so changes made there show up in later item views.
	 */
	private List<FileInfo> mFiles;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tvfileclass_layout);
		// A screen opened later replaces this registration; onDestroy clears the field only if it
		// still holds this handler.
		ManageParam.FileClasshandler = handler;

		int caption;
		int total;
		// Any value outside 1 to 4, including a missing extra, falls back to all files.
		switch (getIntent().getIntExtra("activity_id", 0)) {
		case 1:
			mFiles = ManageParam.audioFileInfos;
			caption = R.string.fileclass_audio;
			total = R.string.fileclass_total_audio;
			break;
		case 2:
			mFiles = ManageParam.videoFileInfos;
			caption = R.string.fileclass_video;
			total = R.string.fileclass_total_video;
			break;
		case 3:
			mFiles = ManageParam.imageFileInfos;
			caption = R.string.fileclass_picture;
			total = R.string.fileclass_total_picture;
			break;
		case 4:
			mFiles = ManageParam.apkFileInfos;
			caption = R.string.fileclass_apk;
			total = R.string.fileclass_total_apk;
			break;
		default:
			mFiles = ManageParam.allFileInfos;
			caption = R.string.fileclass_all;
			total = R.string.storage_filemanage_total;
			break;
		}
		((TextView) findViewById(R.id.tx_fileclass)).setText(getResources().getString(caption));
		((TextView) findViewById(R.id.tx_filetotal)).setText(getResources().getString(total, mFiles.size()));
		// Shows the name of the focused file, updated by the select listener below.
		final TextView tvShowName = (TextView) findViewById(R.id.tx_fileclass_showName);

		HorizontalGridView grid = (HorizontalGridView) findViewById(R.id.gv_tools_box);
		grid.requestFocus();
		grid.setIgnoreHorizontalFocusables(true);
		grid.setGetSubDetailView(new PagerAdapterExt.GetSubDetailView() {
			@Override
			public View makeView(int position, View convertView, ViewGroup parent) {
				return makeFileView(mFiles.get(position));
			}
		});
		grid.setOnItemSelectListener(new ViewPagerExt.OnItemSelectListener() {
			@Override
			public void onItemSelect(int position) {
				// Selection can report a position outside the list, such as -1; such positions
				// leave the shown name unchanged.
				if (position >= 0 && position < mFiles.size()) {
					tvShowName.setText(mFiles.get(position).filename);
				}
			}
		});
		grid.setOnItemClickListener(new ViewPagerExt.OnItemClickListener() {
			@Override
			public void onItemClick(ViewPager parent, View view, int position, long id) {
				openFile(mFiles.get(position));
			}
		});
		grid.setData(mFiles);
	}

	/**
	 * Inflates a new item view per call, hides the badge by default and picks the icon from
	 * FileInfo.type.
	 */
	private View makeFileView(FileInfo file) {
		View view = LayoutInflater.from(this).inflate(R.layout.tv_file_list_item, null);
		((TextView) view.findViewById(R.id.msg_list_item)).setText(file.filename);
		ImageView icon = (ImageView) view.findViewById(R.id.imageView_show);
		ImageView badge = (ImageView) view.findViewById(R.id.iv_update_icon);
		badge.setVisibility(View.GONE);
		switch (file.type) {
		case ManageParam.TYPE_Audio:
			icon.setImageResource(R.drawable.img_music);
			break;
		case ManageParam.TYPE_Video:
			icon.setImageResource(R.drawable.img_video);
			break;
		case ManageParam.TYPE_Image:
			icon.setImageResource(R.drawable.img_image);
			break;
		case ManageParam.TYPE_Apk:
			try {
				// The APK's own icon is read from the archive; any exception falls back to the
				// generic app icon.
				icon.setImageDrawable(new FileManageUtil().loadUninstallApkIcon(this, file.path));
			} catch (Exception e) {
				icon.setImageResource(R.drawable.img_app);
			}
			// The badge shows for every install state other than TYPE_PKG_INSTALL_NO.
			if (FileManageUtil.checkPkgInstallType(getPackageManager(), file.path)
					!= FileManageUtil.TYPE_PKG_INSTALL_NO) {
				badge.setVisibility(View.VISIBLE);
			}
			break;
		default:
			icon.setImageResource(R.drawable.img_other);
			break;
		}
		return view;
	}

	private void openFile(FileInfo file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type comes from the file name, so the system picks a viewing app by type.
		intent.setDataAndType(Uri.fromFile(new File(file.path)), FileManageUtil.getMimeType(file.filename));
		PackageManager pm = getPackageManager();
		// resolveActivity returns null when no app handles the type. A toast then tells the user,
		// instead of startActivity throwing ActivityNotFoundException.
		if (intent.resolveActivity(pm) == null) {
			Toast.makeText(this, getResources().getString(R.string.str_open_file_no_found_app),
					Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Another instance may have replaced the handler since, so only this instance's own
		// registration is cleared.
		if (ManageParam.FileClasshandler == handler) {
			ManageParam.FileClasshandler = null;
		}
		super.onDestroy();
	}
}
