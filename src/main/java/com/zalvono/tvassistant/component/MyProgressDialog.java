/*
 * Alert dialog with its own layout, holding a title, a message and a SelfProgressBar. The title
 * and message are cached in fields, so values given before onCreate inflates the layout are
 * applied there, and later calls write straight into the views.
 */
package com.zalvono.tvassistant.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;

public class MyProgressDialog extends AlertDialog {
	private TextView mAlertMsgTextView;
	private TextView mAlertTitleTextView;
	private SelfProgressBar mSelfProgressBar;
	private CharSequence mTitle;
	private CharSequence mMessage;

	public MyProgressDialog(Context context) {
		super(context, R.style.auto_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_progress_dialog);
		mAlertMsgTextView = (TextView) findViewById(R.id.alert_msg);
		mAlertTitleTextView = (TextView) findViewById(R.id.alert_title);
		mSelfProgressBar = (SelfProgressBar) findViewById(R.id.alert_progressbar);
		// Texts set before the dialog was first shown are applied now.
		if (mTitle != null) {
			mAlertTitleTextView.setText(mTitle);
		}
		if (mMessage != null) {
			mAlertMsgTextView.setText(mMessage);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mAlertTitleTextView != null) {
			mAlertTitleTextView.setText(title);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mAlertMsgTextView != null) {
			mAlertMsgTextView.setText(message);
		}
	}

	/**
	 * Uses the inflated views directly, so it needs onCreate to have run. It replaces the message
	 * with the percentage: 42 shows "42%".
	 */
	public void setProgress(int progress) {
		mSelfProgressBar.setProgress(progress);
		mAlertMsgTextView.setText(String.valueOf(progress) + "%");
	}
}
