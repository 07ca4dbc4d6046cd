// Replacement for the Amplify library, which no registry here serves: opens the app's page in the
// Google Play Store.
package com.github.stkent.amplify.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayStoreFeedbackCollector implements FeedbackCollector {

    @Override
    public boolean collectFeedback(Context context) {
        return FeedbackCollector.startIfHandled(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
