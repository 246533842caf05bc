/*
 * Draggable floating icon. The constructor inflates its layout, records the size in static fields
 * and, 5 s later, runs a task that docks the icon: it shrinks it to 45 px, snaps it to the nearer
 * screen edge, swaps in an edge image and makes it semi-transparent. A drag enlarges the icon,
 * cancels docking and moves it; releasing within 10 px counts as a tap and toggles the big panel,
 * otherwise docking is rescheduled. All moves go through the LayoutParams passed in by setParams,
 * which must happen before the first touch or the docking task runs.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nortalio.sdk.core.GBSdkAPI;

import java.lang.reflect.Field;

/**
 * 小悬浮窗的实现。
 */

public class FloatWindowSmall extends LinearLayout {

    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;
	
	/**
     *书本宽度(不算透明边界)
     */
    private static final int BIG_WIDTH = 540;
	
	/**
     *校准图标与书本对齐的偏移量
     */
     private static final int WIDTH_OFFEST = 10;
	 
	 /**
     *书本厚度(不算透明边界)
     */
     private static final int SMALL_WIDTH = 150;
	 
	/**
     *关闭事件栏偏移量
     */
    private static final int HEIGHT_OFFEST = 100;
	
    /**
     * 系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams mParams;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

	/**
	 * Captured once in the constructor; a later rotation does not update it.
	 */
	private int mScreenWidth;

    /**
     * 浮标的View
     */
    private View mView;
    private Handler mHandler;
	
	/**
     * 用于将浮标收至屏幕边缘。
     */
    private Runnable mRunnable;
	
    private Activity mActivity;
	
    /**
     * Set by removeFloatWindowSamll so that a docking task already running skips updateViewLayout
     * on a removed view.
     */
    private  boolean isStopUpdate = false;
    /**
     * 浮标
     *
     * @param context
     */
    public FloatWindowSmall(Context context) {
        super(context);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                editViewSize(false);
				// With a 1080 px wide screen, x=500 (not over 540) snaps to 0 with image 2, and
				// x=700 snaps to 1080 with image 1.
				if(mParams.x<=mScreenWidth/2){
                    mParams.x = 0;
					//左鬼
                    mView.setBackgroundResource(GBSdkAPI.getInstance().getPicResId(2));
                }else {
                    mParams.x = mScreenWidth;
					//右鬼
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)  mView.getLayoutParams();
                    mView.setBackgroundResource(GBSdkAPI.getInstance().getPicResId(1));
                }
                //半透明
                mView.getBackground().setAlpha(100);
				
