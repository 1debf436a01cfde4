// Stand-in for Google's Mobile Ads SDK, which is not served here: only what FragmentSaveLink calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
