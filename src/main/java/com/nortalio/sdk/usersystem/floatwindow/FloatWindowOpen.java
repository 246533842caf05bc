/*
 * Builds the expanded floating-menu panel: it inflates a layout looked up by name, shows the
 * stored user name, and picks an account icon by whether the stored "pwd" value marks a guest
 * login. It records its root layout's width and height in static fields, which FloatWindowManager
 * reads when it sizes this panel's window. Each menu row gets a click handler. Logout removes both
 * windows, hide asks for confirmation first, and customer service and third-party pay need a role
 * name. The account row sends guests to the login screen and others to personal info. Most
 * handlers are throttled by BaseFragment.isFastDoubleClick, and the constructor casts its context
 * to Activity.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.customerservice.CustomerActivity;
import com.nortalio.sdk.other.NortalioFansActivity;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.lang.reflect.Field;

/**
 * 大悬浮窗的實現
 */

public class FloatWindowOpen extends LinearLayout {
    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    private RelativeLayout layCustomerServices;
    private RelativeLayout layNoticeInfo;
    private RelativeLayout layAccountManager;
    private RelativeLayout layThirdpay;
    private RelativeLayout layFansSite;

    private TextView txtUserName;
    private Button btnLogout;

    private Button btnHideWindow;
    private RelativeLayout layUpdatePassword,layPersonalInfo;
    private ImageView imgAccountInfo;
    /**
     * Fixed at construction, so a login change while the panel is open shows up only after the
     * panel is rebuilt.
     */
    private boolean isLoginTourist = false;
    private Activity activity;

    /**
     * 系统状态栏的高度
     */
    private static int statusBarHeight;

    private float xInScreen;

    private float yInScreen;

    private float xDownInScreen;

    private float yDownInScreen;

    private float xInView;

    private float yInView;

    public FloatWindowOpen(Context context) {
        super(context);
        activity = (Activity) context;
        isLoginTourist = ShareFileUtil.getSingleString(context, "pwd").equals("is_tourist_login");
        // The layout is inflated into this LinearLayout, so this view itself is the window's root.
        LayoutInflater.from(context).inflate(getResId(context, "layout", "game_boss_float_open"), this);
        // Ids are resolved by name at runtime through getResId, so these names must match the
        // layout's ids exactly.
        btnLogout = (Button) findViewById(getResId(context, "id", "btn_float_logout"));
        btnHideWindow = (Button) findViewById(getResId(context, "id", "btn_hide_window"));
        txtUserName = (TextView) findViewById(getResId(context, "id", "txt_float_user_name"));
        layCustomerServices =(RelativeLayout) findViewById(getResId(context, "id", "lay_float_customer_services"));
        layAccountManager =(RelativeLayout) findViewById(getResId(context, "id", "lay_float_account_manager"));
        imgAccountInfo = (ImageView) findViewById(getResId(context, "id", "img_account_manager"));
        layNoticeInfo =(RelativeLayout) findViewById(getResId(context, "id", "lay_float_notice_info"));
        layThirdpay =(RelativeLayout) findViewById(getResId(context, "id", "lay_float_thirdpay_site"));
        layFansSite =(RelativeLayout) findViewById(getResId(context, "id", "lay_float_fans_site"));

        //initUI
        txtUserName.setText(ShareFileUtil.getSingleString(context, "user_name"));
        if(isLoginTourist){
            imgAccountInfo.setImageResource(ResourceUtil.getMipmapId(context,"gb_account_manager_bg"));
        }else{
            imgAccountInfo.setImageResource(ResourceUtil.getMipmapId(context,"gb_account_info"));
        }

        //观察布局
        mView = findViewById(getResId(context,"id","gb_float_open_layout"));
        // These come from the XML layout params. A match_parent or wrap_content size would give -1
        // or -2 here, and that value is passed straight into the window params.
        viewWidth = mView.getLayoutParams().width;
        viewHeight = mView.getLayoutParams().height;

        //确认是否開啟谷歌模式
        if(GBSdkAPI.getInstance().getGoogleMode()){
            LinearLayout floatBox = (LinearLayout) findViewById(R.id.linear_float_box);
            floatBox.setWeightSum(2);
            LinearLayout smallBox2 = (LinearLayout) findViewById(R.id.linear_float_smallBox2);
            LinearLayout.LayoutParams smallBox2Params =  (LinearLayout.LayoutParams)smallBox2.getLayoutParams();
            smallBox2Params.setMargins(0,3,0,3);
            smallBox2.setLayoutParams(smallBox2Params);
        }

        // Listeners are bound only after every view has been looked up above.
        clickEvent(context);
    }

