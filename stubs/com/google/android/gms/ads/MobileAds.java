// Stand-in for the Google Mobile Ads service, which can't be had here: it lets the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
