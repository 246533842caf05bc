/*
 * Checks that MainActivity plays an intro clip through a MediaPlayer on its surface and then
 * enters the game, either on a tap, when the clip ends, or at once when no clip file is placed.
 * showIntro records each MediaPlayer as it is created, starts the activity through Host and
 * creates the surface. Each test then runs the main looper with settle and reads the player's
 * shadow state and Host.gameEntered().
 */
package com.elnotro.google.mxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The intro clip CG.mp4 plays on MainActivity's surface; a tap, its end or no clip enters the game. */
@RunWith(RobolectricTestRunner.class)
public class IntroClipTest {
    /**
     * Set by each test through Host.prepare, and closed after the test only if a test set it.
     */
    private Host host;
    private final List<MediaPlayer> players = new ArrayList<>();

    @After
    public void endTask() {
        if (host != null) {
            host.close();
        }
    }

    private SurfaceView showIntro() {
        // The listener must be registered before the activity starts so that its player is
        // captured; players.get(0) is the first player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SurfaceView surface = host.start(MainActivity.class).findViewById(R.id.surface);
        Host.createSurface(surface);
        return surface;
    }

    @Test
    public void clipPlaysOnTheSurfaceUntilATapEntersTheGame() throws Exception {
        host = Host.prepare(false, false);
        // A 60000 ms clip outlasts the 300 ms settle, so the player is still STARTED when it is
        // inspected.
        File clip = Host.placeClip("mxm/CG.mp4", 60000);
        SurfaceView surface = showIntro();
        host.settle(300);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), player.getDataSource());
        // This is a reference comparison: the player must be bound to this surface's own holder,
        // not to some other one.
        assertTrue(ReflectionHelpers.getField(players.get(0), "mSurfaceHolder") == surface.getHolder());
        assertFalse(Host.gameEntered());

        surface.performClick();
        host.settle(100);
        assertEquals(State.END, player.getState());
        assertTrue(Host.gameEntered());
    }

    @Test
    public void clipEndEntersTheGame() throws Exception {
        host = Host.prepare(false, false);
        // A 500 ms clip finishes within the 1500 ms settle, so its completion, not a tap, has to
        // enter the game.
        Host.placeClip("mxm/CG.mp4", 500);
        showIntro();
        host.settle(1500);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertTrue(Host.gameEntered());
    }

    @Test
    public void withoutClipTheGameIsEnteredAtOnce() throws Exception {
        host = Host.prepare(false, false);
        showIntro();
        host.settle(100);
        assertTrue(Host.gameEntered());
    }
}
