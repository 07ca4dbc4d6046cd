// Replacement for the Amplify library, which no registry here serves: shows the prompt once the
// install and update cool-downs have passed and, with the default rules, until it is answered.
package com.github.stkent.amplify.tracking;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.github.stkent.amplify.feedback.FeedbackCollector;
import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;

import java.util.concurrent.TimeUnit;

public class Amplify {

    private static final String ANSWERED_KEY = "prompt_answered";
    private static Amplify _sharedInstance;

    private final Application _application;
    private final SharedPreferences _sharedPreferences;
    private FeedbackCollector[] _positiveFeedbackCollectors = new FeedbackCollector[0];
    private FeedbackCollector[] _criticalFeedbackCollectors = new FeedbackCollector[0];
    private boolean _defaultRulesApplied = false;
    private int _installTimeCooldownDays = 0;
    private int _lastUpdateTimeCooldownDays = 0;

    private Amplify(Application application, String sharedPreferencesName) {
        _application = application;
        _sharedPreferences = application.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    public static Amplify initSharedInstance(Application application, String sharedPreferencesName) {
        _sharedInstance = new Amplify(application, sharedPreferencesName);
        return _sharedInstance;
    }

    public static Amplify getSharedInstance() {
        return _sharedInstance;
    }

    public Amplify setPositiveFeedbackCollectors(FeedbackCollector... feedbackCollectors) {
        _positiveFeedbackCollectors = feedbackCollectors;
        return this;
    }

    public Amplify setCriticalFeedbackCollectors(FeedbackCollector... feedbackCollectors) {
        _criticalFeedbackCollectors = feedbackCollectors;
        return this;
    }

    public Amplify applyAllDefaultRules() {
        _defaultRulesApplied = true;
        return this;
    }

    public Amplify setInstallTimeCooldownDays(int days) {
        _installTimeCooldownDays = days;
        return this;
    }

    public Amplify setLastUpdateTimeCooldownDays(int days) {
        _lastUpdateTimeCooldownDays = days;
        return this;
    }

    public void promptIfReady(DefaultLayoutPromptView promptView) {
        promptView.setVisibility(shouldPrompt() ? View.VISIBLE : View.GONE);
    }

    /**
     * Remembers the answer, then hands it to the first collector of its kind that can take it.
     */
    public void onPromptAnswered(Context context, boolean positive) {
        _sharedPreferences.edit().putBoolean(ANSWERED_KEY, true).commit();
        for (FeedbackCollector feedbackCollector : positive ? _positiveFeedbackCollectors : _criticalFeedbackCollectors) {
            if (feedbackCollector.collectFeedback(context)) {
                break;
            }
        }
    }

    private boolean shouldPrompt() {
        PackageInfo packageInfo;
        try {
            packageInfo = _application.getPackageManager().getPackageInfo(_application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - packageInfo.firstInstallTime < TimeUnit.DAYS.toMillis(_installTimeCooldownDays)
                || now - packageInfo.lastUpdateTime < TimeUnit.DAYS.toMillis(_lastUpdateTimeCooldownDays)) {
            return false;
        }
        return !(_defaultRulesApplied && _sharedPreferences.getBoolean(ANSWERED_KEY, false));
    }
}
