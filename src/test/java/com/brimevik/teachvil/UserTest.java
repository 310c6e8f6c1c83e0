/*
 * Checks the user header that MainActivity shows and the Session class, under Robolectric with
 * native graphics so avatar bitmaps have real pixels. The header tests store values in the
 * sharedPrefs preferences, or nothing, before the activity starts, then compare the name text and
 * the avatar's centre pixel. The session test logs in and out and reads the stored fields back.
 */
package com.brimevik.teachvil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest {

    /**
     * Samples the middle pixel of the avatar bitmap, which tells the loaded image from the default
     * without comparing whole bitmaps.
     */
    private static int avatarCentre(MainActivity activity) {
        BitmapDrawable avatar = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable();
        return avatar.getBitmap().getPixel(avatar.getBitmap().getWidth() / 2, avatar.getBitmap().getHeight() / 2);
    }

    @Test
    public void headerShowsTheStoredUserNameAndAvatar() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the activity reads them
        // at start.
        context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putInt("user_id", 7)
                .putString("image", "file:///android_asset/icons/lesson.png").putString("name", "Ada").commit();
        MainActivity activity = App.start();
        assertEquals("Ada", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // The avatar loads asynchronously, so the test waits for the centre pixel to reach the
        // expected colour.
        assertTrue(App.waitFor(() -> avatarCentre(activity) == Color.rgb(0x2E, 0x8B, 0x3C)));
    }

    @Test
    public void headerWithNothingStoredShowsTheDefaultImageNoNameAndAsksForStorage() {
        MainActivity activity = App.start();
        assertEquals("", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // With no stored image the default is checked at once, without waiting.
        assertEquals(Color.rgb(0xB0, 0xB0, 0xB0), avatarCentre(activity));
        // With nothing stored, start-up requests WRITE_EXTERNAL_STORAGE, which Robolectric's
        // activity shadow records.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void sessionLogsInAndOut() {
        Session session = new Session(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        session.login("Ada", "ada@example.org");
        assertTrue(session.isLoggedIn());
        assertEquals("Ada", session.getUsername());
        assertEquals("ada@example.org", session.getEmail());
        session.logout();
        assertFalse(session.isLoggedIn());
        // After logout the username reads as empty text, not null.
        assertEquals("", session.getUsername());
    }
}
