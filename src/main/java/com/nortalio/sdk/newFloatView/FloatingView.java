/*
 * One shared instance keeps the floating icon and the settings used to build it. Icon, listener
 * and layout params set through the chainable setters are stored and applied both to the current
 * view and to any view a later add() creates. The container is held weakly: attach() records it
 * even before a view exists, and add() places a new view into it if it is still alive. remove()
 * drops the view and notifies the listener, while detach() only takes it out of a container and
 * keeps it for the next attach.
 */
package com.nortalio.sdk.newFloatView;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortalio.sdk.core.GBSdkAPI;

import java.lang.ref.WeakReference;

/**
 * 浮標管理（單例）：add() 建立浮標，attach() 把它放進 Activity 的內容區（android.R.id.content），
 * remove() 把它拿掉。GBSdkAPI 在 onResume（已登入）時 add/listener/attach，在 onPause 與登出時 remove。
 * 都在主執行緒呼叫。
 */
public class FloatingView implements IFloatingView {
    private static FloatingView mInstance;

    private EnFloatingView mEnFloatingView;
    private WeakReference<FrameLayout> mContainer;
    @DrawableRes
    private int mIconRes;
    private ViewGroup.LayoutParams mLayoutParams;
    private MagnetViewListener mListener;

    private FloatingView() {
    }

    /**
     * Lazily creates the instance; synchronized so two first calls at once can't create two.
     */
    public static synchronized FloatingView get() {
        if (mInstance == null) {
            mInstance = new FloatingView();
        }
        return mInstance;
    }

    @Override
    public FloatingView remove() {
        // 沒有浮標時什麼都不做
        EnFloatingView view = mEnFloatingView;
        if (view == null) {
            return this;
        }
        // The field is cleared before the view is removed and the listener called, so a listener
        // that calls add() or remove() sees no current view.
        mEnFloatingView = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (mListener != null) {
            mListener.onRemove(view);
        }
        return this;
    }

    @Override
    public FloatingView add() {
        // A second add() while a view exists does nothing, so repeated calls never create a second
        // icon.
        if (mEnFloatingView != null) {
            return this;
        }
        Activity activity = GBSdkAPI.getInstance().mActivity;
        if (activity == null) {
            Log.d("CH_log", "FloatingView add: no activity");
            return this;
        }
        // 用 Application 的 Context，單例不留住 Activity
        mEnFloatingView = new EnFloatingView(activity.getApplicationContext(), mIconRes);
        mEnFloatingView.setLayoutParams(getParams());
        mEnFloatingView.setMagnetViewListener(mListener);
        // If no container was attached, or it has been collected, the view is created but stays
        // off screen until attach() is called.
        FrameLayout container = getContainer();
        if (container != null) {
            container.addView(mEnFloatingView);
        }
        return this;
    }

    @Override
    public FloatingView icon(@DrawableRes int resource) {
        mIconRes = resource;
        if (mEnFloatingView != null) {
            mEnFloatingView.setIconImage(resource);
        }
        return this;
    }

    @Override
    public FloatingView listener(MagnetViewListener listener) {
        mListener = listener;
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(listener);
        }
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView attach(Activity activity) {
        attach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView attach(FrameLayout container) {
        if (container == null) {
            return this;
        }
        mContainer = new WeakReference<FrameLayout>(container);
        if (mEnFloatingView == null || mEnFloatingView.getParent() == container) {
            return this;
        }
        // A view can have only one parent, so it is taken out of its old one first; otherwise
        // addView would throw IllegalStateException.
        if (mEnFloatingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
        }
        container.addView(mEnFloatingView);
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        detach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView detach(FrameLayout container) {
        if (container == null) {
            return this;
        }
        if (mEnFloatingView != null && mEnFloatingView.getParent() == container) {
            container.removeView(mEnFloatingView);
        }
        // The remembered container is forgotten only when it is the one being detached; detaching
        // another frame leaves it in place.
        if (getContainer() == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public EnFloatingView getView() {
        return mEnFloatingView;
    }

    private FrameLayout getContainer() {
        return mContainer == null ? null : mContainer.get();
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private ViewGroup.LayoutParams getParams() {
        if (mLayoutParams != null) {
            return mLayoutParams;
        }
        // 預設貼在左邊、垂直置中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        return params;
    }
}
