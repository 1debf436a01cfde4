// Stand-in for Google's Mobile Ads SDK, which is not served here: only what FragmentSaveLink calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
