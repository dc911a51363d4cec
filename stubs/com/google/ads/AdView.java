/* Stand-in for the legacy ad SDK, which is not served: no ad service is reached. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** A blank banner. */
public class AdView extends View implements Ad {

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
    }

    /**
     * Does nothing here; the SDK's AdView fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
