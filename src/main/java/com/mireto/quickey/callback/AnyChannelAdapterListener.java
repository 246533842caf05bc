/*
 * Declares the six result callbacks the game receives. Each pairs an enum of possible outcomes
 * with a message string. Quickey4cpp implements it to forward results to native code.
 */
package com.mireto.quickey.callback;

/**
 * 游戏接收SDK结果的监听 (由游戏实现, 或由 Quickey4cpp 转给游戏的 native 层)
 */
public interface AnyChannelAdapterListener {

    /** 初始化结果 */
    enum INITIALIZE_STATE {
        INIT_SUCCESS, INIT_FAILED
    }

    /** 用户(登录/登出/切换账号)结果 */
    enum USER_STATE {
        /**
         * One callback covers login, logout and account switching. A user-started logout has its
         * own value, apart from LOGOUT_SUCC.
         */
        LOGIN_SUCC, LOGIN_ERROR, LOGOUT_SUCC, LOGOUT_FAILED, USER_INITIATIVE_LOGOUT_SUCC,
        SWITCH_ACCOUNT_SUCC, SWITCH_ACCOUNT_FAILED
    }

    /** 支付结果 */
    enum PAY_STATE {
        PAY_SUCCESS, PAY_FAILED_ERROR, PAY_SUBMIT, PAY_UNLOGIN
    }

    /** 退出页结果 */
    enum EXIT_STATE {
        EXIT, ENTER_BBS
    }

    /** 防沉迷结果 */
    enum ANTI_STATE {
        /**
         * ANTI_STATE and REAL_NAME_SIGNIN_STATE each have one value, so the msg string is what
         * tells the results apart.
         */
        NOMESSAGE
    }

    /** 实名认证结果 */
    enum REAL_NAME_SIGNIN_STATE {
        REAL_NAME_SIGNIN_OVER
    }

    void onInitializeResult(INITIALIZE_STATE state, String msg);

    void onUserState(USER_STATE state, String msg);

    void onPayResult(PAY_STATE state, String msg);

    void onExitResult(EXIT_STATE state, String msg);

    void onAntiAddictionResult(ANTI_STATE state, String msg);

    void onRealNameSignInResult(REAL_NAME_SIGNIN_STATE state, String msg);
}
