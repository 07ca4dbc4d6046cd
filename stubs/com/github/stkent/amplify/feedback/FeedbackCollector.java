// Replacement for the Amplify library, which no registry here serves: what the prompt hands an
// answer to.
package com.github.stkent.amplify.feedback;

import android.content.Context;
import android.content.Intent;

public interface FeedbackCollector {

    /**
     * Returns false, doing nothing, when no app on the device can take this feedback.
     */
    boolean collectFeedback(Context context);

    static boolean startIfHandled(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
