// Stand-in for Google's Mobile Ads SDK, which is not served here: only what FragmentSaveLink calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