    private View mView ;

    private int getResId(Context context, String type ,String name){
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return getResources().getIdentifier(name,type,context.getPackageName());
    }

    private void clickEvent(final Context context){
        btnLogout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SDK logout runs first, then the icon and then the panel are removed, using
                // the context this panel was built with.
                if (!BaseFragment.isFastDoubleClick()) {
                    GBSdkAPI.getInstance().logout();
                    FloatWindowManager.removeSmallWindow(context);
                    FloatWindowManager.removeBigWindow(context);
                }
            }
        });

        //開啟隱藏浮標的實現
        btnHideWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button only dismisses the dialog. The positive button hides the
                // float views through the SDK's stored activity, not this panel's context.
                new AlertDialog.Builder(context).setTitle("確認隱藏").setMessage("隱藏之後再次登入就看得到我嘍").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("確認", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GBSdkAPI.getInstance().hideNewFloatView(GBSdkAPI.getInstance().mActivity);
                    }
                }).show();

            }
        });

        layCustomerServices.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The role check comes first, so before a role exists even a guest sees the
                // not-in-game toast. A guest with a role is asked to bind an account, and only
                // then does the customer-service screen open.
                if(GBSdkAPI.getInstance().roleName==null){
                    //尚未開始遊戲
                    CustomerToast.showToast(activity, "尚未進入遊戲");

                }else if(isLoginTourist){
                    CustomerToast.showToast(activity, ResourceUtil.getStringId(activity,"gb_bind_account_first"));
                }else{
                    Intent intent = new Intent();
                    intent.setClass(context, CustomerActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        layAccountManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseFragment.isFastDoubleClick()) {                    
                    // Guests go to the login activity with login_key set to "account_manager";
                    // bound accounts trigger the SDK's personal-info flow.
                    if(isLoginTourist){
                        Intent intent = new Intent();
                        intent.setClass(context, NortalioLoginActivity.class);
                        intent.putExtra("login_key", "account_manager");
                        context.startActivity(intent);
                    }else {
                        GBSdkAPI.getInstance().getPersonalInfo();
                    }
                }
            }
        });

        layNoticeInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseFragment.isFastDoubleClick()) {
                    GBSdkAPI.getInstance().readNotice();
                }
            }
        });

        layFansSite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseFragment.isFastDoubleClick()) {

                    //粉絲專頁
                    Intent intent =new Intent(context, NortalioFansActivity.class);
                    context.startActivity(intent);

                }
            }
        });

        layThirdpay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role check runs before the double-click guard, so the toast is never
                // throttled; only the activity launch is.
                if(GBSdkAPI.getInstance().roleName==null){
                    //尚未開始遊戲
                    CustomerToast.showToast(activity, "尚未進入遊戲");

                }else{
                    if (!BaseFragment.isFastDoubleClick()) {

                        Intent intent =new Intent(context, NortalioThirdPayActivity.class);
                        context.startActivity(intent);

                    }
                }

            }
        });

    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // The status-bar height is read once by reflection on the platform's internal dimen class
        // and cached in a static field. If the lookup throws, it stays 0 and the lookup is retried
        // on the next call.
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



}
