/*
 * Starts the app for a person to look at: opens the route from the route system property, lets
 * queued work and server replies settle, draws the window into a bitmap at 400dp by 860dp xhdpi,
 * writes it as a PNG, then prints each non-empty visible text of the top page.
 */
package com.sysalor.showcase;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start for a person, left out of the plain test run: starts the stand-in server, runs
 * MainActivity under Robolectric, opens -Droute=... (default home), saves target/screen.png and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
public class Launch extends AppHarness {
    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        String route = System.getProperty("route", "home");
        // Opens the route only when the start page is not already that route.
        if (!route.equals(route(activity))) activity.open(route);
        // Twenty rounds of 100 ms looper time plus 50 ms of real sleep give replies from the
        // server's threads time to arrive and be applied.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("route " + route(activity) + ", screen saved to target/screen.png");
        for (String text : texts(page(activity))) if (!text.isEmpty()) System.out.println(text);
    }
}
