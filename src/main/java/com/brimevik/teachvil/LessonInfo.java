/*
 * Shows one lesson's image and description and a button that opens its steps, downloading the
 * lesson archive first when it is neither bundled nor stored. onCreate reads ident, is_base and
 * is_loaded from the arguments, and onCreateView then either starts DownloadItem or calls
 * setLessonData directly. When the download reports back through onItemDataDownloaded, the
 * fragment marks itself and its arguments as loaded, fills the view and records the ident in
 * shared preferences. setLessonData reads the "item" object from a JSON lesson file in assets for
 * bundled lessons or in the storage path otherwise, preferring the device language and falling
 * back to English.
 */
package com.brimevik.teachvil;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A fragment showing a lesson's image and description, downloading the lesson
 * first when it is neither built in nor already loaded.
 */
public class LessonInfo extends Fragment implements View.OnClickListener, OnItemDataDownloadedListener {

    private Item item;
    private Button begin;
    private TextView descriptionView;
    private View descriptionContainerView;
    /**
     * The container height declared by the inflated layout; it is the unit for the description
     * reveal targets in setLessonData.
     */
    private int descriptionContainerHeight;
    private ImageView imageView;
    /**
     * Together with is_loaded, this decides between showing the lesson at once and downloading it
     * first.
     */
    private boolean is_base;
    private boolean is_loaded;
    private int ident;
    private DownloadItem itemDownloader;
    private ProgressBar progressBar;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LessonInfo() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // ident defaults to 0 and the two flags to false when a key is missing.
            ident = arguments.getInt("ident", 0);
            is_base = arguments.getBoolean("is_base");
            is_loaded = arguments.getBoolean("is_loaded");
            Log.e("INFO", "" + ident + is_base + is_loaded);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_info, container, false);

        imageView = view.findViewById(R.id.img);
        descriptionView = view.findViewById(R.id.description);
        progressBar = view.findViewById(R.id.progress_bar);

        descriptionContainerView = view.findViewById(R.id.descriptionContainer);
        begin = view.findViewById(R.id.begin);
        setHasOptionsMenu(true);

        // Read before any animation changes the height, so it holds the layout's declared value.
        descriptionContainerHeight = descriptionContainerView.getLayoutParams().height;

        // Content stays hidden behind the progress bar until onItemDataDownloaded calls
        // setLessonData.
        if (!is_base && !is_loaded) {

            progressBar.setVisibility(View.VISIBLE);
            begin.setVisibility(View.GONE);
            descriptionContainerView.setVisibility(View.GONE);

            itemDownloader = new DownloadItem("https://lessons.example/apps-data/lessons/zip/" + String.valueOf(ident) + ".zip",
                    ident, this, getContext());
            // The downloader gets this fragment as its completion listener.
            itemDownloader.execute();

        } else {
            setLessonData();
        }

        begin.setOnClickListener(this);

        AdView adView = null;
        String admobId = "";
        String adId = "";

        try {
            admobId = getResources().getString(R.string.admob_app_id);
            adId = getResources().getString(R.string.banner_ad_identifier);

            // Both ids must be non-empty, as in the list fragment, before a banner request is
            // made.
            if (admobId.length() > 0 && adId.length() > 0) {
                adView = view.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            Log.e("Error:", e.getLocalizedMessage());
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Only the begin button is handled; the same three keys go to Steps, with is_loaded
        // already true after a download.
        if (v == begin) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("ident", ident);
                bundle.putBoolean("is_base", is_base);
                bundle.putBoolean("is_loaded", is_loaded);

                Fragment fragment = new Steps();
                fragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment).addToBackStack(null).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens "<ident>_<lang>.json", else "<ident>_en.json": ident 12 with language "fr" tries
     * "12_fr.json" then "12_en.json". Bundled lessons come from assets and others from the storage
     * path. A read or parse failure leaves obj null, and the rest is skipped while the emptied
     * content area stays visible.
     */
    private void setLessonData() {
        Context context = getActivity();
        progressBar.setVisibility(View.GONE);
        begin.setVisibility(View.VISIBLE);
        descriptionContainerView.setVisibility(View.VISIBLE);

        JSONObject obj = null;

        try {

            InputStream stream;

            if (is_base) {
                String lessonFileName = Integer.toString(ident) + "_" + Locale.getDefault().getLanguage() + ".json";
                List<String> allAssets = Arrays.asList(context.getAssets().list(""));

                if (!allAssets.contains(lessonFileName)) {
                    lessonFileName = Integer.toString(ident) + "_en.json";
                }
                stream = context.getAssets().open(lessonFileName);
            } else {
                File lessonFile = new File(Utils.getStoragePath(context), Integer.toString(ident) + "_" + Locale.getDefault().getLanguage() + ".json");

                // If neither file exists, FileInputStream throws and the catch below leaves obj
                // null.
                if (!lessonFile.exists()) {
                    lessonFile = new File(Utils.getStoragePath(context), Integer.toString(ident) + "_en.json");
                }

                // These logs print both candidate names, not the one actually opened.
                Log.e("FILENAME JSON 0", Integer.toString(ident) + "_en.json");
                Log.e("FILENAME JSON 1", Integer.toString(ident) + "_" + Locale.getDefault().getLanguage() + ".json");

                stream = new FileInputStream(lessonFile);
            }

            obj = Utils.parseJSONFile(stream);
            obj = obj.getJSONObject("item");
            Log.e("JSON", obj.toString());

        } catch (Exception e) {
            Log.e("JSON PARCE ERROR", e.getMessage());
        }

        if (obj != null) {

            progressBar.setVisibility(View.GONE);
            begin.setVisibility(View.VISIBLE);
            descriptionContainerView.setVisibility(View.VISIBLE);

            try {

                item = new Item(obj.getString("title"), obj.getString("description"), obj.getInt("id"),
                        obj.getInt("ident"), obj.getString("slug"),
                        obj.getString("icon_url"));

                try {
                    // getString throws when icon_extension is absent, and ".png" is used instead.
                    item.setFile_extension(obj.getString("icon_extension"));
                } catch (Exception e) {
                    item.setFile_extension(".png");
                }

                try {
                    ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    bar.setTitle(item.getName());
                } catch (Exception e) {
                    Log.e("TITLE", e.getLocalizedMessage());
                }

                try {
                    // Bundled images are drawables named "i_<ident>_image"; getIdentifier returns
                    // 0 when none exists, and the image is left unchanged. Downloaded ones are
                    // storage files such as "i_12_image.png".
                    if (is_base) {
                        int resourceId = getResources().getIdentifier("i_" + item.getIdent() + "_image",
                                "drawable", getActivity().getPackageName());
                        if (resourceId > 0) {
                            imageView.setImageResource(resourceId);
                        }
                    } else {
                        File imgFile = new File(Utils.getStoragePath(getContext()), "i_" + String.valueOf(ident) + "_image" + item.getFile_extension());
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Scale the image to the screen width, keeping its aspect ratio
                Resources resources = getActivity().getResources();
                final float displayWidth = resources.getDisplayMetrics().widthPixels;
                ViewGroup.LayoutParams imageViewParams = imageView.getLayoutParams();
                // With no bitmap set, the image keeps its layout size and the description below
                // still shows.
                Bitmap bitmap = imageView.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
                if (bitmap != null) {
                    imageViewParams.width = (int) displayWidth;
                    // Height keeps the bitmap's aspect ratio using float division: a 1080 px
                    // screen and a 540x300 bitmap give 1080 / 540 * 300 = 600 px.
                    imageViewParams.height = (int) (displayWidth / bitmap.getWidth() * bitmap.getHeight());
                    imageView.setLayoutParams(imageViewParams);
                }


                // getDescription holds the constructor's second argument, the "description" value.
                int len = item.getDescription().length();

                // Descriptions of three characters or fewer count as empty and hide the container.
                if (len > 3) {

                    descriptionView.setText(item.getDescription());
                    descriptionContainerView.setVisibility(View.VISIBLE);

                    ValueAnimator valueAnimator;


                    // Over 400 characters reveals twice the layout height, 201 to 400 the layout
                    // height, and 4 to 200 half of it: with height 300, a 250-character text
                    // animates from 0 to 300 over 500 ms.
                    if (len > 400) {
                        valueAnimator = ValueAnimator.ofInt(0, descriptionContainerHeight * 2);
                    } else if (len > 200) {
                        valueAnimator = ValueAnimator.ofInt(0, descriptionContainerHeight);
                    } else {
                        valueAnimator = ValueAnimator.ofInt(0, descriptionContainerHeight / 2);
                    }

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Each animation frame applies the current value as the container
                            // height, growing it from zero.
                            int val = (int) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = descriptionContainerView.getLayoutParams();
                            layoutParams.height = val;
                            descriptionContainerView.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.setDuration(500);
                    valueAnimator.start();

                } else {
                    descriptionView.setText("");
                    descriptionContainerView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e("SET LESSON DATA", e.getLocalizedMessage());
            }

        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override public void onItemDataDownloaded(int ident) {
        Log.e("DATA IS", "DOWNLOADED SUCCESSFULL");
        // Writing the flag into the arguments too means a fragment recreated from them, or the
        // Steps bundle built in onClick, sees the lesson as loaded and no second download starts.
        is_loaded = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean("is_loaded", true);
        }
        setLessonData();
        // Runs after the view is filled.
        setItemDownloaded();
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
    }

    public void setItemDownloaded() {
        SharedPreferences sPref = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // Stores the ident under its own string key, such as key "12" with value 12, in the same
        // "sharedPrefs" file the list fragment opens.
        editor.putInt(String.valueOf(ident), ident);
        editor.apply();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Only a download started in onCreateView is cancelled here; a bundled or stored lesson
        // leaves itemDownloader null.
        if (itemDownloader != null) {
            Log.e("ITEM DOWNLOAD CANCEL", "OK");
            itemDownloader.cancel(true);
        }
    }
}
