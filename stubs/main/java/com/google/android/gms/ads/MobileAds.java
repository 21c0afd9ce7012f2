// Stand-in for the Google Mobile Ads SDK (no registry serves it): initialize() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static final String TAG = "MobileAds";

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "Stand-in ads initialized for " + applicationCode);
    }
}
