package com.elnotro.google.mxm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, as a device would (mvn -q test -Dtest=Launch).
 * Options: -Dlaunch.activity=<activity class of the manifest> (default the launcher, MainActivity),
 * -Dlaunch.granted=true (the player granted the permissions before), -Dlaunch.obb=false (no OBB
 * delivered), -Dlaunch.seconds=N (how long the main looper runs). Prints what the screen shows and
 * writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host host = Host.prepare(!"false".equals(System.getProperty("launch.obb")),
                Boolean.getBoolean("launch.granted"));
        String name = System.getProperty("launch.activity", MainActivity.class.getName());
        host.start((Class<? extends Activity>) Class.forName(name));
        Activity top = host.settle(1000L * Integer.getInteger("launch.seconds", 8));

        System.out.println("== foreground activity: " + top.getClass().getName());
        System.out.println("   shows: " + Host.texts(top.getWindow().getDecorView()));
        for (Dialog d : Host.dialogs()) {
            System.out.println("== dialog: " + Host.texts(d.getWindow().getDecorView()));
        }
        System.out.println("== toasts: " + host.toasts);

        View root = top.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        root.draw(canvas);
        for (Dialog d : Host.dialogs()) {
            View v = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - v.getWidth()) / 2f, (root.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/launch.png");
    }
}
