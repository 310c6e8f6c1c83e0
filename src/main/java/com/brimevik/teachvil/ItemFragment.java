/*
 * Builds a searchable list of lessons grouped under category headers from JSON assets, and opens a
 * lesson detail fragment when an entry is tapped. onCreateView reads the project ident from the
 * arguments, and parseJsonListData fills allItems, itemsByCategory and categories.
 * sortItemsAndCategories then flattens them into sortedItemsAndCategories, the list instance the
 * adapter is given. Each search keystroke rebuilds itemsByCategory from allItems, refills that
 * same list in place and notifies the adapter. The fragment is its own interaction listener:
 * onAttach stores it in mListener before onCreateView hands it to the adapter, and banner and
 * interstitial ads are requested only when their resource ids are non-empty.
 */
package com.brimevik.teachvil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items grouped by category.
 */
public class ItemFragment extends Fragment implements OnListFragmentInteractionListener,
        SearchView.OnQueryTextListener {

    /**
     * Set to this fragment in onAttach and cleared in onDetach; onCreateView passes it to the
     * adapter, so row taps arrive at onListFragmentInteraction.
     */
    private OnListFragmentInteractionListener mListener;
    DownloadItemDetailsAsync listDownloader;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    String projectIdent;
    /**
     * Flattened rows for the adapter: each category header item followed by that category's items.
     * sortItemsAndCategories clears and refills this same instance, the one handed to the adapter
     * in onCreateView, so notifyDataSetChanged shows the rebuild.
     */
    ArrayList<Item> sortedItemsAndCategories = new ArrayList<>();
    /**
     * Every parsed item in file order; search filtering always reads from here rather than from
     * the grouped map.
     */
    ArrayList<Item> allItems = new ArrayList<>();
    /**
     * Maps category ident to its visible items. SparseArray keeps keys ascending, so groups are
     * shown in ascending category ident order, not file order.
     */
    SparseArray<ArrayList<Item>> itemsByCategory = new SparseArray<>();
    /**
     * Maps category ident to its header item, filled from the categories asset.
     */
    SparseArray<Item> categories = new SparseArray<>();
    SharedPreferences sPref;
    private InterstitialAd interstitial;

    private Handler handler;
    /**
     * Milliseconds between a tap and the interstitial roll.
     */
    private long delay = 500;
    // Shows the interstitial in roughly one of four calls
    private Runnable runnable = new Runnable() {
        public void run() {
            Random random = new Random();
            int randomNumber = random.nextInt(4);
            if (randomNumber == 1 && interstitial != null) {
                // If the ad is not ready, this roll only starts a load, so the ad can appear on a
                // later successful roll.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    // Load ad.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    /**
     * The columnCount argument is never read and no arguments are set here: the caller sets
     * "project_ident", which picks "list_project_<ident>_en.json".
     */
    public static ItemFragment newInstance(int columnCount) {
        ItemFragment fragment = new ItemFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        sPref = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        // Without this, onCreateOptionsMenu is not called and the search view is never wired to
        // this fragment.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments projectIdent stays null, so the list asset name becomes
            // "list_project_null_en.json".
            projectIdent = arguments.getString("project_ident");
        }
            // Runs before the adapter is created, so the adapter starts with a filled list; a
            // failed parse leaves it empty rather than failing the view.
            parseJsonListData();

        try {
            // A failed cast or a null action bar throws here; the exception is caught and logged
            // so the rest of the view still builds.
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            bar.setTitle(R.string.app_name);
        } catch (Exception e) {
            Log.e("TITLE", e.getLocalizedMessage());
        }

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MyItemRecyclerViewAdapter(sortedItemsAndCategories, mListener, getContext()));

        AdView adView = null;
        String admobId = "";
        String adId = "";

        try {
            admobId = getResources().getString(R.string.admob_app_id);
            adId = getResources().getString(R.string.banner_ad_identifier);

            // Both the app id and the banner unit id must be non-empty; otherwise the banner view
            // gets no request.
            if (admobId.length() > 0 && adId.length() > 0) {
                adView = view.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            Log.e("Error:", e.getLocalizedMessage());
        }

        try {

            admobId = getResources().getString(R.string.admob_app_id);
            adId = getResources().getString(R.string.interstitial_ad_identifier);

            // The interstitial is created only when both ids are set, so elsewhere interstitial
            // can be null and is checked before use.
            if (admobId.length() > 0 && adId.length() > 0) {
                interstitial = new InterstitialAd(getContext());
                interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_identifier));
                interstitial.setAdListener(new InterstitialAdListener());
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {

            Log.e("Error:", e.getLocalizedMessage());
        }

        return view;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is already set when the adapter is
        // built.
        mListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listDownloader != null) {
            listDownloader.cancel(true);
        }
        mListener = null;
    }

    @Override
    public void onListFragmentInteraction(Item item) {

        try {
            // A new Handler is made per tap; the runnable fires 500 ms later while the detail
            // fragment is being shown, so any interstitial appears over it.
            handler = new Handler();
            handler.postDelayed(runnable, delay);
            // These three keys are exactly what LessonInfo.onCreate reads; is_loaded false
            // together with is_base false makes it download the lesson first.
            Bundle bundle = new Bundle();
            bundle.putInt("ident", item.getIdent());
            bundle.putBoolean("is_base", item.getIsBase());
            bundle.putBoolean("is_loaded", item.getIsLoaded());

            Fragment fragment = new LessonInfo();
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The back stack entry lets Back return to this list, whose view is then rebuilt and
            // reparsed by onCreateView.
            fragmentTransaction.replace(R.id.container, fragment).addToBackStack(null).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast requires the action_search item in the main menu to use the androidx SearchView
        // as its action view.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Rebuilds the groups from every item whose name contains the query, ignoring case: "Ab"
        // becomes "ab" and matches "Table". An empty query matches every item and restores the
        // full grouping.
        itemsByCategory.clear();

        newText = newText.toLowerCase();

        for (int m = 0; m < allItems.size(); m++) {

            if (allItems.get(m).getName().toLowerCase().contains(newText)) {
                int key = allItems.get(m).getCategory_ident();
                Log.e("CATEGORY IDENT", key + "");
                if (itemsByCategory.get(key) == null) {
                    itemsByCategory.put(key, new ArrayList<Item>());
                }
                Log.e("INSERT ITEM", allItems.get(m).toString());
                // Base or loaded items go to index 0, so they precede items still to download, and
                // among themselves end up in reverse file order: loaded A then loaded B gives [B,
                // A].
                if (allItems.get(m).getIsBase() || allItems.get(m).getIsLoaded()) {
                    itemsByCategory.get(key).add(0, allItems.get(m));
                } else {
                    itemsByCategory.get(key).add(allItems.get(m));
                }
            }

        }

        Log.e("MPITEMS QWERY", "" + itemsByCategory.toString());

        // Only categories with at least one match are walked, so categories with no matching items
        // lose their header.
        sortItemsAndCategories();

        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        Log.e("QUERY CHANGED", "" + sortedItemsAndCategories.toString());
        // Returning false leaves the SearchView to its default handling; filtering already
        // happened above.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("QWERY SUBMIT", query);
        // Submitting adds nothing, since the list already follows each keystroke.
        return false;
    }


    /**
     * Reloads after each close so that a later successful roll finds an ad ready.
     */
    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
            if (interstitial != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }

        }
    }


    /**
     * Walks itemsByCategory in ascending key order, emitting a header then that group's items:
     * groups {3:[x], 1:[y, z]} produce [header1, y, z, header3, x].
     */
    private void sortItemsAndCategories() {

        sortedItemsAndCategories.clear();

        for (int m = 0; m < itemsByCategory.size(); m++) {
            int key = itemsByCategory.keyAt(m);
            Log.e("KEY", key + "");
            ArrayList<Item> list = itemsByCategory.get(key);
            // If categories has no entry for this ident, get returns null and a null row is added
            // before the group.
            sortedItemsAndCategories.add(categories.get(key));
            sortedItemsAndCategories.addAll(list);
        }

    }


    /**
     * Uses a language-specific asset when the asset root lists it, else English: with language
     * "de" it opens "list_project_<ident>_de.json" if present. Any missing asset or field throws
     * into the catch; items parsed before that stay in the collections, but the flattened list is
     * not rebuilt.
     */
    public void parseJsonListData() {
        Log.e("PARSE", "START");
        JSONObject obj;
        // Item collections are replaced on each parse, but categories is not reset, so a later
        // parse overwrites headers by ident.
        allItems = new ArrayList<>();
        itemsByCategory = new SparseArray<>();
        String listFileName = "list_project_" + projectIdent + "_en.json";
        String categoriesFileName = "categories" + "_en.json";
        JSONArray m_jArry;
        try {

            List<String> allAssets = Arrays.asList(getActivity().getAssets().list(""));

            // The asset list is taken from the root path only, so language variants must sit at
            // the asset root.
            if (allAssets.contains("list_project_" + projectIdent + "_" + Locale.getDefault().getLanguage() + ".json")) {
                listFileName = "list_project_" + projectIdent + "_" + Locale.getDefault().getLanguage() + ".json";
            }
            if (allAssets.contains("categories" + "_" + Locale.getDefault().getLanguage() + ".json")) {
                categoriesFileName = "categories" + "_" + Locale.getDefault().getLanguage() + ".json";
            }

            obj = Utils.parseJSONFile(getActivity().getAssets().open(listFileName));
            m_jArry = obj.getJSONArray("items");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                Item item = new Item(jo_inside.getString("name"), jo_inside.getString("steps_count"),
                        jo_inside.getInt("id"), jo_inside.getInt("ident"),
                        jo_inside.getString("slug"), jo_inside.getString("icon_url"));

                // is_base 1 marks a lesson bundled in assets, so it counts as loaded without a
                // storage check.
                if (jo_inside.getInt("is_base") == 1) {
                    item.setIsBase(true);
                    item.setIsLoaded(true);
                    item.setIsCategory(false);
                } else {
                    item.setIsBase(false);
                    item.setIsCategory(false);

                    // Looks for the language file, then the English file, in the storage path;
                    // this matches the lookup LessonInfo.setLessonData uses to open a downloaded
                    // lesson.
                    File lessonFile = new File(Utils.getStoragePath(getActivity()),
                            jo_inside.getString("ident") + "_" + Locale.getDefault().getLanguage() + ".json");

                    if (!lessonFile.exists()) {
                        lessonFile = new File(Utils.getStoragePath(getActivity()),
                                jo_inside.getString("ident") + "_en.json");
                    }
                    if (lessonFile.exists()) {
                        item.setIsLoaded(true);
                    } else {
                        item.setIsLoaded(false);
                    }
                }
                int category_ident = jo_inside.getInt("category_ident");

                item.setCategory_ident(category_ident);

                // Kept in file order, so a cleared search rebuilds the groups as first shown.
                allItems.add(item);


                if (itemsByCategory.get(category_ident) == null) {
                    itemsByCategory.put(category_ident, new ArrayList<Item>());
                }

                // Same ordering rule as onQueryTextChange, so the first list equals the result of
                // an empty search.
                if (item.getIsBase() || item.getIsLoaded()) {
                    itemsByCategory.get(category_ident).add(0, item);
                } else {
                    itemsByCategory.get(category_ident).add(item);
                }
            }

            obj = Utils.parseJSONFile(getActivity().getAssets().open(categoriesFileName));
            m_jArry = obj.getJSONArray("sections");
            if (m_jArry.length() > 0) {
                for (int i = 0; i < m_jArry.length(); i++) {
                    JSONObject jo_inside = m_jArry.getJSONObject(i);
                    // Headers reuse Item, with title as the name and short_text in the second
                    // slot.
                    Item category = new Item(jo_inside.getString("title"), jo_inside.getString("short_text"), jo_inside.getInt("id"),
                            jo_inside.getInt("ident"), jo_inside.getString("slug"), jo_inside.getString("icon_url"));

                    category.setIsBase(false);
                    category.setIsLoaded(false);
                    category.setIsCategory(true);
                    categories.put(category.getIdent(), category);
                }
            }
            Log.e("CATS", "" + categories.toString());
            // Reached only after both assets parse, so the adapter list reflects a complete load.
            sortItemsAndCategories();
            Log.e("ITEMS DATA", itemsByCategory.toString());
        } catch (Exception e) {
            Log.e("JSON ERROR", "PARCE JSON ERROR");
            Log.e("ERROR MSG", e.getLocalizedMessage());
        }
    }


}
