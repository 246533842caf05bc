/*
 * Application entry point that loads the two native libraries when the class initializes. In
 * onCreate it installs a crash handler and sets log verbosity before the framework's own onCreate
 * runs. The crash handler prints the trace and passes it to the channel's onCatchCrash. It then
 * hands the crash to the default handler that was in place before init.
 */
package com.mireto.quickey;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import com.mireto.quickey.utils.KLog;
import com.mireto.quickey.utils.KUtils;

/**
 * 程序的application
 */
public class KApplication extends MultiDexApplication {

    static {
        try {
            System.loadLibrary("quickey");
            System.loadLibrary("MobiMiragePlatform");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        init(this);
        super.onCreate();
    }

    public void setParams() {

    }

    public void init(Application app) {
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                AnyChannel.getInstance().onCatchCrash(t, e, getApplicationContext());
                uncaughtExceptionHandler.uncaughtException(t, e);//将异常交由系统或第三方处理
            }
        });
        // Subclass hook, run after the crash handler is installed.
        setParams();
        if (KUtils.isDebuggable(this)) {
            KLog.showAllLogs = true;
        } else {
            KLog.showAllLogs = false;
        }

    }

    public void Exit() {
        Runtime.getRuntime().runFinalizersOnExit(true);
        System.exit(0);
    }
}
