/*
 * Static helpers that build and show the app's small dialogs from layout resources: exit
 * confirmation, stopping a clean, a plain message, an external storage notice and a loading
 * indicator. Each inflates its layout, wraps it in a Dialog sized to wrap its content, wires its
 * buttons with anonymous listeners and shows it at once. Each returns the shown dialog, or null
 * when its context check fails, so callers can dismiss it later and must allow for null.
 */
package com.zalvono.tvassistant.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.cleantv.ui.CleanTVActivity;
import com.zalvono.tvassistant.storage.ui.TvStorageManageActivity;
import com.zalvono.tvassistant.utils.StringUtils;

public class CustomDialog {


	/**
	 * 弹出退出对话框
	 * 
	 * @param context
	 */
	public static Dialog showExitDialog(final Activity context) {
		// Stays null, and is returned as null, when the activity is missing or finishing; no
		// window is shown then.
		Dialog alterDialog = null;
		View vInform = LayoutInflater.from(context).inflate(
				R.layout.dialog_exit, null);
		if (context != null && !context.isFinishing()) {

			alterDialog = new Dialog(context, R.style.exit_dialog);
			alterDialog.setContentView(vInform, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Outside touches do not dismiss it, so the choice has to come from one of the two
			// buttons or the back key.
			alterDialog.setCanceledOnTouchOutside(false);
			final Dialog dialog = alterDialog;

			Button btnCancel = (Button) alterDialog
					.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			Button btnExit = (Button) alterDialog.findViewById(R.id.btn_exit);
			btnExit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ends the whole process at once rather than finishing activities one by one.
					System.exit(0);

				}
			});

			alterDialog.show();

		}
		return alterDialog;
	}

	/**
	 * 弹出清理界面的退出dialog
	 * 
	 * @param context
	 */
	public static Dialog showCleanExitDialog(final CleanTVActivity context) {
		Dialog alterDialog = null;
		View vInform = LayoutInflater.from(context).inflate(
				R.layout.dialog_stop_clean, null);
		if (context != null && !context.isFinishing()) {

			alterDialog = new Dialog(context, R.style.exit_dialog);
			alterDialog.setContentView(vInform, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			alterDialog.setCanceledOnTouchOutside(false);
			// The final copy lets the listeners below dismiss this dialog.
			final Dialog dialog = alterDialog;

			Button btnCancel = (Button) alterDialog
					.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			Button btnExit = (Button) alterDialog.findViewById(R.id.btn_ok);
			btnExit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// updateCleanInform runs before finish(), while the activity is still running.
					context.updateCleanInform();
					context.finish();

				}
			});

			alterDialog.show();

		}
		return alterDialog;
	}

	/**
	 * 显示消息
	 * 
	 * @param context
	 * @param msg
	 */
	public static Dialog showMessageDialog(Context context, String msg) {
		Dialog alterDialog = null;
		View vInform = LayoutInflater.from(context).inflate(
				R.layout.dialog_message, null);
		if (context != null) {
			// With an empty message, the text that the layout itself puts in tv_content stays.
			if (!StringUtils.isEmpty(msg)) {
				TextView tvMsg = (TextView) vInform
						.findViewById(R.id.tv_content);
				tvMsg.setText(msg);
			}

			alterDialog = new Dialog(context, R.style.exit_dialog);
			alterDialog.setContentView(vInform, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Unlike the other dialogs here, this one closes on an outside touch.
			alterDialog.setCanceledOnTouchOutside(true);
			alterDialog.show();

		}
		return alterDialog;

	}
	
	/**
	 * 拓展存储卡编辑提醒
	 * @param context
	 * 
	 */
	public static Dialog showStorageNotifyDialog(final Context context) {
		Dialog alterDialog = null;
		View vInform = LayoutInflater.from(context).inflate(
				R.layout.dialog_extenal_storage_notify, null);
		if (context != null) {

			alterDialog = new Dialog(context, R.style.exit_dialog);
			alterDialog.setContentView(vInform, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			alterDialog.setCanceledOnTouchOutside(false);
			// A system-alert window type lets the dialog show without an Activity window, which
			// matters because this method accepts any Context.
			alterDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			final Dialog dialog = alterDialog;

			Button btnCancel = (Button) alterDialog
					.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button btnSure = (Button) alterDialog
					.findViewById(R.id.btn_sure);
			btnSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mountedIntent = new Intent();
					// Needed to start an activity from a context that may not be an Activity.
					mountedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					mountedIntent.setClass(context, TvStorageManageActivity.class);
					context.startActivity(mountedIntent);
					dialog.dismiss();

				}
			});
			// Gives the confirm button initial focus, so a remote's select key acts on it.
			btnSure.requestFocus();

			alterDialog.show();

		}
		return alterDialog;
	}

	/**
	 * 弹出提示框
	 * 
	 * @param context
	 * @param message
	 */
	public static Dialog showLoadDataDialog(final Activity context,
			String message) {
		Dialog dlgLoading = null;
		View vLoad = LayoutInflater.from(context).inflate(
				R.layout.dialog_loading, null);
		if (context != null && !context.isFinishing()) {
			dlgLoading = new Dialog(context, R.style.loading_dialog);
			// Back can cancel the loading dialog, but outside touches cannot.
			dlgLoading.setCancelable(true);
			dlgLoading.setContentView(vLoad, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dlgLoading.setCanceledOnTouchOutside(false);

			TextView tvTitle = (TextView) dlgLoading
					.findViewById(R.id.tv_title);
			// The message is set even when it is null or empty.
			tvTitle.setText(message);

			dlgLoading.show();

		}
		return dlgLoading;
	}

}
