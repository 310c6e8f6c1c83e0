package com.brimevik.teachvil;

/**
 * Told on the UI thread once a lesson's files are unpacked into storage.
 */
public interface OnItemDataDownloadedListener {
    /**
     * ident is the one the finished DownloadItem was built with.
     */
    void onItemDataDownloaded(int ident);
}
