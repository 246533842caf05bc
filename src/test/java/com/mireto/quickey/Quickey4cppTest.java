package com.mireto.quickey;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mireto.quickey.callback.AnyChannelAdapterListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// a plain Application: these test SDK classes on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class Quickey4cppTest {

    @Test
    public void adapterHandsEachResultToTheNativeSideThroughTheQueueOrDirectly() {
        // the host's part: the application class loads it (a second load in this class loader is a no-op)
        System.loadLibrary("quickey");
        AnyChannelAdapterListener adapter = Quickey4cpp.getQuickeyAdapterCallback();
        List<Runnable> queued = new ArrayList<>();
        Quickey4cpp.threadEnqueue = queued::add;
        try {
            adapter.onInitializeResult(AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS, null);
            adapter.onUserState(AnyChannelAdapterListener.USER_STATE.LOGIN_SUCC, null);
            adapter.onPayResult(AnyChannelAdapterListener.PAY_STATE.PAY_FAILED_ERROR, "失败");
            adapter.onExitResult(AnyChannelAdapterListener.EXIT_STATE.EXIT, null);
            adapter.onAntiAddictionResult(AnyChannelAdapterListener.ANTI_STATE.NOMESSAGE, null);
            adapter.onRealNameSignInResult(AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE.REAL_NAME_SIGNIN_OVER, null);
            assertEquals(6, queued.size());
            // each runs the native callback: an UnsatisfiedLinkError here means libquickey lacks it
            for (Runnable r : queued) {
                r.run();
            }
        } finally {
            Quickey4cpp.threadEnqueue = null;
        }
        adapter.onUserState(AnyChannelAdapterListener.USER_STATE.LOGOUT_SUCC, "direct");
        Quickey4cpp.initJNI();
    }
}
