/*
 * Static helpers shared by the Robolectric tests. launch finds the launcher activity through the
 * package manager, builds and sets it up, then idles the main looper so posted startup work has
 * run before any assertion. The input helpers type into fields, pick spinner positions and click
 * buttons, idling after the steps whose listeners run through the looper. Other helpers read back
 * result text, field errors, the latest dialog message, analytics log messages and started
 * intents. installHandler registers a fake resolver so a test can choose which intent branch the
 * app takes.
 */
package galnelia.calorieconsumptionsport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way the launcher does and drives its screens.
 */
class AppTestSupport {

    static MainActivity launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        // Starting from the manifest's launcher entry, not a named class, makes the test follow
        // whichever activity the manifest marks as launcher. The cast on return still requires it
        // to be MainActivity.
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launchIntent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible.
        Activity activity = Robolectric.buildActivity(activityClass, launchIntent).setup().get();
        // Work posted during startup, such as pager and fragment layout, runs only when the main
        // looper is idled.
        idle();
        return (MainActivity) activity;
    }

    /**
     * position is the ViewPager page index, counted from 0.
     */
    static MainActivity launchOnTab(int position) throws ClassNotFoundException {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.viewpager_main)).setCurrentItem(position);
        // Without idling, the fragment for the chosen page might not be attached yet, and
        // findViewById for its views would return null.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does not idle, so callers follow with select, click or idle before reading anything that
     * depends on posted work.
     */
    static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Spinner selection callbacks arrive through the main looper, so a unit change takes
        // effect only after this idle.
        idle();
    }

    static String click(Activity activity, int buttonId, int resultTextViewId) {
        activity.findViewById(buttonId).performClick();
        idle();
        // The text is read after idling, so an empty string means the click showed no result.
        return ((TextView) activity.findViewById(resultTextViewId)).getText().toString();
    }

    static CharSequence error(Activity activity, int editTextId) {
        return ((EditText) activity.findViewById(editTextId)).getError();
    }

    static String latestDialogMessage() {
        // getLatestDialog returns null when no dialog has been shown, so calling this without a
        // dialog throws a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static List<String> loggedEvents() {
        List<String> events = new ArrayList<>();
        // Each log message is taken as it stands, so tests compare these strings directly with
        // event names.
        for (ShadowLog.LogItem logItem : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(logItem.msg);
        }
        return events;
    }

    /**
     * Lets an app with the given package take intents like this one, as a store or mail app would.
     */
    static void installHandler(Intent intent, String packageName) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".MainActivity";
        resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.activityInfo.applicationInfo.packageName = packageName;
        // The resolver gets an activity name and application info so a component can be resolved
        // from it. It answers only intents that match the given one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
    }

    static Intent nextStartedActivity(Activity activity) {
        // Each call removes one intent from the shadow's queue, so repeated calls return started
        // activities in order and null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Collects the texts of the visible views under the given one, in layout order.
     */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, not just its own text.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. A parent's own text comes before its children's, so the
        // order is depth-first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                texts.addAll(visibleTexts(viewGroup.getChildAt(i)));
            }
        }
        return texts;
    }
}
