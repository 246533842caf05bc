/*
 * Base fragment that logs its class name on create and drops clicks that come within one second of
 * the last accepted click. All other clicks go to onClickRaw, which subclasses override.
 */
package com.nortalio.sdk.usersystem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nortalio.sdk.log.GBLog;

public class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so the one-second window is shared by every BaseFragment instance.
	 */
	private static long lastClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GBLog.i(this.getClass().getSimpleName());
	}

	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long sinceLastClick = now - lastClickTime;

		// Example: with the last accepted click at 5000 ms, a click at 5400 is dropped without
		// moving the timestamp, and a click at 6100 is accepted. A zero or negative gap is also
		// accepted.
		if (0 < sinceLastClick && sinceLastClick < 1000) { //解决双击问题
			return true;
		} else {
			lastClickTime = now;
			return false;
		}
	}

	public void onClickRaw(View v) {
	}

	@Override
	public void onClick(View v) {
		if (isFastDoubleClick()) return;
		onClickRaw(v);
	}
}
