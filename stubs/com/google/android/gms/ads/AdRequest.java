// Stand-in for the Google Mobile Ads service, which can't be had here: it lets the app's code run.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
