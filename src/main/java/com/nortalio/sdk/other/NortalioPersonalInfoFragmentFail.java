/*
 * Gives a screen sized to the Activity dimensions from GBSdkAPI, whose only action is to end the
 * host Activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * Inflates nortalio_fragment_personal_info_fail, which has only a close button wired.
 */
public class NortalioPersonalInfoFragmentFail extends Fragment {
	/**
	 * Every getInstance call replaces this with a new fragment.
	 */
	public static NortalioPersonalInfoFragmentFail mFragment;
	private Activity mActivity;
	private ImageButton nortalio_close;

	public static NortalioPersonalInfoFragmentFail getInstance(){
		mFragment = new NortalioPersonalInfoFragmentFail();	
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the click listener can reach the Activity later.
		mActivity = getActivity();
		View view = LayoutInflater
				.from(mActivity)
				.inflate(
						ResourceUtil.getLayoutId(mActivity,
								"nortalio_fragment_personal_info_fail"), null);
		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_close"));
		nortalio_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finishes the host Activity rather than just removing this fragment.
				mActivity.finish();
			}
		});

		//设置fragment 布局参数
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity()));
		// Inflating with a null parent leaves the root without params, so these supply the
		// Activity-sized width and height.
		view.setLayoutParams(lp);
		return view;
	}

}
