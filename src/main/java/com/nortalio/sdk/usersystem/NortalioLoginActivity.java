/*
 * Hosts SDK screens in the "nortalio_details" container and chooses the fragment from the intent's
 * "login_key" extra. Some keys also read further extras that are passed to the chosen fragment.
 * The first press of the back key opens the SDK exit dialog instead of closing the activity.
 */
package com.nortalio.sdk.usersystem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.other.NortalioFansFragment;
import com.nortalio.sdk.other.NortalioNoticeFragment;
import com.nortalio.sdk.other.NortalioPersonalInfoFragment;
import com.nortalio.sdk.other.NortalioPersonalInfoFragmentFail;
import com.nortalio.sdk.usersystem.accountmanager.GBAccountManager;
import com.nortalio.sdk.usersystem.common.AutoLoginFragment;
import com.nortalio.sdk.usersystem.common.CommonLoginFragment;
import com.nortalio.sdk.usersystem.common.NortalioUpdatePasswordFragment;
import com.nortalio.sdk.usersystem.welcome.NortalioWelcomeFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

public class NortalioLoginActivity extends BaseActivity {
	private String login_flag;
	private FragmentManager mFragmentManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CH_log", "onCreate NortalioLoginActivity");
		setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_login"));
		mFragmentManager = getSupportFragmentManager();
		// The launching intent must carry extras with "login_key", because judgeRelaceFragment
		// calls equals on this value.
		login_flag = getIntent().getExtras().getString("login_key");

		judgeRelaceFragment();
		Log.d("CH_log", "login_flag " + login_flag);
	}

	/**
	 * commitAllowingStateLoss lets the swap run even after the activity state is saved, but the
	 * change may not survive a state restore.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(ResourceUtil.getId(this, "nortalio_details"), fragment);
		ft.commitAllowingStateLoss();
	}

	private void judgeRelaceFragment() {
		// CommonLoginFragment is committed first, and each branch then replaces it in a second
		// transaction, so the last replace decides what is shown.
		replaceFragment(CommonLoginFragment.getInstance());

		if (login_flag.equals("welcome")) {
			String userName = getIntent().getStringExtra("user_name");
			// The name is set on the shared welcome instance before that instance is swapped in.
			NortalioWelcomeFragment.getInstance().setUserName(userName);
			replaceFragment(NortalioWelcomeFragment.getInstance());
		} else if (login_flag.equals("account_manager")) {
			replaceFragment(GBAccountManager.getIntance());
		} else if (login_flag.equals("notice")) {
			replaceFragment(NortalioNoticeFragment.getInstance());
		} else if (login_flag.equals("fans")) {
			replaceFragment(NortalioFansFragment.getInstance());
		} else if (login_flag.equals("personal_info")) {
			// The seven account fields are forwarded as they are, and any missing extra arrives as
			// null.
			String Uid = getIntent().getStringExtra("Uid");
			String AccID = getIntent().getStringExtra("AccID");
			String AccName = getIntent().getStringExtra("AccName");
			String AccBirthday = getIntent().getStringExtra("AccBirthday");
			String AccEmail = getIntent().getStringExtra("AccEmail");
			String AccIDNo = getIntent().getStringExtra("AccIDNo");
			String AccPhone = getIntent().getStringExtra("AccPhone");
			replaceFragment(NortalioPersonalInfoFragment.getInstance(Uid, AccID, AccName, AccBirthday, AccEmail, AccIDNo, AccPhone));
		} else if (login_flag.equals("personal_info_fail")) {
			replaceFragment(NortalioPersonalInfoFragmentFail.getInstance());
		} else if (login_flag.equals("update_password")) {
			replaceFragment(NortalioUpdatePasswordFragment.getInstance());
		} else {
			// This branch handles any other flag. An empty saved "user_name" shows the common
			// login, and any other value shows auto login. getSingleString must return a non-null
			// value, because equals is called on it.
			if (ShareFileUtil.getSingleString(this, "user_name").equals("")) {
				replaceFragment(CommonLoginFragment.getInstance());
			} else {
				replaceFragment(AutoLoginFragment.getInstance());
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("CH_log", "keyCode:" + keyCode);

		boolean isFlag = false;
		// Only the first back event (repeat count 0) shows the dialog and is consumed. Repeated
		// back events and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			GBSdkAPI.getInstance().showExitDialog(this);
			isFlag = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}
}
