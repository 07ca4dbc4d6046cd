/*
 * Robolectric tests of the main screen and its toolbar menu. The first test checks the toolbar
 * title, the four pager tabs and their titles. It also checks that the first-start timestamp in
 * the app's shared preferences is written on the first launch and kept on a later one. The second
 * reads the share intent through reflection, then drives the recommended-app item with and without
 * a Play Store handler and opens the privacy policy. It ends by checking the analytics events
 * those actions logged, in order.
 */
package galnelia.calorieconsumptionsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTabsAndWritesTheFirstStartDateOnce() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        PagerAdapter pagerAdapter = ((ViewPager) activity.findViewById(R.id.viewpager_main)).getAdapter();

        assertEquals("Calorie calculator", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(4, pagerAdapter.getCount());
        assertEquals(Arrays.asList("Sport", "BMR", "BMI", "Apps"), Arrays.asList(pagerAdapter.getPageTitle(0),
                pagerAdapter.getPageTitle(1), pagerAdapter.getPageTitle(2), pagerAdapter.getPageTitle(3)));
        // The getLong default is 0, so a value above 0 shows that the first launch wrote the
        // timestamp.
        long firstStartDate = activity.getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE)
                .getLong(activity.getString(R.string.settings_firststartdate), 0);
        assertTrue(firstStartDate > 0);

        // Sleeping a few milliseconds means a rewrite on the second launch would store a different
        // time, so an equal value shows it was left alone.
        Thread.sleep(5);
        MainActivity secondActivity = AppTestSupport.launch();
        assertEquals(firstStartDate, secondActivity.getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE)
                .getLong(activity.getString(R.string.settings_firststartdate), 0));
    }

    @Test
    public void menuSharesOpensTheStorePageAndThePrivacyPolicy() throws Exception {
        MainActivity activity = AppTestSupport.launch();

        // ShareActionProvider keeps its intent in appcompat's package-private ActivityChooserModel.
        Method getModel = Class.forName("androidx.appcompat.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        // setAccessible is needed because the class is package-private; reflection may not invoke
        // its methods from another package without it.
        getModel.setAccessible(true);
        // The static get takes a context and a history file name. Passing ShareActionProvider's
        // default name returns the model that provider writes its intent to.
        Object model = getModel.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent shareIntent = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, shareIntent.getAction());
        assertEquals(activity.getString(R.string.shareText), shareIntent.getStringExtra(Intent.EXTRA_TEXT));
        // A true return means the activity reports the share item as handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)));

        // Without a store app the web page opens; with the Play Store app, that app.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_fastcaloriecounter));
        // No store handler is installed yet, so the web page is expected.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=galnelia.fastcaloriecounter"),
                AppTestSupport.nextStartedActivity(activity).getData());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=galnelia.fastcaloriecounter"));
        AppTestSupport.installHandler(marketIntent, "com.android.vending");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_fastcaloriecounter));
        Intent storeIntent = AppTestSupport.nextStartedActivity(activity);
        assertEquals(marketIntent.getData(), storeIntent.getData());
        // The started intent names the store package as its component, so it goes to that app
        // rather than through a chooser.
        assertEquals("com.android.vending", storeIntent.getComponent().getPackageName());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacypolicy));
        assertEquals(Uri.parse("https://privacy.example/privacy.html"), AppTestSupport.nextStartedActivity(activity).getData());

        // The recommended-app event appears twice, once for each click, whether the web or the
        // store path was taken.
        assertEquals(Arrays.asList("tellafriend", "appreco_fastcaloriecounter_clicked", "appreco_fastcaloriecounter_clicked",
                "open_privacypolicy"), AppTestSupport.loggedEvents());
    }
}
