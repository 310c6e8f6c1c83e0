/*
 * Checks the two list screens under Robolectric without the lessons server: the sections read from
 * the bundled asset, a section's lessons grouped under category headers, the adapter's empty row
 * for a null entry, search filtering, and the ads on the lessons screen. Rows are read and tapped
 * by their first-line text through App.
 */
package com.brimevik.teachvil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @Test
    public void firstScreenListsTheSections() {
        MainActivity activity = App.start();
        // Rows follow the order of the asset's sections array.
        assertEquals(Arrays.asList("Knots", "Paper folding"), App.rows(activity));
        RecyclerView list = activity.findViewById(R.id.list);
        // The Knots row's second line is "4", which matches the four lessons listed under it.
        assertEquals("4", ((TextView) list.getChildAt(0).findViewById(R.id.secondLine)).getText().toString());
    }

    @Test
    public void sectionOpensItsLessonsUnderCategoryHeadersBuiltInFirst() {
        MainActivity activity = App.start();
        App.tapRow(activity, "Knots");
        // Each category row comes right before its own lessons.
        assertEquals(Arrays.asList("Basic knots", "Square knot", "Climbing knots", "Bowline", "Figure eight", "Prusik knot"),
                App.rows(activity));
        RecyclerView list = activity.findViewById(R.id.list);
        // Square knot's second line reads "3 steps".
        assertEquals("3 steps", ((TextView) list.getChildAt(1).findViewById(R.id.secondLine)).getText().toString());
        // Header and lesson rows must differ in background colour.
        assertNotEquals(((ColorDrawable) list.getChildAt(0).getBackground()).getColor(),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // Back pops the lessons screen and rebuilds the sections list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        App.idle(300);
        App.tapRow(activity, "Paper folding");
        assertEquals(Arrays.asList("Boats", "Paper boat"), App.rows(activity));
    }

    @Test
    public void aGroupWithoutItsCategoryGetsAnEmptyHeaderRow() {
        MainActivity activity = App.start();
        // The adapter is built directly, outside any fragment, on a list with a single null entry
        // and no listener.
        MyItemRecyclerViewAdapter adapter = new MyItemRecyclerViewAdapter(new ArrayList<Item>(Arrays.asList((Item) null)), null, activity);
        // createViewHolder and bindViewHolder are RecyclerView's public entry points, and they
        // call onCreateViewHolder and onBindViewHolder.
        MyItemRecyclerViewAdapter.ViewHolder header = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(header, 0);
        assertEquals("", header.firstLine.getText().toString());
    }

    @Test
    public void searchNarrowsTheLessonsAndAnEmptyQueryRestoresThem() {
        MainActivity activity = App.start();
        App.tapRow(activity, "Knots");
        SearchView search = activity.findViewById(R.id.action_search);
        // Matching ignores case: "KNOT" keeps Square knot and Prusik knot, drops Bowline and
        // Figure eight, and keeps both headers.
        search.setQuery("KNOT", false);
        App.idle(300);
        assertEquals(Arrays.asList("Basic knots", "Square knot", "Climbing knots", "Prusik knot"), App.rows(activity));
        search.setQuery("", false);
        App.idle(300);
        // An empty query gives back all six rows.
        assertEquals(6, App.rows(activity).size());
    }

    @Test
    public void lessonsScreenAsksForItsBannerAndInterstitial() {
        MainActivity activity = App.start();
        App.tapRow(activity, "Knots");
        AdView banner = activity.findViewById(R.id.adView);
        assertTrue(banner.isShown());
        assertEquals("Ad", banner.getText().toString());
        InterstitialAd interstitial = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.container), "interstitial");
        assertTrue(interstitial.isLoaded());
    }
}
