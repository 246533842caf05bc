package com.mireto.quickey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The host starts and binds AnyChannelService as the system does. */
@RunWith(RobolectricTestRunner.class)
public class AnyChannelServiceTest {

    private static boolean readerEnded() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QUICKEY")) {
            // this host has no logcat program: the reader ends at once with its error line
            if (item.msg.equals("shouldExit") || item.msg.equals("logcat logger is error")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startRunsTheLogcatReaderAndABoundClientsExitIsScheduledOneSecondLater() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnyChannelService.class);
        ServiceController<AnyChannelService> service = Robolectric.buildService(AnyChannelService.class, intent).create();
        service.startCommand(0, 1);
        for (int i = 0; i < 100 && !readerEnded(); i++) {
            Thread.sleep(20);
        }
        assertTrue(readerEnded());

        BindServiceInterface client = (BindServiceInterface) service.get().onBind(intent);
        Handler handler = client.getServiceHandler();
        // what -1 does, stopSelf and System.exit(0), would end this JVM: its looper is held, the step is followed in the code
        shadowOf(handler.getLooper()).pause();
        client.setShouldServiceExit();
        assertTrue(handler.hasMessages(-1));
        assertEquals(SystemClock.uptimeMillis() + 1000,
                shadowOf(handler.getLooper()).getNextScheduledTaskTime().toMillis());
        handler.removeMessages(-1);
        shadowOf(handler.getLooper()).unPause();
    }
}