                // The size and image edits above still happen; only the window refresh is skipped
                // after removal.
                if (!isStopUpdate) {
                    windowManager.updateViewLayout(FloatWindowSmall.this, mParams);
				}
            }
        };
		isStopUpdate = false;
        mActivity = (Activity) context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler();
        LayoutInflater.from(context).inflate(getResources().getIdentifier("game_boss_float_close", "layout", context.getPackageName()), this);
        mView = findViewById(getResources().getIdentifier("gb_float_close_layout", "id", context.getPackageName()));
        viewWidth = mView.getLayoutParams().width;
        viewHeight = mView.getLayoutParams().height;

        // This runs 5 s after construction, by which time createSmallWindow has already called
        // setParams and mScreenWidth is set.
        mHandler.postDelayed(mRunnable,5000);
		mScreenWidth = windowManager.getDefaultDisplay().getWidth();
        mView.setBackgroundResource(GBSdkAPI.getInstance().getPicResId(0));
    }

    //設定浮標的大小
    private void editViewSize(boolean isFull){
        // Both the inner view and the window params change: 90 px when full (dragging or opening),
        // 45 px when docked. The window size takes effect on the next updateViewLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)  mView.getLayoutParams();
        if(isFull){
            params.width = 90;
            mParams.width = 90;
        }
        else{
            params.width = 45;
            mParams.width = 45;
        }
        mView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, so this view consumes the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // The down point and the later points are offset by the same status-bar height, so
                // their differences are unaffected.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                //大鬼臉
				editViewSize(true);
                mView.getBackground().setAlpha(255);
                mView.setBackgroundResource(GBSdkAPI.getInstance().getPicResId(0));
			   //打斷自毀
                mHandler.removeCallbacks(mRunnable);
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起时，如果偏移量非常小，则视为点击事件，打开大悬浮窗
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // Down at (300,400) and up at (306,392) gives offsets 6 and -8, both within ±10,
                // so it is a tap. Up at (320,400) gives 20, so it is a drag and docking is
                // rescheduled.
                int offsetX = (int)(xInScreen - xDownInScreen);
                int offsetY = (int)(yInScreen - yDownInScreen);
                boolean moved = true;
                if(offsetX <= 10 && offsetX >= -10&&offsetY <= 10 && offsetY >= -10){
                    moved = false;
                }
                if(!moved){
                    openBigWindow();
                }else{
                    mHandler.postDelayed(mRunnable,5000);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
     *
     * @param params
     *            小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        // While the panel is shown the params still change but the window is not refreshed, so the
        // icon jumps to the latest position on its next update.
        if (!FloatWindowManager.isOpenShow()) {
            windowManager.updateViewLayout(this, mParams); // 刷新显示
        }
    }

    /**
     * 开启悬浮窗。
     */
    private void openBigWindow() {
        // A tap toggles the panel: if it is already shown, the panel is removed and the docking
        // timer restarts.
        if (FloatWindowManager.isOpenShow()) {

            FloatWindowManager.removeBigWindow(getContext());
            mHandler.postDelayed(mRunnable,5000);
        } else {
		
			//大鬼臉
            editViewSize(true);
            mView.getBackground().setAlpha(255);
		   //打斷自毀
            mHandler.removeCallbacks(mRunnable);
			
			//大鬼臉碰撞防震
            int height = windowManager.getDefaultDisplay().getHeight();
            int width = windowManager.getDefaultDisplay().getWidth();
            if(mParams.x >= (width - BIG_WIDTH - SMALL_WIDTH )){
                mParams.x = width - BIG_WIDTH - WIDTH_OFFEST - SMALL_WIDTH;
            }
            if(mParams.y <= HEIGHT_OFFEST){
                mParams.y = HEIGHT_OFFEST;
            }else if(mParams.y > (height-HEIGHT_OFFEST)){
                mParams.y = height - HEIGHT_OFFEST;
            }
			
			//大鬼臉實現
            mParams.x = mParams.x - viewWidth - HEIGHT_OFFEST;
            // The panel's x and y below are worked out apart from the icon's params, so the icon
            // stays where it is.
            windowManager.updateViewLayout(this, mParams); // 刷新显示

			//棱镜对齐补偿
			int x = mParams.x;
			// Panel x is the icon x (or 10 if it is at or left of 0) minus 15, plus viewWidth, and
			// createBigWindow adds 10 more. With x=190 and viewWidth 90 that is 175+90+10=275.
			// Panel y is mParams.y-48, and createBigWindow then subtracts half the icon height and
			// adds 30.
			if(x <= 0){
				x = WIDTH_OFFEST;
			}
            x = x - WIDTH_OFFEST - 5;
            int y = mParams.y - HEIGHT_OFFEST + 52;
			// Without an activity the icon is still resized and moved, but no panel is created.
			if (mActivity == null) {
				return;
			}
            FloatWindowManager.createBigWindow(getContext(), x + viewWidth, y);
        }
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // This uses the same reflective lookup as the panel but with this class's own static
        // cache; a failure leaves it 0 and it is retried.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
	
	/**
     * 移除
     */
	public void removeFloatWindowSamll()
	{
		// The flag is set before the callback is cancelled. The view itself is detached by
		// FloatWindowManager, not here.
		isStopUpdate = true;
        mHandler.removeCallbacks(mRunnable);
	}
}
