package com.zalvono.tvassistant.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;

/**
 * Dialog with its own layout. Views exist only after onCreate runs on the first show(), so text
 * set earlier is kept in fields and applied in show().
 */
public class AutoAlertDialog extends AlertDialog implements
		View.OnClickListener {
	private final DialogInterface.OnClickListener mCallBack;
	private TextView mAlertTitleTextView;
	private TextView mTVVersion;
	private TextView mTVDesc;
	private Button mConfirmButton;
	private Button mCancelButton;

	private int confirmBtnStrRes;
	private int cancelBtnStrRes;
	private String mAlertTitle,mAlertMsg;
	private String mStrVersion,mStrDesc;
	private Spanned spanned;

	public AutoAlertDialog(Context context, DialogInterface.OnClickListener callBack) {
		super(context, R.style.auto_dialog);
		this.mCallBack = callBack;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_alert_dialog);
		mAlertTitleTextView = (TextView) findViewById(R.id.alert_title);
		mTVVersion = (TextView) findViewById(R.id.alert_version);
		mTVDesc = (TextView) findViewById(R.id.alert_desc);
		// The confirm button is made focusable and takes the initial focus, so it is the default
		// choice when the dialog opens.
		mConfirmButton = (Button) findViewById(R.id.date_packer_set);
		mConfirmButton.setOnClickListener(this);
		mConfirmButton.setFocusable(true);
		mConfirmButton.requestFocus();
		mCancelButton = (Button) findViewById(R.id.date_packer_cancel);
		mCancelButton.setOnClickListener(this);
	}

	/**
	 * Sets the text to be displayed in the 'positive' button of the dialog.
	 * 
	 * @param btnText
	 *            The text to display in positive button.
	 */
	public void setButtonPositiveText(String btnText) {
		// Before the first show() the button is still null, so this text is dropped. Unlike the
		// int overload, it is not stored for later.
		if (mConfirmButton != null) {
			mConfirmButton.setText(btnText);
		}
	}

	/**
	 * Sets the text to be displayed in the 'negative' button of the dialog.
	 * 
	 * @param btnText
	 *            The text to display in negative button.
	 */
	public void setButtonNegative(String btnText) {
		if (mCancelButton != null) {
			mCancelButton.setText(btnText);
		}
	}

	/**
	 * Sets the text to be displayed in the 'positive' button of the dialog
	 * when it is shown.
	 * 
	 * @param btnText
	 *            The resource id of the text to display in the positive button.
	 */
	public void setButtonPositiveText(int btnText) {
		// Stored only, and applied in show(). A value of 0 or below is ignored there, so 0 means
		// no override.
		confirmBtnStrRes = btnText;
	}

	/**
	 * Sets the text to be displayed in the 'negative' button of the dialog
	 * when it is shown.
	 * 
	 * @param btnText
	 *            The resource id of the text to display in the negative button.
	 */
	public void setButtonNegative(int btnText) {
		cancelBtnStrRes = btnText;
	}

	public void setCancelBtnVisible(int visible) {
		if (mCancelButton != null) {
			mCancelButton.setVisibility(visible);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mAlertTitleTextView != null) {
			mAlertTitleTextView.setText(title);
		}
		// The title is always cached, even when the view is not built yet. A null title throws
		// NullPointerException here.
		mAlertTitle = title.toString();
	}

	public void setVersion(String version) {
		if (mTVVersion != null) {
			mTVVersion.setText(version);
		}
		mStrVersion = version;
	}

	public void setDesc(String desc) {
		if (mTVDesc != null) {
			mTVDesc.setText(desc);
		}
		mStrDesc = desc;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_packer_set:
			if (mCallBack != null) {
				// The callback gets BUTTON_POSITIVE, and the dialog then dismisses itself whether
				// or not a callback is set.
				mCallBack.onClick(this, BUTTON_POSITIVE);
			}
			this.dismiss();
			break;
		case R.id.date_packer_cancel:
			if (mCallBack != null) {
				mCallBack.onClick(this, BUTTON_NEGATIVE);
			}
			mConfirmButton.setFocusable(false);
			this.dismiss();
			break;
		}
	}

	@Override
	public void show() {
		// super.show() must come first. It triggers onCreate on the first show, and the calls
		// below use the buttons without a null check.
		super.show();
		// A cancel turned focus off; a dialog shown again must be confirmable by remote.
		mConfirmButton.setFocusable(true);
		if (confirmBtnStrRes > 0) {
			mConfirmButton.setText(confirmBtnStrRes);
		}
		if (cancelBtnStrRes > 0) {
			mCancelButton.setText(cancelBtnStrRes);
		}
		if (mAlertTitleTextView != null) {
			mAlertTitleTextView.setText(mAlertTitle);
		}
		if (mTVVersion != null) {
			mTVVersion.setText(mStrVersion);
		}
		if (mTVDesc != null) {
			mTVDesc.setText(mStrDesc);
			// The description view is made visible on every show, even when mStrDesc is null.
			mTVDesc.setVisibility(View.VISIBLE);
		}
	}
}
