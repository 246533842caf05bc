/*
 * Exercises the game activity's PermissionsUtil and WindowUtil on a bare Robolectric activity. The
 * permission test walks the dialog flow: the first dialog's negative button brings up a new
 * dialog, and its positive button makes the activity request four permissions with code 100. The
 * listener runs only when a later initPermission finds them all granted. The window test checks
 * that hideSystemUI sets the hide-navigation, fullscreen and sticky immersive flags on the decor
 * view.
 */
package com.elnotro.google.mxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The game activity's helpers PermissionsUtil and WindowUtil, called as a game would. */
// a plain Application: the helpers on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own created, started and
     * resumed activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Clicks the button and runs the main-looper work the click posted. It then returns whichever
     * dialog was shown last, which may be a new one.
     */
    private static AlertDialog tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void initPermissionAsksUntilAllAreGrantedThenCallsTheListener() {
        // A one-element array, so the lambda can count its calls.
        final int[] granted = {0};
        PermissionListener listener = () -> granted[0]++;
        PermissionsUtil.Builer(game).initPermission(listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AlertDialog again = tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Declining shows a different dialog, not the same one reopened.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        tap(again, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(4, asked.requestedPermissions.length);
        // The request alone doesn't call the listener; the listener waits for the grant.
        assertEquals(0, granted[0]);

        // After the shadow application grants the requested permissions, a fresh initPermission
        // calls the listener at once, exactly once.
        shadowOf(game.getApplication()).grantPermissions(asked.requestedPermissions);
        PermissionsUtil.Builer(game).initPermission(listener);
        assertEquals(1, granted[0]);
    }

    @Test
    public void hideSystemUiHidesTheBarsStickily() {
        View view = game.getWindow().getDecorView();
        WindowUtil.hideSystemUI(view);
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with the three flags keeps any other flags on the view from affecting the check.
        assertEquals(hidden, view.getSystemUiVisibility() & hidden);
    }
}
