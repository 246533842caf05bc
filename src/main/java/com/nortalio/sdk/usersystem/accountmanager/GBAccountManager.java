/*
 * Clicks on this screen arrive through BaseFragment's one-second debounce. The root view is sized
 * to the activity through GBSdkAPI. The activity's support fragment manager is used to replace
 * this screen inside the shared container.
 */
package com.nortalio.sdk.usersystem.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * Account manager screen. Close finishes the host activity, and bind swaps the bind form into the
 * "nortalio_details" container.
 */
public class GBAccountManager extends BaseFragment {
	/**
	 * Each getIntance call builds a new fragment and overwrites this static field, so the field
	 * holds only the most recently created instance.
	 */
	public static GBAccountManager intance;

	public static GBAccountManager getIntance() {
		intance = new GBAccountManager();
		return intance;
	}

	private Activity mActivity;
	private ImageButton nortalio_close;
	private Button btnBind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// The activity's manager is used so the replace swaps out this fragment itself rather than
		// a child view.
		mFragmentManager = getActivity().getSupportFragmentManager();
		// The layout is inflated with no parent, which is why layout params are set on the root
		// view explicitly before it is returned.
		View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_account_manager"), null);
		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
		btnBind = (Button) view.findViewById(ResourceUtil.getId(mActivity, "btn_gb_tourist_bind"));
		nortalio_close.setOnClickListener(this);
		btnBind.setOnClickListener(this);

		// Size the view to the activity's dimensions
		view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()),
														GBSdkAPI.getInstance().getActY(getActivity())));

		return view;
	}

	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		// Clicks are matched by view reference, and any other view's click does nothing.
		if (v == btnBind) {
			replaceFragment(GBBindAccountFragment.getInstance());
		}
		else if(v == nortalio_close) {
			mActivity.finish();
		}
	}

	private FragmentManager mFragmentManager;

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(ResourceUtil.getId(mActivity, "nortalio_details"), fragment);
		ft.commitAllowingStateLoss();
	}

}
