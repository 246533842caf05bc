/*
 * Shows a welcome line with the account name and finishes the hosting activity CLOSE_DELAY
 * milliseconds after its view is created. getInstance returns a shared instance until that
 * instance is attached; onAttach then clears the shared reference, so the next login gets a new
 * fragment. The name is kept in the arguments, and the close timer is cancelled when the view is
 * destroyed.
 */
package com.nortalio.sdk.usersystem.welcome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * 登入成功後的歡迎頁：顯示帳號名稱，CLOSE_DELAY 後關掉登入的 Activity。
 * NortalioLoginActivity 先 getInstance().setUserName(...) 再 getInstance() 放進容器，
 * 所以在放進 Activity 之前 getInstance() 都回傳同一個。
 */
public class NortalioWelcomeFragment extends BaseFragment {
    /**
     * The delay is in milliseconds, as Handler.postDelayed expects.
     */
    private static final long CLOSE_DELAY = 2000;

    private static NortalioWelcomeFragment mFragment;

    /**
     * Synchronized on the class, the same lock that onAttach takes before it clears the reference.
     */
    public static synchronized NortalioWelcomeFragment getInstance() {
        if (mFragment == null) {
            mFragment = new NortalioWelcomeFragment();
        }
        return mFragment;
    }

    /**
     * The no-argument Handler uses the Looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler();
    /**
     * The activity may already be gone when the timer fires, in which case nothing happens.
     */
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    public void setUserName(String userName) {
        // 存在 arguments，Activity 重建時名字還在
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putString("user_name", userName);
        // setArguments is called only when no bundle exists yet, because it can throw once the
        // fragment has been added. Otherwise the existing bundle is changed in place.
        if (getArguments() == null) {
            setArguments(args);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 已放進 Activity，下一次登入要用新的
        synchronized (NortalioWelcomeFragment.class) {
            // The reference is cleared only if it still points to this instance, so a newer
            // instance created in the meantime is kept.
            if (mFragment == this) {
                mFragment = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        String userName = getArguments() == null ? null : getArguments().getString("user_name");
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "nortalio_fragment_welcome"), null);
        TextView name = (TextView) view.findViewById(ResourceUtil.getId(activity, "nortalio_welcome_name"));
        // A missing name is shown as an empty string instead of the text "null".
        name.setText(activity.getString(ResourceUtil.getStringId(activity, "nortalio_welcome"), userName == null ? "" : userName));

        // The timer starts on each view creation, so a recreated view waits the full 2000 ms
        // again.
        mHandler.postDelayed(close, CLOSE_DELAY);

        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the callback stops a pending close from finishing the activity after this view
        // is gone.
        mHandler.removeCallbacks(close);
        super.onDestroyView();
    }
}
