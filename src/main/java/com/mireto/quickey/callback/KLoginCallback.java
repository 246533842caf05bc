package com.mireto.quickey.callback;

import com.mireto.quickey.platform.bean.KUserInfo;

import org.json.JSONObject;

/**
 * 渠道登录结果
 */
public interface KLoginCallback {
    /**
     * @param userInfo  渠道用户
     * @param ext       发给服务器验证的扩展数据, 可为 null
     * @param mustCheck 服务器无应答时是否算登录失败
     */
    void onSuccess(KUserInfo userInfo, JSONObject ext, boolean mustCheck);

    void onFailed(String msg);
}
