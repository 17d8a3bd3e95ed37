/*
 * Runs the update flow in stages. checkUpdate asks SoftUpdateProvider on a new thread, then
 * returns to the UI thread to show a dialog. Its positive button starts the download: a progress
 * dialog that cannot be cancelled is shown, the file is fetched on another thread, and a
 * main-looper Handler moves the bar. On success the package installer starts; a failed download
 * ends in an error message. A refused forced update is reported to the caller's Handler.
 */
package com.zalvono.tvassistant.soft.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.component.AutoAlertDialog;
import com.zalvono.tvassistant.component.CustomDialog;
import com.zalvono.tvassistant.component.MyProgressDialog;
import com.zalvono.tvassistant.pub.Constants;

/**
 * Asks the vendor server for a newer release off the UI thread, offers it in a dialog, downloads it
 * behind a progress dialog and hands it to the package installer.
 */
public class SoftUpdateManager {
	private static SoftUpdateManager mInstance;

	/**
	 * Creates the shared instance on the first call.
	 */
	public static SoftUpdateManager getInstence() {
		if (mInstance == null) {
			mInstance = new SoftUpdateManager();
		}
		return mInstance;
	}

	/** Checks for a newer release; the caller's handler gets TYPE_SOFTUPDATE_RETURN on a refused forced update. */
	public void checkUpdate(final Activity activity, final Handler callerHandler) {
		new Thread() {
			@Override
			public void run() {
				final SoftUpdateData data = SoftUpdateProvider.checkVersion(activity);
				// A null result ends the check with nothing shown.
				if (data == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The check can outlast the activity, so no dialog is shown on an activity
						// that is finishing.
						if (!activity.isFinishing()) {
							showUpdateDialog(activity, callerHandler, data);
						}
					}
				});
			}
		}.start();
	}

	private void showUpdateDialog(final Activity activity, final Handler callerHandler,
			final SoftUpdateData data) {
		final boolean force = data.isForceUpdate == 1;
		AutoAlertDialog dialog = new AutoAlertDialog(activity, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On a forced update, any button other than positive sends TYPE_SOFTUPDATE_RETURN
				// to the caller. On an optional update it does nothing more here.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					download(activity, data);
				} else if (force) {
					callerHandler.sendEmptyMessage(Constants.TYPE_SOFTUPDATE_RETURN);
				}
			}
		});
		dialog.setTitle(activity.getString(force ? R.string.force_title : R.string.update_dialog_title));
		dialog.setVersion(activity.getString(R.string.update_version) + data.versionName);
		dialog.setDesc(activity.getString(R.string.update_desc) + data.versionDesc);
		dialog.setButtonPositiveText(force ? R.string.force_update : R.string.update_btn_confirm);
		dialog.setButtonNegative(R.string.update_btn_cancel);
		dialog.show();
	}

	private void download(final Activity activity, final SoftUpdateData data) {
		final MyProgressDialog progress = new MyProgressDialog(activity);
		// Cannot be cancelled, so the user waits for the download to end.
		progress.setCancelable(false);
		progress.show();
		progress.setTitle(activity.getString(R.string.downloading_title_str));
		progress.setProgress(0);

		@SuppressLint("HandlerLeak")
		final Handler downHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 9 carries the progress in arg1. Other messages are ignored, and updates
				// that arrive after the dialog has closed are dropped.
				if (msg.what == 9 && progress.isShowing()) {
					progress.setProgress(msg.arg1);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				int result;
				try {
					// A result of 1 means success. Any other result, or an exception turned into
					// 3, shows the error message.
					result = new SoftUpdateProvider(activity, downHandler).downApk(activity,
							data.download, data.versionName);
				} catch (Exception e) {
					e.printStackTrace();
					result = 3;
				}
				final int ret = result;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed on the UI thread before either outcome is shown.
						progress.dismiss();
						if (ret == 1) {
							install(activity, data.versionName);
						} else {
							CustomDialog.showMessageDialog(activity, activity.getString(R.string.system_err_str));
						}
					}
				});
			}
		}.start();
	}

	/** Starts the package installer on the downloaded file in the app's files folder. */
	private void install(Context context, String versionName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start from any Context, not only from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// For version 2.1 this opens TVAssistant_2.1.apk in the app's private files folder. The
		// name must match the file that downApk wrote.
		intent.setDataAndType(Uri.fromFile(context.getFileStreamPath("TVAssistant_" + versionName + ".apk")),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
