/*
 * Reuses the registration layout as an account-binding form. It hides the logo and the
 * back-to-login link, sets binding text on the title and button, and checks the input locally.
 * When the checks pass, it sends the trimmed email and password through
 * GBHttpHelper.bindAccountRequest. Close finishes the host activity, and nortalio_ll1 swaps in the
 * member-rules page. Clicks go through BaseFragment's one-second debounce.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.common.CommonLoginFragment;
import com.nortalio.sdk.usersystem.common.NortalioMemberFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.StringUtil;

public class GBBindAccountFragment extends BaseFragment {
	/**
	 * Each getInstance call creates a new fragment and overwrites this static field with it.
	 */
	public static GBBindAccountFragment mFragment;

	public static GBBindAccountFragment getInstance() {
		mFragment = new GBBindAccountFragment();
		return mFragment;
	}

	private Activity mActivity;
	private ImageButton nortalio_close;
	private EditText nortalio_mail;
	private EditText nortalio_pwd;
	private EditText nortalio_pwd_confirm;
	private TextView nortalio_register;
	private TextView nortalio_backlogin;
	private ImageView nortalio_logo;
	private TextView nortalio_title;
	private LinearLayout nortalio_ll1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mFragmentManager = getActivity().getSupportFragmentManager();
		// httpHelper is assigned here, so onClickRaw depends on the view having been created
		// first.
		httpHelper = GBHttpHelper.getInstance();
		View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_register"), null);

		ImageView logo = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_logo"));
		logo.setImageResource(GBSdkAPI.getInstance().getPicResId(3));

		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
		nortalio_mail = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_mail"));
		nortalio_pwd = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_pwd"));
		nortalio_pwd_confirm = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_pwd_confirm"));
		nortalio_register = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_register"));
		nortalio_backlogin = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_backlogin"));
		nortalio_logo = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_logo"));
		nortalio_logo.setImageResource(GBSdkAPI.getInstance().getPicResId(3));
		nortalio_title = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_title"));
		nortalio_ll1 = (LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_ll1"));
		nortalio_ll1.setOnClickListener(this);

		// Views set to GONE receive no clicks, so the back-to-login branch runs only if that view
		// is made visible again.
		nortalio_logo.setVisibility(View.GONE);
		nortalio_backlogin.setVisibility(View.GONE);
		// String ids are resolved by name at run time, so the layout's registration text is
		// replaced with the binding text.
		nortalio_title.setText(mActivity.getString(ResourceUtil.getStringId(mActivity, "gb_account_bind")));
		nortalio_register.setText(mActivity.getString(ResourceUtil.getStringId(mActivity,"gb_bind_account")));

		nortalio_close.setOnClickListener(this);
		nortalio_register.setOnClickListener(this);
		nortalio_backlogin.setOnClickListener(this);

		// Size the view to the activity's dimensions
		view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()),
														GBSdkAPI.getInstance().getActY(getActivity())));

		return view;
	}

	@Override
	public void onClickRaw(View view) {
		super.onClickRaw(view);
		if (view == nortalio_close) {
			mActivity.finish();
		} else if (view == nortalio_register) {
			// The request is sent only after every local check passes, using trimmed email and
			// password values.
			if (checkParams()) {
				httpHelper.bindAccountRequest(mActivity, nortalio_mail.getText().toString().trim(), nortalio_pwd.getText().toString().trim());
			}
		} else if (view == nortalio_backlogin) {
			replaceFragment(CommonLoginFragment.getInstance());
		} else if (view == nortalio_ll1) {
			// MEMBER_RULE selects which member page the fragment shows.
			replaceFragment(NortalioMemberFragment.getInstance(NortalioMemberFragment.MEMBER_RULE));
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so at most one toast is shown. Emptiness
	 * is tested on the untrimmed email and password, and the email format on the trimmed email.
	 * Password strength is tested on the untrimmed password, and the confirmation is compared
	 * after trimming both fields. Example: with password "abc123 " and confirmation "abc123", the
	 * passwords match after trimming, so the result is valid if checkPassword accepts "abc123 ".
	 */
	private boolean checkParams() {
		boolean valid = false;

		if (!nortalio_mail.getText().toString().equals("") && !nortalio_pwd.getText().toString().equals("")) {
			if (!StringUtil.isEmail(nortalio_mail.getText().toString().trim())) {
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_mail_error"));
			} else if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_error"));
			} else if (nortalio_pwd.getText().toString().trim().equals(nortalio_pwd_confirm.getText().toString().trim())) {
				valid = true;
			} else {
				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_two_pwd_error"));
			}
		} else {
			CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));
		}
		return valid;
	}

	private GBHttpHelper httpHelper;

	private FragmentManager mFragmentManager;

	/**
	 * Replaces the content of the same "nortalio_details" container that the host activity fills,
	 * so the new screen takes this fragment's place.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(ResourceUtil.getId(mActivity, "nortalio_details"), fragment);
		ft.commitAllowingStateLoss();
	}

}
