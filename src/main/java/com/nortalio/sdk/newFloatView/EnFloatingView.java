/*
 * A FloatingMagnetView holding one wrap-content ImageView. Its picture is the given drawable
 * resource, or GBSdkAPI's picture resource 0 when the resource is 0.
 */
package com.nortalio.sdk.newFloatView;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortalio.sdk.core.GBSdkAPI;

/**
 * 遊戲中的浮標：顯示平台的浮標圖示（GBSdkAPI.getPicResId(0)），沒有指定圖示時用它。
 */
public class EnFloatingView extends FloatingMagnetView {
    private final ImageView mIcon;

    public EnFloatingView(Context context) {
        this(context, 0);
    }

    public EnFloatingView(Context context, @DrawableRes int resource) {
        super(context, null);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setIconImage(resource);
    }

    public void setIconImage(@DrawableRes int resource) {
        // 0 means "use the default", so calling setIconImage(0) later restores the platform icon
        // instead of clearing the image.
        mIcon.setImageResource(resource != 0 ? resource : GBSdkAPI.getInstance().getPicResId(0));
    }
}
