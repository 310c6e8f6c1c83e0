package com.brimevik.teachvil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, with the lessons server stand-in running, and
 * writes what the first screen shows to target/screen.png (the README's start command; the test
 * run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Process server = App.startLessonsServer();
        try {
            MainActivity activity = App.start();
            // A further second so icons and the list are in place before the screen is drawn.
            App.idle(1000);
            View screen = activity.getWindow().getDecorView();
            // Sized from the decor view, laid out by now; NATIVE graphics mode makes draw produce
            // real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The screen is in " + png);
        } finally {
            // The server stops even when drawing or writing fails, so port 443 is free for the
            // next run.
            server.destroy();
        }
    }
}
