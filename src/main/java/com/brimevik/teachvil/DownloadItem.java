/*
 * Runs the lesson download on a background thread: it opens the URL, accepts only an HTTP 200
 * answer, then streams each zip entry that is not a directory into the storage folder. The Boolean
 * result reaches onPostExecute on the UI thread, which calls the listener with ident only when it
 * is true. Cancellation is checked between entries and once more after the last one.
 */
package com.brimevik.teachvil;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a lesson's zip and unpacks it into Utils.getStoragePath; on success the listener is
 * told on the UI thread. A cancelled download tells nothing.
 */
public class DownloadItem extends AsyncTask<Void, Void, Boolean> {
    private final String url;
    /**
     * Passed back unchanged to the listener, so the caller can tell which lesson finished.
     */
    private final int ident;
    private final OnItemDataDownloadedListener listener;
    private final File storage;

    DownloadItem(String url, int ident, OnItemDataDownloadedListener listener, Context context) {
        this.url = url;
        this.ident = ident;
        this.listener = listener;
        // Resolved once here, so the background thread never needs the Context.
        this.storage = Utils.getStoragePath(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("DOWNLOAD", url + " answered " + connection.getResponseCode());
                return false;
            }
            try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                // Cancellation is checked only before each entry, so a cancel lets the file being
                // written finish.
                while (!isCancelled() && (entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Lesson files lie flat in storage, so only the entry's own name is kept.
                    try (OutputStream out = new FileOutputStream(new File(storage, new File(entry.getName()).getName()))) {
                        int n;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies one file; the same 8 KB buffer serves every
                        // entry.
                        while ((n = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            // A cancel during the last entry still yields false; files already written stay in
            // storage.
            return !isCancelled();
        } catch (IOException e) {
            // Covers the connection, the zip stream and the file writes; files unpacked before the
            // failure are left in place.
            Log.e("DOWNLOAD", url + ": " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // False, from a bad status or an IOException, leaves the listener silent.
        if (done) {
            listener.onItemDataDownloaded(ident);
        }
    }
}
