package com.brimevik.teachvil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {

    /**
     * Reads the whole stream as UTF-8 JSON and closes it.
     */
    static JSONObject parseJSONFile(InputStream stream) throws IOException, JSONException {
        // The stream is closed even when reading or parsing throws.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop stops at -1, the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // buffers stays whole.
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * The folder downloaded lessons are unpacked into and read from.
     */
    static File getStoragePath(Context context) {
        // The app's own external folder; it needs no storage permission from API 19 and may be
        // null when external storage is unavailable.
        return context.getExternalFilesDir(null);
    }

    /**
     * Says whether WRITE_EXTERNAL_STORAGE is granted, and asks for it when it is not.
     */
    static boolean isStoragePermissionGranted(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1; the answer goes to the activity's onRequestPermissionsResult, and this
        // call still returns false.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Builds a lesson with its steps and their frames from a lesson file's root: {"item": {title,
     * steps_count, description, id, ident, slug, icon_url, animation_interval, "steps": [{id,
     * step_number, description, sort_order, frames_count, "frames": [image file names]}]}}.
     */
    static Item createItemFromJSonObject(JSONObject root) throws JSONException {
        JSONObject obj = root.getJSONObject("item");
        // steps_count is read as text and becomes the description, which is how the list shows it.
        Item item = new Item(obj.getString("title"), obj.getString("steps_count"), obj.getInt("id"),
                obj.getInt("ident"), obj.getString("slug"), obj.getString("icon_url"));
        // animation_interval is required; a missing key throws like the others.
        item.setAnimation_interval(obj.getInt("animation_interval"));

        JSONArray steps = obj.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject jo_step = steps.getJSONObject(i);
            Step step = new Step(jo_step.getInt("id"), jo_step.getInt("step_number"),
                    jo_step.getString("description"), jo_step.getInt("sort_order"),
                    jo_step.getInt("frames_count"));
            // Frames are added in the order of the frames array.
            JSONArray frames = jo_step.getJSONArray("frames");
            for (int j = 0; j < frames.length(); j++) {
                step.addFrame(new Frame(frames.getString(j)));
            }
            item.addStep(step);
        }
        return item;
    }
}
