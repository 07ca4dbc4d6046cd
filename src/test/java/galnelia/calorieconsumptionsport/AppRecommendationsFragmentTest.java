/*
 * Robolectric tests for the recommendations tab and for the pager's tab count. The first test
 * opens page index 3 and checks each of the two rows. Each row must show the title and description
 * at its index and the matching icon, and a click on it must start a Play Store web URL for the
 * package at the same index. The second test hands MainPagerAdapter a context whose resources
 * report isPlayStoreVersion as false, and expects three pages.
 */
package galnelia.calorieconsumptionsport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import galnelia.calorieconsumptionsport.Adapter.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppRecommendationsFragmentTest {

    @Test
    public void theFourthTabListsTheAppsAndOpensTheirStorePages() throws Exception {
        MainActivity activity = AppTestSupport.launchOnTab(3);
        ListView appsListView = activity.findViewById(R.id.listview_apprecommendations);

        String[] packageNames = {"galnelia.fastcaloriecounter", "galnelia.fooddiary"};
        int[] icons = {R.drawable.ic_fastcaloriecounter, R.drawable.ic_fooddiary};
        assertEquals(2, appsListView.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = appsListView.getChildAt(i);
            assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.fragment_apprecommendations_titles)[i],
                    activity.getResources().getStringArray(R.array.fragment_apprecommendations_descriptions)[i]),
                    AppTestSupport.visibleTexts(row));
            // getCreatedFromResId gives the drawable resource the shadow drawable was loaded from,
            // so the icon is compared by resource id rather than by pixels.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imageview_listitem_apps)).getDrawable()).getCreatedFromResId());

            // No store app handler is registered in this test, so the click is expected to open
            // the web URL rather than a market one.
            appsListView.performItemClick(row, i, i);
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames[i]),
                    AppTestSupport.nextStartedActivity(activity).getData());
        }
    }

    @Test
    public void withoutThePlayStoreVersionThePagerHasThreeTabs() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        final Resources resources = activity.getResources();
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                // The new Resources is built on the activity's own assets, metrics and
                // configuration, so only the overridden getter behaves differently.
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Every other boolean still comes from the real resources; only the Play
                        // Store flag is forced to false.
                        return id != R.bool.isPlayStoreVersion && super.getBoolean(id);
                    }
                };
            }
        };
        // Only the wrapped context sees the forced flag. The activity's own resources and its
        // pager are left unchanged.
        assertEquals(3, new MainPagerAdapter(activity.getSupportFragmentManager(), context).getCount());
    }
}
