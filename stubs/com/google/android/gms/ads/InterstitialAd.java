// Stand-in for the Google Mobile Ads service, which can't be had here: a loaded ad is shown as a
// plain full-screen dialog, and dismissing it closes the ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd {

    private final Context _context;
    private AdListener _adListener;
    private boolean _loaded = false;

    public InterstitialAd(Context context) {
        _context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        _loaded = true;
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public void show() {
        _loaded = false;
        TextView adTextView = new TextView(_context);
        adTextView.setText("Ad");
        Dialog adDialog = new Dialog(_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        adDialog.setContentView(adTextView);
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (_adListener != null) {
                    _adListener.onAdClosed();
                }
            }
        });
        adDialog.show();
    }
}
