/*
 * Robolectric tests of the rating prompt shown in the main screen. Each test sets the package's
 * install and update times before launching, then checks whether the prompt view is visible and
 * which intent an answer starts. Yes opens the market page when a handler for it exists, and
 * otherwise the Amazon store page. No opens a mail intent. Once the prompt is answered it stays
 * hidden on later launches, and a recent install or update also keeps it hidden.
 */
package galnelia.calorieconsumptionsport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private void setInstalledAndUpdatedDaysAgo(long installedDaysAgo, long updatedDaysAgo) {
        PackageInfo packageInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("galnelia.calorieconsumptionsport");
        // Both times are counted back from the current time, so the arguments are whole days
        // before the launch.
        packageInfo.firstInstallTime = System.currentTimeMillis() - installedDaysAgo * DAY;
        packageInfo.lastUpdateTime = System.currentTimeMillis() - updatedDaysAgo * DAY;
    }

    /** Answers the prompt with Yes (1) or No (2) and returns what that opened. */
    private Intent answer(MainActivity activity, int answerButton) {
        ((ViewGroup) activity.findViewById(R.id.prompt_view)).getChildAt(answerButton).performClick();
        return AppTestSupport.nextStartedActivity(activity);
    }

    @Test
    public void yesOpensTheStorePageAndAnAnswerIsNotAskedAgain() throws Exception {
        setInstalledAndUpdatedDaysAgo(3, 3);
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=galnelia.calorieconsumptionsport"));
        AppTestSupport.installHandler(storeIntent, "com.android.vending");
        MainActivity activity = AppTestSupport.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prompt_view).getVisibility());

        // With the market handler installed, Yes opens the market URI.
        assertEquals(storeIntent.getData(), answer(activity, 1).getData());
        // A fresh launch after an answer keeps the prompt hidden.
        assertEquals(View.GONE, AppTestSupport.launch().findViewById(R.id.prompt_view).getVisibility());
    }

    @Test
    public void yesFallsBackToTheAmazonPageAndNoOpensTheMail() throws Exception {
        setInstalledAndUpdatedDaysAgo(3, 3);
        Intent amazonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=galnelia.calorieconsumptionsport"));
        AppTestSupport.installHandler(amazonIntent, "com.amazon.venezia");
        // Only the Amazon handler is installed, so Yes falls back to the amzn URI.
        assertEquals(amazonIntent.getData(), answer(AppTestSupport.launch(), 1).getData());

        // Clearing this preferences file removes the recorded answer from the first launch, which
        // would otherwise keep the prompt hidden for the No check.
        RuntimeEnvironment.getApplication().getSharedPreferences("AMPLIFY_SHARED_PREFERENCES_NAME", 0).edit().clear().commit();
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        AppTestSupport.installHandler(mailIntent, "com.example.mail");
        assertEquals(mailIntent.getData(), answer(AppTestSupport.launch(), 2).getData());
    }

    @Test
    public void theCooldownsKeepThePromptHidden() throws Exception {
        // Installed and updated today: the prompt stays hidden.
        setInstalledAndUpdatedDaysAgo(0, 0);
        assertEquals(View.GONE, AppTestSupport.launch().findViewById(R.id.prompt_view).getVisibility());
        // Installed two days ago, but updated only one day ago.
        setInstalledAndUpdatedDaysAgo(2, 1);
        // Install and update 3 days back shows the prompt, while this case stays hidden, so the
        // update time has its own wait apart from the install time.
        assertEquals(View.GONE, AppTestSupport.launch().findViewById(R.id.prompt_view).getVisibility());
    }
}
