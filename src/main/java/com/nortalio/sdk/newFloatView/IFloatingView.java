/*
 * Fluent contract for a floating icon: the setters and attach, detach, add and remove each return
 * the FloatingView so calls can be chained, and getView exposes the EnFloatingView behind it.
 */
package com.nortalio.sdk.newFloatView;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IFloatingView {

    FloatingView icon(@DrawableRes int resource);

    FloatingView listener(MagnetViewListener listener);

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingView attach(Activity activity);

    FloatingView attach(FrameLayout parent);

    FloatingView detach(Activity activity);

    FloatingView detach(FrameLayout parent);

    FloatingView remove();

    FloatingView add();

    EnFloatingView getView();
}
