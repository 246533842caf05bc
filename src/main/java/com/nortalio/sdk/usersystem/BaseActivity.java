package com.nortalio.sdk.usersystem;

import android.support.v4.app.FragmentActivity;

/**
 * SDK 各画面的基类：support FragmentActivity，子类用 getSupportFragmentManager() 切换 Fragment。
 */
public class BaseActivity extends FragmentActivity {
}
