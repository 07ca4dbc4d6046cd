// Replacement for the Amplify library, which no registry here serves: opens a mail to the given
// address.
package com.github.stkent.amplify.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DefaultEmailFeedbackCollector implements FeedbackCollector {

    private final String _emailAddress;

    public DefaultEmailFeedbackCollector(String emailAddress) {
        _emailAddress = emailAddress;
    }

    @Override
    public boolean collectFeedback(Context context) {
        return FeedbackCollector.startIfHandled(context,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + _emailAddress)));
    }
}
