/* Stand-in for the legacy ad SDK, which is not served: no ad service is reached. */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** A load is reported received to the listener on the main thread; show() only logs. */
public class InterstitialAd implements Ad {
    private final String adUnitId;
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports receipt; the SDK can report failure.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Logs instead of showing a full-screen ad.
     */
    public void show() {
        Log.i("InterstitialAd", "shown " + adUnitId);
    }
}
