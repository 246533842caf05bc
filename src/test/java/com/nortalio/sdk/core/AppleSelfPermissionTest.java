/*
 * Checks the SDK's permission helper on two fresh activities with one of the two wanted
 * permissions already granted. The first call shows a dialog holding the game's explanation and
 * requests nothing until the player confirms, then requests only the permission still missing. The
 * second call, on another activity, shows no new dialog and requests the missing permission at
 * once, so the explained state outlives the first activity.
 */
package com.nortalio.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.elnotro.google.mxm.Host;
import com.nortalio.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** GBSdkAPI.appleSelfPermission called by a game. */
// a plain Application: the SDK call on its own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class AppleSelfPermissionTest {

    @Test
    public void explainsOnlyTheFirstTimeThenAsksForTheMissingOnes() {
        String[] wanted = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        String[] missing = {Manifest.permission.READ_PHONE_STATE};
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // Only READ_PHONE_STATE is left ungranted, which is why missing lists just that one.
        shadowOf(first.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        GBSdkAPI.getInstance().appleSelfPermission(first, wanted, "遊戲需要讀取裝置狀態");
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(explanation.getWindow().getDecorView()).contains("遊戲需要讀取裝置狀態"));
        // No request is made while the explanation dialog waits for the player.
        assertNull(shadowOf(first).getLastRequestedPermission());
        explanation.findViewById(R.id.gb_dialog_ok).performClick();
        assertArrayEquals(missing, shadowOf(first).getLastRequestedPermission().requestedPermissions);

        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        GBSdkAPI.getInstance().appleSelfPermission(later, wanted, "遊戲需要讀取裝置狀態");
        // The latest dialog is still the first one, so none was created this time, and the tap on
        // ok has dismissed it.
        assertSame(explanation, ShadowDialog.getLatestDialog());
        assertFalse(explanation.isShowing());
        assertArrayEquals(missing, shadowOf(later).getLastRequestedPermission().requestedPermissions);
    }
}
