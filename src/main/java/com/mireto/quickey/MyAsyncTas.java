/*
 * Runs one KRunnable's getResponse on a shared worker pool and hands its result to onResult on the
 * main thread, optionally behind a cancellable progress dialog. execute shows the dialog first,
 * posting it to the main looper when it is called from another thread, and then starts the work.
 * The worker posts finish back through mUiHandler. mCancelled is set by the dialog's cancel
 * listener and read by showDialog and finish: once it is set, the dialog is not shown again and
 * the result is dropped.
 */
package com.mireto.quickey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mireto.quickey.utils.KLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在工作线程中执行 KRunnable.getResponse, 结果回到 UI 线程. 任务之间并行 (支付通知的重试会等待几分钟,
 * 不能挡住其它请求). needAnimation 时显示可取消的等待框, 取消则回调 onCancel 并丢弃结果.
 */
class MyAsyncTas {
    /**
     * A cached pool starts a new thread whenever all existing ones are busy, so one slow task
     * never waits for another to finish.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final Activity mActivity;
    private final boolean mNeedAnimation;
    private final String mName;
    private final KRunnable mTask;
    /**
     * Bound to the main looper whatever thread builds this object, so every post runs on the UI
     * thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;
    /**
     * Written and read only on the UI thread (cancel listener, showDialog, finish), so it needs no
     * locking.
     */
    private boolean mCancelled = false;

    MyAsyncTas(Activity activity, boolean needAnimation, String name, KRunnable task) {
        mActivity = activity;
        mNeedAnimation = needAnimation;
        mName = name;
        mTask = task;
    }

    void execute() {
        KLog.d(KLog.Tag.QUICKEY, "MyAsyncTas " + mName + " execute");
        if (mNeedAnimation) {
            // On the main thread the dialog is shown before the worker starts. Otherwise its post
            // is queued before the worker exists, so on the same looper it still runs before
            // finish's later post.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showDialog();
            } else {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                // A RuntimeException from getResponse is only logged. onResult still runs, with
                // null, just as for a null response.
                try {
                    response = mTask.getResponse();
                } catch (RuntimeException e) {
                    // 与没有应答一样处理
                    Log.e("QUICKEY", "MyAsyncTas " + mName + " failed", e);
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final String result = response;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        });
    }

    /** UI 线程 */
    private void showDialog() {
        // With no activity, a finishing activity, or an earlier cancel, no dialog is made; finish
        // then finds mDialog null and only delivers the result.
        if (mCancelled || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage("请稍候...");
        // The back key can cancel the dialog, but a touch outside it cannot.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The flag is set before onCancel runs. The worker is not interrupted, so finish
                // must see the flag when the response arrives later.
                mCancelled = true;
                KLog.d(KLog.Tag.QUICKEY, "MyAsyncTas " + mName + " cancelled");
                mTask.onCancel();
            }
        });
        mDialog.show();
    }

    /** UI 线程 */
    private void finish(String response) {
        // After a cancel the dialog is already gone and onCancel has fired, so onResult is never
        // called.
        if (mCancelled) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared so the dismissed dialog, and through it the activity, is no longer referenced.
        mDialog = null;
        mTask.onResult(response);
    }
}
