/*
 * Displays account details passed to getInstance, with a close button and a change-password
 * button. The seven values are held in static fields rather than fragment arguments. getInstance
 * writes them first, and onCreateView reads them when it builds the view. The values belong to the
 * class, so a later getInstance call changes what any instance shows the next time its view is
 * created. The password button hands off to GBSdkAPI, while the close button finishes the host
 * Activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.Map;

public class NortalioPersonalInfoFragment extends Fragment {
	private Button btnEditPwd;
	public static NortalioPersonalInfoFragment mFragment;
	private Activity mActivity;
	/**
	 * The static values start as empty strings, so a fragment created without getInstance shows
	 * blank fields.
	 */
	private static String Uid = "";
	private static String AccID = "";
	private static String AccName = "";
	private static String AccBirthday = "";
	private static String AccEmail = "";
	private static String AccIDNo = "";
	private static String AccPhone = "";
	private ImageButton nortalio_close;
	private TextView nortalio_personal_account;
	private TextView nortalio_personal_uid;
	private TextView nortalio_personal_name;
	private TextView nortalio_personal_birthday;
	private TextView nortalio_personal_email;
	private TextView nortalio_personal_tele;
	private GBSdkAPI gbSdkAPI;
	private Map<String,String> map;
	/**
	 * Overwrites mFragment and every static value. Arguments are stored exactly as passed, with no
	 * checks, and accEmail maps to AccEmail.
	 */
	public static NortalioPersonalInfoFragment getInstance(String Uid,
                                                            String AccID, String AccName, String AccBirthday,
                                                            String accEmail, String AccIDNo, String AccPhone) {
		mFragment = new NortalioPersonalInfoFragment();
		NortalioPersonalInfoFragment.Uid = Uid;
		NortalioPersonalInfoFragment.AccID = AccID;
		NortalioPersonalInfoFragment.AccName = AccName;
		NortalioPersonalInfoFragment.AccBirthday = AccBirthday;
		NortalioPersonalInfoFragment.AccEmail = accEmail;
		NortalioPersonalInfoFragment.AccIDNo = AccIDNo;
		NortalioPersonalInfoFragment.AccPhone = AccPhone;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed by the close listener after this method returns.
		mActivity = getActivity();
		// Inflated with no parent, so the root gets its size only from the explicit params set at
		// the end.
		View view = LayoutInflater
				.from(mActivity)
				.inflate(
						ResourceUtil.getLayoutId(mActivity,
								"nortalio_fragment_personal_info"), null);
		nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
				mActivity, "nortalio_close"));
		btnEditPwd = (Button)view.findViewById(ResourceUtil.getId(mActivity,
				"nortalio_update_password"));
		nortalio_personal_account = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_personal_account"));
		nortalio_personal_uid = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_personal_uid"));
		nortalio_personal_name = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_personal_name"));
		nortalio_personal_birthday = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_personal_birthday"));
		nortalio_personal_email = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_personal_email"));
		nortalio_personal_tele = (TextView) view.findViewById(ResourceUtil
				.getId(mActivity, "nortalio_personal_tele"));
		// The field-to-view mapping lives only in these calls: AccID fills the account view, Uid
		// the uid view, and AccPhone the tele view.
		nortalio_personal_account.setText(AccID);
		nortalio_personal_uid.setText(Uid);
		nortalio_personal_name.setText(AccName);
		nortalio_personal_birthday.setText(AccBirthday);
		nortalio_personal_email.setText(AccEmail);
		nortalio_personal_tele.setText(AccPhone);
		nortalio_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishes the host Activity, removing this screen entirely.
				mActivity.finish();
			}
		});

		btnEditPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delegates to the GBSdkAPI singleton. This fragment stays open and its shown
				// values are not refreshed afterwards.
				GBSdkAPI.getInstance().updatePassword();
			}
		});

		//设置fragment 布局参数
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity()));
		// The size comes from GBSdkAPI for the current Activity and replaces any size from the
		// layout root.
		view.setLayoutParams(lp);
		return view;
	}

}
