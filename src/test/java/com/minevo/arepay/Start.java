package com.minevo.arepay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher under Robolectric, the host here, against the server stand-in on
 * loopback, prints what the first screen shows and saves it as target/start.png.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start extends AppHost {

    @Test
    public void start() throws Exception {
        Activity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Lets the launcher's startup requests and posted UI work finish before the screen is read
        // and drawn.
        settle(3000);
        View root = home.getWindow().getDecorView();
        System.out.println("---- " + home.getClass().getSimpleName() + " ----\n" + screenText(root));
        // setup() has laid out the decor view; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the run must start where target/
        // exists.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }
}
