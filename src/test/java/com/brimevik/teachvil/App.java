package com.brimevik.teachvil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The app as its host here joins it: Picasso's provider (Robolectric creates no content provider),
 * then MainActivity; the lessons server stand-in in a JVM of its own; and the waits and taps the
 * tests and AppHost walk the screens with.
 */
class App {

    static MainActivity start() {
        // Picasso.get() needs its provider to have run; Robolectric registers none from the
        // manifest, so it is set up before the activity.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.brimevik.teachvil.com.squareup.picasso");
        // setup() drives create, start, resume and makes the activity visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first screen lay out its rows.
        idle(300);
        return activity;
    }

    /** Starts stubs/lessons/LessonsServer and waits until it answers on port 443. */
    static Process startLessonsServer() throws Exception {
        // Runs with the tests' own Java so the server lives outside Robolectric's sandbox.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "lessons.LessonsServer")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Up to 100 tries of a 200 ms connect plus 100 ms sleep, about 30 s at most.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                return server;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the lessons server stand-in did not start");
    }

    /** Lets background threads and the main looper run for about the given real and fake time. */
    static void idle(long millis) {
        // In steps of 100 ms: 300 gives three rounds.
        for (long waited = 0; waited < millis; waited += 100) {
            sleep(100);
            // Robolectric's paused main looper runs posted work only when idled; background tasks
            // need the real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Idles until done holds, for at most ten seconds. */
    static boolean waitFor(BooleanSupplier done) {
        // 200 rounds of 30 ms real sleep and 100 ms looper time: about 6 s real and 20 s looper
        // time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** The first lines of the rows the list shows, top to bottom. */
    static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Only attached children count, so rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.firstLine)).getText().toString());
        }
        return rows;
    }

    /** Taps the row of the list whose first line is the given text. */
    static void tapRow(MainActivity activity, String firstLine) {
        RecyclerView list = activity.findViewById(R.id.list);
        // The text must be on a shown row.
        list.getChildAt(rows(activity).indexOf(firstLine)).performClick();
        idle(300);
    }

    static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(300);
    }

    static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    static File stored(MainActivity activity, String name) {
        return new File(Utils.getStoragePath(activity), name);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
