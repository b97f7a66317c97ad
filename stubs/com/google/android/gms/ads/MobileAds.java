/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), an ad service that no registry here
 * serves: plain, no network and no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
