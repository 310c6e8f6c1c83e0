// Stand-in for Google Mobile Ads (not served by any registry here): the callbacks InterstitialAd tells.
package com.google.android.gms.ads;

/**
 * Only two callbacks; the real class also has onAdFailedToLoad, onAdOpened and others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
