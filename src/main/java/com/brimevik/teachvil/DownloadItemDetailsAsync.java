package com.brimevik.teachvil;

import android.os.AsyncTask;

/**
 * The list download ItemFragment keeps a handle to and cancels; nothing starts one.
 */
abstract class DownloadItemDetailsAsync extends AsyncTask<Void, Void, Void> {
}
