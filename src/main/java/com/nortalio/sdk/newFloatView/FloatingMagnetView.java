/*
 * Makes a FrameLayout draggable. ACTION_DOWN records where the view and finger start, and
 * ACTION_MOVE follows the finger once it passes the touch slop. ACTION_UP either snaps the view to
 * the nearer side or, if it never moved, clicks and notifies the listener. The screen size is
 * refreshed on each press and on configuration change, and is used whenever the parent reports no
 * size.
 */
package com.nortalio.sdk.newFloatView;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可拖動的浮標：手指拖動時跟著移動，放開後吸附到較近的左右邊緣；
 * 沒有拖動的一次觸摸視為點擊，交給 MagnetViewListener。
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * 吸附時與螢幕邊緣的距離(px)
     */
    private static final int MARGIN_EDGE = 13;
    private static final int MOVE_DURATION = 300;

    private MagnetViewListener mMagnetViewListener;

    /**
     * 螢幕寬高(px)，按下時與畫面旋轉時更新；GBFloatListener 用來置中面板
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    private float mOriginalX;
    private float mOriginalY;
    private float mDownRawX;
    private float mDownRawY;
    private boolean mMoved;
    /**
     * Movement smaller than this on both axes counts as a tap, not a drag.
     */
    private final int mTouchSlop;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        updateSize();
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        this.mMagnetViewListener = magnetViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateSize();
                // Cancelling a snap animation that is still running stops it from overwriting the
                // start position this drag reads.
                animate().cancel();
                mOriginalX = getX();
                mOriginalY = getY();
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once mMoved is set, the slop check is skipped, so the view keeps following the
                // finger even if it returns near the start. Example with slop 16: dx 10, dy 5 is
                // ignored; at dx 20 the drag begins and X becomes mOriginalX + 20.
                if (!mMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    break;
                }
                mMoved = true;
                setX(mOriginalX + dx);
                // Only Y is clamped; X may pass the edges while dragging, and moveToEdge brings it
                // back on release.
                setY(clampY(mOriginalY + dy));
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    moveToEdge();
                } else {
                    performClick();
                }
                break;
            // A cancelled gesture never clicks, but a drag already under way still snaps.
            case MotionEvent.ACTION_CANCEL:
                if (mMoved) {
                    moveToEdge();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 點擊（觸摸或程式呼叫）通知 listener
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (mMagnetViewListener != null) {
            mMagnetViewListener.onClick(this);
        }
        return true;
    }

    /**
     * 吸附到較近的左右邊緣
     */
    public void moveToEdge() {
        int parentWidth = getParent() instanceof View ? ((View) getParent()).getWidth() : 0;
        int width = parentWidth > 0 ? parentWidth : mScreenWidth;
        // Compares the view's centre with the middle of the width. Example: width 1080, view 100
        // wide at x 400 gives centre 450 < 540, so it snaps left to 13; at x 600 it snaps right to
        // 1080 - 100 - 13 = 967.
        boolean isLeft = getX() + getWidth() / 2f < width / 2f;
        float x = isLeft ? MARGIN_EDGE : width - getWidth() - MARGIN_EDGE;
        animate().x(x).setDuration(MOVE_DURATION).start();
    }

    private float clampY(float y) {
        int parentHeight = getParent() instanceof View ? ((View) getParent()).getHeight() : 0;
        int height = parentHeight > 0 ? parentHeight : mScreenHeight;
        // Keeps the top between 0 and height minus view height. If the view is taller than the
        // container, the max wins and y becomes 0.
        return Math.max(0, Math.min(y, height - getHeight()));
    }

    protected void updateSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSize();
        if (getParent() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    setY(clampY(getY()));
                    moveToEdge();
                }
            });
        }
    }
}
