/*
 * Takes the old password, a new password and its confirmation, checks them locally in a fixed
 * order, and sends updatePasswordRequest only when all the checks pass. The first failing check
 * shows one toast and stops. The close button finishes the hosting activity directly rather than
 * popping a back stack.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.StringUtil;

/**
 * 修改密碼：舊密碼、新密碼、確認新密碼，檢查後送 updatePasswordRequest
 * （結果由 GBHttpHelper 提示，並關掉本頁的 Activity）。
 */
public class NortalioUpdatePasswordFragment extends BaseFragment {
    /**
     * Holds only the most recently created instance, because getInstance overwrites it on every
     * call.
     */
    public static NortalioUpdatePasswordFragment mFragment;

    public static NortalioUpdatePasswordFragment getInstance() {
        mFragment = new NortalioUpdatePasswordFragment();
        return mFragment;
    }

    private Activity mActivity;
    private ImageButton nortalio_close;
    private EditText nortalio_old_pwd;
    private EditText nortalio_new_pwd;
    private EditText nortalio_new_pwd_confirm;
    private Button nortalio_update_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_update_password"), null);
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
        nortalio_old_pwd = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_old_pwd"));
        nortalio_new_pwd = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_new_pwd"));
        nortalio_new_pwd_confirm = (EditText) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_new_pwd_confirm"));
        nortalio_update_submit = (Button) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_update_submit"));
        nortalio_close.setOnClickListener(this);
        nortalio_update_submit.setOnClickListener(this);

        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()),
                GBSdkAPI.getInstance().getActY(getActivity())));
        return view;
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        if (v == nortalio_close) {
            mActivity.finish();
        } else if (v == nortalio_update_submit) {
            String oldPwd = nortalio_old_pwd.getText().toString().trim();
            String newPwd = nortalio_new_pwd.getText().toString().trim();
            // The values are trimmed before the emptiness check, so input of only spaces counts as
            // missing.
            if (oldPwd.equals("") || newPwd.equals("")) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_password"));
            } else if (!StringUtil.checkPassword(nortalio_new_pwd.getText().toString())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_error"));
            } else if (!newPwd.equals(nortalio_new_pwd_confirm.getText().toString().trim())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_two_pwd_error"));
            } else {
                GBHttpHelper.getInstance().updatePasswordRequest(mActivity, oldPwd, newPwd);
            }
        }
    }
}
