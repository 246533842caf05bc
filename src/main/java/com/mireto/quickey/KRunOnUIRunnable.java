/*
 * Runnable base that holds the activity given at construction; subclasses read it through
 * getActivity.
 */
package com.mireto.quickey;

import android.app.Activity;

abstract class KRunOnUIRunnable implements Runnable {
    private Activity mActivity;

    public KRunOnUIRunnable(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
