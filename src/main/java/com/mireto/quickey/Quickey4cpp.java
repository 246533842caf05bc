/*
 * Forwards SDK results to the game's C++ layer. The single ADAPTER listener wraps each result in a
 * Runnable that calls the matching native method. toGame runs that Runnable through threadEnqueue
 * when the game has set one, so native code runs on the game's chosen thread; otherwise it runs at
 * once on the caller's thread. surfaceView and threadEnqueue are public static fields that the
 * game assigns.
 */
package com.mireto.quickey;

import android.opengl.GLSurfaceView;

import com.mireto.quickey.callback.AnyChannelAdapterListener;

/**
 * 与游戏 native (C++) 层的桥: SDK 的结果经 getQuickeyAdapterCallback() 交给游戏的 native 回调.
 * native 库 libquickey 由 Application (KApplication / ChannelApplication) 加载.
 */
public class Quickey4cpp {
    /** 游戏的 GL 视图 */
    public static GLSurfaceView surfaceView;
    /** 游戏设置: 把回调放到 GL 线程执行; 为 null 时在当前线程直接回调 */
    public static GLThreadEnqueue threadEnqueue;

    /**
     * Implemented by the game. toGame hands it every SDK result, wrapped as a Runnable, when
     * threadEnqueue is set.
     */
    public interface GLThreadEnqueue {
        void enqueue(Runnable run);
    }

    /** 通知 native 层 SDK 已创建 */
    public static native void initJNI();

    /**
     * Each native method receives the Java enum object itself plus msg, so the native side must
     * read the enum value on its own.
     */
    private static native void nativeOnInitializeResult(AnyChannelAdapterListener.INITIALIZE_STATE state, String msg);

    private static native void nativeOnUserState(AnyChannelAdapterListener.USER_STATE state, String msg);

    private static native void nativeOnPayResult(AnyChannelAdapterListener.PAY_STATE state, String msg);

    private static native void nativeOnExitResult(AnyChannelAdapterListener.EXIT_STATE state, String msg);

    private static native void nativeOnAntiAddictionResult(AnyChannelAdapterListener.ANTI_STATE state, String msg);

    private static native void nativeOnRealNameSignInResult(AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE state, String msg);

    /**
     * One shared instance. Every method copies its final parameters into a Runnable and defers it
     * through toGame, so the six callbacks share one threading rule.
     */
    private static final AnyChannelAdapterListener ADAPTER = new AnyChannelAdapterListener() {
        @Override
        public void onInitializeResult(final INITIALIZE_STATE state, final String msg) {
            toGame(new Runnable() {
                @Override
                public void run() {
                    nativeOnInitializeResult(state, msg);
                }
            });
        }

        @Override
        public void onUserState(final USER_STATE state, final String msg) {
            toGame(new Runnable() {
                @Override
                public void run() {
                    nativeOnUserState(state, msg);
                }
            });
        }

        @Override
        public void onPayResult(final PAY_STATE state, final String msg) {
            toGame(new Runnable() {
                @Override
                public void run() {
                    nativeOnPayResult(state, msg);
                }
            });
        }

        @Override
        public void onExitResult(final EXIT_STATE state, final String msg) {
            toGame(new Runnable() {
                @Override
                public void run() {
                    nativeOnExitResult(state, msg);
                }
            });
        }

        @Override
        public void onAntiAddictionResult(final ANTI_STATE state, final String msg) {
            toGame(new Runnable() {
                @Override
                public void run() {
                    nativeOnAntiAddictionResult(state, msg);
                }
            });
        }

        @Override
        public void onRealNameSignInResult(final REAL_NAME_SIGNIN_STATE state, final String msg) {
            toGame(new Runnable() {
                @Override
                public void run() {
                    nativeOnRealNameSignInResult(state, msg);
                }
            });
        }
    };

    /** 转给游戏 native 层的监听, 永不为 null */
    public static AnyChannelAdapterListener getQuickeyAdapterCallback() {
        return ADAPTER;
    }

    private static void toGame(Runnable run) {
        // The field is read once into a local, so the null check and the call use the same value
        // even if the game reassigns threadEnqueue meanwhile.
        GLThreadEnqueue enqueue = threadEnqueue;
        if (enqueue != null) {
            enqueue.enqueue(run);
        } else {
            // With no enqueue set, the native callback runs on whatever thread the SDK reported
            // from.
            run.run();
        }
    }
}
