// Stand-in for the Google Mobile Ads SDK's AdListener: only the event this app listens for.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
