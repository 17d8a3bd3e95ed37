/*
 * Activity base that removes the title bar and runs work on the application's fast thread pool,
 * which requires the application object to be an AssistantApplication. doProgress waits behind a
 * spinner dialog, doProgressHor waits behind a horizontal bar fed through an IProgressListener,
 * and doAsyn shows nothing. The first two post their dialog updates and callbacks to the UI
 * thread, while doAsyn calls back on the pool thread. stopThread turns true when the
 * showProgressDialog dialog is cancelled, on back press and on destroy.
 */
package com.zalvono.tvassistant.pub.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.zalvono.tvassistant.AssistantApplication;
import com.zalvono.tvassistant.pub.Callback;
import com.zalvono.tvassistant.pub.controller.IProgressListener;
import com.zalvono.tvassistant.pub.controller.ProgressCallable;

import java.util.concurrent.Callable;

/**
 * Android Activity 基类
 * 
 */
public class BaseActivity extends Activity implements OnCancelListener {

    // 加载页进度条
    private ProgressDialog mProgressDialog = null;
    /**
     * Only ever set to true in this class; nothing here clears it.
     */
    protected boolean stopThread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so subclasses call
        // setContentView after this super call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 加载进度对话框
     * 
     * @param context
     *            加载文本信息
     */
    protected void showProgressDialog(String context) {
        // Each activity keeps its own dialog; a second call closes the earlier one first.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The parameter is the message text; the title is empty.
        mProgressDialog = ProgressDialog.show(this, "", context);
        mProgressDialog.setCancelable(true);
        // Because this activity is the listener, cancelling this dialog, for example with the back
        // key, runs onCancel and finishes the activity.
        mProgressDialog.setOnCancelListener(this);
    }

    /**
     * 关闭进度对话框
     */
    protected void closeProgressDialog() {
        // Assumes showProgressDialog ran first; the field keeps the dialog after it is dismissed.
        mProgressDialog.dismiss();
    }

    /**
     * 
     * @param dialogTitle
     *            过度框提示文字
     * @param dialogBody
     *            过渡框提示文字
     * @param pCallable
     *            数据回调处理
     * @param pCallback
     *            待渲染数据回调
     * @param stopCallback
     *            任务取消回调
     * @param <T>
     *            数据类型封装
     */
    protected <T> void doProgress(final String dialogTitle, final String dialogBody, final Callable<T> pCallable,
            final Callback<T> pCallback, final Callback<Boolean> stopCallback) {
        // This local dialog is separate from the field used by showProgressDialog and
        // closeProgressDialog.
        final ProgressDialog progressDialog = ProgressDialog.show(this, dialogTitle, dialogBody);
        // This show overload creates a dialog the user cannot cancel, so this listener runs only
        // when the failure path below calls cancel.
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (stopCallback != null) {
                    stopCallback.onCallback(false);
                }
                dialog.cancel();
            }
        });

        ((AssistantApplication) getApplication()).addTaskToFastThreadPool(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the callable throws, the dialog is cancelled, which reports false to
                    // stopCallback; pCallback is not called.
                    final T result = pCallable.call();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Dismiss and pCallback both run on the main thread, and pCallback
                            // also receives a null result.
                            progressDialog.dismiss();
                            pCallback.onCallback(result);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    /**
     * 
     * @param title
     *            过度框提示标题
     * @param message
     *            过度框提示文字
     * @param max
     *            最大值
     * @param pCallable
     *            待渲染数据回调
     * @param pCallback
     *            数据回调处理
     * @param stopCallback
     *            任务取消回调
     * @param <T>
     *            回调参数
     */
    protected <T> void doProgressHor(final String title, final String message, final int max,
            final ProgressCallable<T> pCallable, final Callback<T> pCallback, final Callback<Boolean> stopCallback) {
        final ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setTitle(title);
        pdialog.setMessage(message);
        pdialog.setIndeterminate(false);
        // With cancelable off, the button is the only way for the user to leave the dialog.
        pdialog.setCancelable(false);
        // setProgress values are clamped to 0..max, so with max 100 a report of 150 shows as full.
        pdialog.setMax(max);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Pressing the button does not interrupt the worker; when the worker finishes it still
        // dismisses the dialog and calls pCallback with its result.
        pdialog.setButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (stopCallback != null) {
                    stopCallback.onCallback(true);
                }
                dialog.cancel();
                Toast.makeText(getBaseContext(), "\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            }
        });

        pdialog.show();

        ((AssistantApplication) getApplication()).addTaskToFastThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = pCallable.call(new IProgressListener() {
                        @Override
                        public void onProgressChanged(final int pProgress) {
                            // Each report is posted as its own UI task, so the callable may report
                            // from its worker thread and the updates arrive in order.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pdialog.setProgress(pProgress);
                                }
                            });
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pdialog.dismiss();
                            pCallback.onCallback(result);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // A failed task ends like the cancel button, without its toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stopCallback != null) {
                                stopCallback.onCallback(true);
                            }
                            pdialog.cancel();
                        }
                    });
                }
            }
        });
    }

    /**
     * 
     * @param pCallable
     *            待渲染数据回调
     * @param pCallback
     *            数据回调处理
     * @param <T>
     *            回调参数
     */
    protected <T> void doAsyn(final Callable<T> pCallable, final Callback<T> pCallback) {
        ((AssistantApplication) getApplication()).addTaskToFastThreadPool(new Runnable() {

            @Override
            public void run() {
                try {
                    final T result = pCallable.call();
                    // pCallback runs on the pool thread, so the callback itself must post any view
                    // change; failures in either call are only logged.
                    pCallback.onCallback(result);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        // Only the showProgressDialog dialog routes here; the dialogs of the other helpers do not.
        stopThread = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling finishes the activity before the flag is set.
        stopThread = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set again here, so the flag also covers finishes that skip the two paths above.
        stopThread = true;
    }
}
