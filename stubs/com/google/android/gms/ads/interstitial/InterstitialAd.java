// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad service is reached. A load
// reports a loaded ad, and show reports the ad shown and then dismissed, as if the viewer closed
// it; each on the main thread after the call has returned, as the real SDK does. A test may set
// nextShowError to have the next show fail with it instead, as a real show can.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    public static AdError nextShowError;
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(
                () -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        final AdError error = nextShowError;
        nextShowError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fullScreenContentCallback == null) {
                return;
            }
            if (error != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
            } else {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
