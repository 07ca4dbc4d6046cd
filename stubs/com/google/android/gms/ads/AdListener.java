// Stand-in for the Google Mobile Ads service, which can't be had here: it lets the app's code run.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
