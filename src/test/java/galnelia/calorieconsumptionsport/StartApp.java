package galnelia.calorieconsumptionsport;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import galnelia.calorieconsumptionsport.Adapter.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the app from its launcher intent and prints what its main screen
 * shows. Run with mvn test -Dtest=StartApp; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        ViewPager viewPager = activity.findViewById(R.id.viewpager_main);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            tabs.append(" [").append(viewPager.getAdapter().getPageTitle(i)).append("]");
        }
        System.out.println(tabs);
        System.out.println("First page: " + AppTestSupport.visibleTexts(
                ((MainPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).getView()));
        System.out.println("Banner: " + AppTestSupport.visibleTexts(activity.findViewById(R.id.adView)));
    }
}
