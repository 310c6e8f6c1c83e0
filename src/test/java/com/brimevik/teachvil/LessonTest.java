/*
 * Drives the lesson screens end to end under Robolectric, with the local lessons server running
 * for the whole class. Most tests start MainActivity, open the Knots section and tap a lesson row,
 * then check the title, the image, the step counter and which buttons are shown. The cases are a
 * built-in lesson, a lesson downloaded into storage and then replayed from it, a lesson the server
 * lacks, an unreadable stored lesson file, step navigation, frame timing, and the bitmap sample
 * size. Frame checks compare Bitmap identity, so a changed frame means a new Bitmap object.
 */
package com.brimevik.teachvil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Shared by every test in the class: started once before them and destroyed after all of them.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = App.startLessonsServer();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * App.tapRow finds rows by their first-line text among the list's current children, so each
     * name must be on screen when it is tapped.
     */
    private static MainActivity openLesson(String name) {
        MainActivity activity = App.start();
        App.tapRow(activity, "Knots");
        App.tapRow(activity, name);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Drawable image(MainActivity activity) {
        // The user header above the container holds an R.id.img too.
        return ((ImageView) activity.findViewById(R.id.container).findViewById(R.id.img)).getDrawable();
    }

    private static Bitmap frame(MainActivity activity) {
        // Null until the first frame is set, which the waits below rely on.
        Drawable image = image(activity);
        return image == null ? null : ((BitmapDrawable) image).getBitmap();
    }

    @Test
    public void builtInLessonShowsTitleImageAndDescription() {
        MainActivity activity = openLesson("Square knot");
        assertEquals("Square knot", App.title(activity));
        assertTrue(image(activity) instanceof BitmapDrawable);
        assertEquals("Three steps to join two ropes of the same thickness.", text(activity, R.id.description));
        assertTrue(App.shown(activity, R.id.begin));
    }

    @Test
    public void downloadedLessonIsShownStoredAndPlaysFromStorage() {
        MainActivity activity = openLesson("Figure eight");
        // The download runs on a background thread, so the begin button appears only after waitFor
        // lets it finish.
        assertTrue(App.waitFor(() -> App.shown(activity, R.id.begin)));
        assertEquals("Figure eight", App.title(activity));
        assertTrue(image(activity) instanceof BitmapDrawable);
        // Both the lesson's JSON and a frame image must be unpacked directly into the storage
        // folder.
        assertTrue(App.stored(activity, "103_en.json").exists());
        assertTrue(App.stored(activity, "f_103_2_2.png").exists());
        // The preference named by the ident as text holds the ident itself once the lesson is
        // stored.
        assertEquals(103, activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getInt("103", 0));

        activity.getOnBackPressedDispatcher().onBackPressed();
        App.idle(300);
        App.tapRow(activity, "Figure eight");
        // Reopening finds the files already stored, so no progress bar shows.
        assertFalse(App.shown(activity, R.id.progress_bar));
        App.tap(activity, R.id.begin);
        // The downloaded lesson has two steps.
        assertEquals("1 of 2", text(activity, R.id.steps_counter));
        assertTrue(App.waitFor(() -> image(activity) != null));
    }

    @Test
    public void lessonTheServerLacksLeavesTheProgressBarUp() {
        MainActivity activity = openLesson("Prusik knot");
        // The ItemFragment's itemDownloader field is read by reflection, so the test can wait on
        // the task's own status.
        DownloadItem download = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.container), "itemDownloader");
        assertTrue(App.waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED));
        // Extra idling lets onPostExecute run; with a false result it tells no listener, so the
        // bar stays up.
        App.idle(300);
        assertTrue(App.shown(activity, R.id.progress_bar));
        assertFalse(App.shown(activity, R.id.begin));
    }

    @Test
    public void unreadableLessonFileOpensStepsWhoseButtonsDoNotCrash() throws Exception {
        // A file holding only "{" is written under the name the downloaded lesson is stored as, so
        // parsing it fails.
        Files.write(new File(Utils.getStoragePath(RuntimeEnvironment.getApplication()), "103_en.json").toPath(), "{".getBytes());
        MainActivity activity = openLesson("Figure eight");
        App.tap(activity, R.id.begin);
        App.tap(activity, R.id.next);
        // Passing means the taps threw nothing and the steps screen is up.
        assertTrue(App.shown(activity, R.id.steps_counter));
    }

    @Test
    public void stepsGoForwardToTheLastAndBackOutToTheLesson() {
        MainActivity activity = openLesson("Square knot");
        App.tap(activity, R.id.begin);
        assertEquals("1 of 3", text(activity, R.id.steps_counter));
        assertEquals("Cross the left end over the right end and tuck it under.", text(activity, R.id.description));
        App.tap(activity, R.id.next);
        App.tap(activity, R.id.next);
        assertEquals("3 of 3", text(activity, R.id.steps_counter));
        // On the last step the next button and the description container are hidden.
        assertFalse(App.shown(activity, R.id.next));
        assertFalse(App.shown(activity, R.id.descriptionContainer));

        App.tap(activity, R.id.preview);
        assertEquals("2 of 3", text(activity, R.id.steps_counter));
        assertTrue(App.shown(activity, R.id.next));
        // From step 2, one tap reaches step 1 and the next leaves the steps screen for the lesson
        // screen.
        App.tap(activity, R.id.preview);
        App.tap(activity, R.id.preview);
        assertTrue(App.shown(activity, R.id.begin));
        assertEquals("Square knot", App.title(activity));
    }

    @Test
    public void framesAdvanceOnTheTimerStopAtTheLastAndReplayStartsAgain() {
        MainActivity activity = openLesson("Square knot");
        App.tap(activity, R.id.begin);
        // Frames change on a timer; each wait returns once a different Bitmap object is shown.
        assertTrue(App.waitFor(() -> frame(activity) != null));
        Bitmap first = frame(activity);
        assertTrue(App.waitFor(() -> frame(activity) != first));
        Bitmap second = frame(activity);
        assertTrue(App.waitFor(() -> frame(activity) != second));
        Bitmap third = frame(activity);
        // After three distinct frames, 1.5 seconds more idling still shows the same Bitmap, so
        // playback has stopped.
        App.idle(1500);
        assertSame(third, frame(activity));

        App.tap(activity, R.id.replay);
        // Replay starts the frames again, so the image moves off the third.
        assertTrue(App.waitFor(() -> frame(activity) != third));
    }

    @Test
    public void sampleSizeHalvesWhileBothSidesStayAboveTheLimit() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2400;
        options.outHeight = 1800;
        // A 2400x1800 image against a 600x600 request expects 2; a 500x500 image, already below
        // the request, expects 1.
        assertEquals(2, Steps.calculateInSampleSize(options, 600, 600));
        options.outWidth = 500;
        options.outHeight = 500;
        assertEquals(1, Steps.calculateInSampleSize(options, 600, 600));
    }
}
