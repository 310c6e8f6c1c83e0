/*
 * Plays one lesson step by step: it reads the lesson JSON named by the ident and is_base
 * arguments, builds an Item from it, and shows each step's counter, description and frame
 * animation. Frames come from drawable resources when is_base is set and from files under
 * Utils.getStoragePath otherwise. A Timer steps through the frames at the item's animation
 * interval and posts each frame to the UI thread. The next and previous buttons change the current
 * step, cancel the running timer and restart from frame 0. Ads load only when their identifiers
 * are non-empty.
 */
package com.brimevik.teachvil;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Steps extends Fragment implements View.OnClickListener, OnItemDataDownloadedListener {
    /**
     * Drives the frame animation of the current step; each animateStepContent call replaces it,
     * and it is cancelled on button taps, after the last frame and in onDestroyView.
     */
    private Timer timer;
    private View descriptionContainerView;
    private ImageButton previous_button;
    private ImageButton next_button;
    private ImageButton replay_button;
    private TextView counter;
    private ImageView imageView;
    private TextView descriptionView;
    /**
     * Built from the JSON in setLessonData; it stays null if reading fails, which onClick checks
     * before changing steps.
     */
    private Item item;
    private Activity activity;
    private boolean is_loaded;
    /**
     * Lesson id from the arguments; it forms file names such as 12_en.json.
     */
    private int ident;
    /**
     * True when lesson files ship inside the app (assets and drawables) rather than under the
     * storage path.
     */
    private boolean is_base;
    private InterstitialAd interstitial;
    private Handler handler;
    /**
     * Layout height of the description box, read once in onActivityCreated; animateStepContent
     * scales its target height from this value.
     */
    private int descriptionContainerHeight;
    /**
     * Largest size in pixels that calculateInSampleSize aims for when decoding frames.
     */
    int maxWidth = 600;
    int maxHeight = 600;
    /**
     * Milliseconds to wait after the last step is reached before the interstitial runnable runs.
     */
    private long delay = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_steps_info, container, false);
        imageView = rootView.findViewById(R.id.img);
        descriptionView = rootView.findViewById(R.id.description);
        descriptionContainerView = rootView.findViewById(R.id.descriptionContainer);
        previous_button = rootView.findViewById(R.id.preview);
        next_button = rootView.findViewById(R.id.next);
        replay_button = rootView.findViewById(R.id.replay);
        counter = rootView.findViewById(R.id.steps_counter);

        previous_button.setOnClickListener(this);
        next_button.setOnClickListener(this);
        replay_button.setOnClickListener(this);

        // The fragment needs its arguments bundle; any key that is missing reads as 0 or false.
        final Bundle args = getArguments();

        this.ident = args.getInt("ident");
        this.is_base = args.getBoolean("is_base");
        this.is_loaded = args.getBoolean("is_loaded");

        setHasOptionsMenu(true);

        try {
            String admob_app_id = getResources().getString(R.string.admob_app_id);
            String banner_ad_identifier = getResources().getString(R.string.banner_ad_identifier);

            // Empty identifiers skip ad loading, so a build without AdMob ids shows no banner.
            if(admob_app_id.length() > 0 && banner_ad_identifier.length() > 0) {
                AdView mAdView = rootView.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }catch (Exception e){
            Log.e("Error:", e.getLocalizedMessage());
        }

        try{
            String admob_app_id = getResources().getString(R.string.admob_app_id);
            String interstitial_ad_identifier = getResources().getString(R.string.interstitial_ad_identifier);

            if(admob_app_id.length() > 0 && interstitial_ad_identifier.length() > 0) {
                // Create the interstitial.
                interstitial = new InterstitialAd(this.getContext());
                // The listener requests a new ad each time one is closed.
                interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_identifier));
                interstitial.setAdListener(new InterstitialAdListener());
                // Create ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                // Begin loading your interstitial.
                interstitial.loadAd(adRequest);
            }
        }catch (Exception e){
            Log.e("Error:", e.getLocalizedMessage());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // The height is saved before any animation changes it, because animateStepContent
        // overwrites the same LayoutParams.height.
        descriptionContainerHeight = descriptionContainerView.getLayoutParams().height;
        // Runs here because setLessonData needs the activity for assets, the storage path and the
        // action bar title.
        setLessonData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onItemDataDownloaded(int ident) {
        setLessonData();
    }

    private void setLessonData() {
        Context context = this.getActivity();
        descriptionContainerView.setVisibility(View.VISIBLE);

        try {
            InputStream inputStream = null;
            String filename;
            String current_language;
            String file;

            // The name is <ident>_<language>.json for the device language, with <ident>_en.json as
            // the fallback; for ident 12 on a German device, 12_de.json is tried first, then
            // 12_en.json.
            if (this.is_base) {
                current_language = Locale.getDefault().getLanguage();
                file = Integer.toString(this.ident) + "_" + current_language + ".json";
                // list("") returns the names at the root of the assets folder, which is where
                // lesson files are looked up.
                String[] f = context.getAssets().list("");

                if (!Arrays.asList(f).contains(file)) {
                    filename = Integer.toString(this.ident) + "_en.json";
                } else {
                    filename = file;
                }
                inputStream = context.getAssets().open(filename);
            } else {
                current_language = Locale.getDefault().getLanguage();
                file = Integer.toString(this.ident) + "_" + current_language + ".json";
                // Downloaded lessons are checked in the storage directory instead; if the English
                // file is missing too, FileInputStream throws and the catch below logs it.
                File f = new File(Utils.getStoragePath(context), file);
                if (!f.exists()) {
                    file = Integer.toString(this.ident) + "_en.json";
                    f = new File(Utils.getStoragePath(context), file);
                }
                inputStream = new FileInputStream(f);
            }

            JSONObject root = Utils.parseJSONFile(inputStream);
            this.item = Utils.createItemFromJSonObject(root);
            ((AppCompatActivity) this.activity).getSupportActionBar().setTitle(this.item.getName());
            animateStepContent();

            Log.e("JSON", root.toString());
        } catch (Exception e) {
            Log.e("JSON PARCE ERROR", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The running animation stops first; animateStepContent at the end starts a new timer for
        // the new step.
        if (this.timer != null) {
            this.timer.cancel();
        }
        // With no lesson read, there is no step to move to.
        if (this.item == null) {
            return;
        }
        if (v == next_button) {
            this.item.increaseStep();

            // Reaching the last step hides next and schedules the interstitial runnable after
            // delay ms; handler is kept so onDestroyView can remove the callback.
            if(this.item.getCurrentStep() == this.item.stepsCount() - 1){
                next_button.setVisibility(View.GONE);

                handler = new Handler();
                handler.postDelayed(runnable, delay);
            }
            if (!this.item.hasNextStep()) {
                next_button.setVisibility(View.GONE);
            }
        }

        if (v == previous_button) {
            if (this.item.getCurrentStep() > 0) {
                this.item.decreaseStep();
                if (this.item.hasNextStep()) {
                    next_button.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.timer != null) {
                    this.timer.cancel();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        // Every tap restarts the step at frame 0, including replay, which changes no step.
        this.item.setCurrentFrame(0);
        animateStepContent();
    }

    public void animateStepContent() {
        // The counter is one-based: step index 2 of 5 steps shows "3 of 5".
        String current_step = Integer.toString(this.item.getCurrentStep() + 1) + " of " + Integer.toString(this.item.stepsCount());
        this.counter.setText(current_step);
        int textLength = this.item.getCurrentStepObject().getDescription().length();
        // A description of 3 characters or fewer hides the box.
        if (textLength > 3) {
            descriptionView.setText(this.item.getCurrentStepObject().getDescription());
            descriptionContainerView.setVisibility(View.VISIBLE);
            // The target height grows with text length: over 400 characters gives twice the saved
            // height, over 200 the saved height, otherwise half. With 300 px saved, a
            // 250-character text grows from 0 to 300 over 500 ms.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(0, textLength > 400 ? descriptionContainerHeight * 2 : textLength > 200 ? descriptionContainerHeight * 1 : descriptionContainerHeight / 2);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams descriptionViewGroupParams = descriptionContainerView.getLayoutParams();
                    descriptionViewGroupParams.height = val;
                    // setLayoutParams is called again so that each animated height triggers a new
                    // layout pass.
                    descriptionContainerView.setLayoutParams(descriptionViewGroupParams);
                }
            });
            heightAnimator.setDuration(500);
            heightAnimator.start();
        } else {
            descriptionView.setText("");
            descriptionContainerView.setVisibility(View.GONE);
        }

        // A timer is started only when the item has frames; otherwise the image stays as it was.
        if (this.item.framesCount() > 0) {
            this.timer = new Timer();
            // The first tick runs at once, then one follows every animation interval in ms.
            // TimerTask runs on the timer's own thread, so view work is posted to the UI thread.
            this.timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                Bitmap image = null;
                                if (item.hasCurrentFrame()) {
                                    Log.e("DELAY", String.valueOf(item.getAnimation_interval()));

                                    if (is_base) {
                                        // Bundled frames are looked up as drawables by file name
                                        // without extension; getIdentifier returns 0 when none
                                        // matches, and then no bitmap is decoded.
                                        int resId = getResources().getIdentifier(item.getCurrentFrameFileNameWithoutExtension(), "drawable", activity.getPackageName());
                                        Log.e("RESID", item.getCurrentFrameFileName() + " // drawable" + resId);
                                        if (resId > 0) {
                                            image = getResizedResourceBitmap(resId);
                                        }
                                    } else {
                                        // Downloaded frames are read from the storage path by
                                        // their full file name.
                                        File file = new File(Utils.getStoragePath(getContext()), item.getCurrentFrameFileName());
                                        if (file.exists()) {
                                            image = getResizedFileBitmap(file.getAbsolutePath());
                                        }
                                    }

                                    if(image != null) {
                                        imageView.setImageBitmap(image);
                                    }

                                    // The image view is sized to the full display width and keeps
                                    // the frame's aspect ratio: a 300×200 frame on a 1080 px
                                    // display gets height 1080 / 300 × 200 = 720.
                                    float displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    layoutParams.width = (int) displayWidth;
                                    layoutParams.height = (int) (displayWidth / image.getWidth() * image.getHeight());
                                    Log.e("IMG SIZE", String.valueOf(image.getWidth()) + " // " + String.valueOf(image.getHeight()));
                                    imageView.setLayoutParams(layoutParams);

                                    // Moves to the next frame after this one is handled; once no
                                    // current frame remains, the else branch stops the timer.
                                    item.increaseFrame();
                                } else {
                                    // On last frame for this step
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                }
                            } catch (Exception e) {
                                // An error in one tick is printed, and the timer keeps running.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0, this.item.getAnimation_interval());
        }
    }

    /**
     * Needs outWidth and outHeight from a bounds-only decode. It doubles the factor while half of
     * each side, divided by it, still exceeds the requested size, so the decoded image is not
     * smaller than requested. For 2400×2400 and a 600×600 request the halves are 1200: 1200/1
     * exceeds 600, so the factor becomes 2; 1200/2 = 600 does not, so it returns 2 and the decode
     * is 1200×1200. Images within the request return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width smaller than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private Bitmap getResizedFileBitmap(String pathToResource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two-pass decode: this pass only fills outWidth and outHeight, and the second decodes the
        // pixels downsampled by the computed factor.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(pathToResource, options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathToResource, options);
    }

    /**
     * Same two-pass decode as getResizedFileBitmap, for a drawable resource id.
     */
    private Bitmap getResizedResourceBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    @Override
    public void onDestroyView() {
        // Stops the frame timer and any pending interstitial callback so that neither touches
        // views or the activity after the view is gone.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    private class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdClosed() {
            if(interstitial != null) {
                // Load the next interstitial
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Runs once, delay ms after the last step is reached; it shows the interstitial if one is
     * loaded and otherwise requests one for later.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Show the interstitial about half of the time
            Random rand = new Random();
            // nextInt(2) returns only 0 or 1.
            int randomNumber = Math.abs(rand.nextInt(2));
            if(randomNumber == 1 && interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
            }
        }
    };
}
