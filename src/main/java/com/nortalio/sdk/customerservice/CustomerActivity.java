/*
 * Customer service screen that builds one text block of account, role, game, device and time
 * details and shows it in a TextView. The copy button puts that same text on the clipboard, and
 * the close button finishes the activity. Values come from GBSdkAPI, GBHttpHelper, DevicesInfo and
 * ShareFileUtil at the moment onCreate runs.
 */
package com.nortalio.sdk.customerservice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.DevicesInfo;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

/**
 * 客服：列出联系客服时要提供的账号与角色资料，可复制，关闭即返回。
 * 由悬浮面板打开，那里已确认进入过游戏（有角色名）且不是游客，资料取自 SDK 的单例。
 */
public class CustomerActivity extends BaseActivity {

    /**
     * Built once in onCreate and kept, so the copy button copies exactly what is shown, even if
     * the SDK values change later.
     */
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "nortalio_customer_service"));

        GBSdkAPI api = GBSdkAPI.getInstance();
        DevicesInfo devices = DevicesInfo.getInstance(this);
        // The user name is read from the shared preferences key "user_name". The other values come
        // from SDK singletons and are concatenated as they are, so an unset value appears as
        // "null" in the text.
        info = "帳號: " + ShareFileUtil.getSingleString(this, "user_name")
                + "\n會員編號: " + GBHttpHelper.getInstance().userId
                + "\n遊戲: " + api.gameCode
                + "\n伺服器: " + api.serverId
                + "\n角色: " + api.roleName
                + "\n角色編號: " + api.roleID
                + "\n角色等級: " + api.roleLevel
                + "\n裝置: " + devices.getDevicesName() + " / Android " + devices.getSystemVersion()
                + "\n時間: " + api.getCurrentTime();
        ((TextView) findViewById(ResourceUtil.getId(this, "nortalio_customer_info"))).setText(info);

        findViewById(ResourceUtil.getId(this, "nortalio_customer_copy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is "text"; only the content of info matters to the user.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", info));
                CustomerToast.showToast(CustomerActivity.this, "複製成功!");
            }
        });
        findViewById(ResourceUtil.getId(this, "nortalio_customer_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
