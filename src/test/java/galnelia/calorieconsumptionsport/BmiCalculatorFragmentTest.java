/*
 * Robolectric tests of the BMI tab at page index 2. One test runs a metric calculation and checks
 * its analytics event, switches both unit spinners for an imperial calculation, opens the
 * information dialog, and relaunches to check that the inputs come back. Another walks the
 * category boundaries at a height of 100 cm. The last checks which field gets an error when input
 * is empty or unparseable. calculate types weight and height, clicks, and returns the result text,
 * so an empty string means no result.
 */
package galnelia.calorieconsumptionsport;

import static galnelia.calorieconsumptionsport.AppTestSupport.click;
import static galnelia.calorieconsumptionsport.AppTestSupport.error;
import static galnelia.calorieconsumptionsport.AppTestSupport.select;
import static galnelia.calorieconsumptionsport.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmiCalculatorFragmentTest {

    private String calculate(MainActivity activity, String bodyWeight, String bodyHeight) {
        type(activity, R.id.edittext_bmicalculator_bodyweight, bodyWeight);
        type(activity, R.id.edittext_bmicalculator_bodyheight, bodyHeight);
        return click(activity, R.id.fancybutton_bmicalculator_calculate, R.id.textview_bmicalculator_result);
    }

    @Test
    public void calculatesTheBmiAndFillsInTheValuesAgainOnTheNextStart() throws Exception {
        MainActivity activity = AppTestSupport.launchOnTab(2);
        // 70 / 1.75² = 22.857, shown to two decimals as 22.86, in the second category band.
        assertEquals("22.86 (" + activity.getString(R.string.fragment_bmicalculator_category2) + ")", calculate(activity, "70", "175"));
        assertTrue(AppTestSupport.loggedEvents().contains("calculate_bmi"));

        // 200 lb is 90.72 kg and 5 ft 9 in 1.7526 m: 90.72 / 3.0716 = 29.53.
        select(activity, R.id.spinner_bmicalculator_weightunit, 1);
        select(activity, R.id.spinner_bmicalculator_sizeunit, 1);
        // Choosing the second size unit hides the centimetre field and shows the feet and inch
        // fields instead.
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_bmicalculator_standardbodyheight).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_bmicalculator_feetinchbodyheight).getVisibility());
        type(activity, R.id.edittext_bmicalculator_feet, "5");
        type(activity, R.id.edittext_bmicalculator_inch, "9");
        // The centimetre field gets an empty string because it is hidden; the imperial height
        // comes only from feet and inches.
        assertEquals("29.53 (" + activity.getString(R.string.fragment_bmicalculator_category3) + ")", calculate(activity, "200", ""));

        activity.findViewById(R.id.imagebutton_bmicalculator_information).performClick();
        assertEquals(activity.getString(R.string.fragment_bmicalculator_informationtext), AppTestSupport.latestDialogMessage());

        // The relaunch builds a new activity from the saved values. Weight and inches read back as
        // decimals (200.0, 9.0) while feet reads back as a whole number.
        MainActivity nextActivity = AppTestSupport.launchOnTab(2);
        assertEquals("200.0", ((EditText) nextActivity.findViewById(R.id.edittext_bmicalculator_bodyweight)).getText().toString());
        assertEquals("5", ((EditText) nextActivity.findViewById(R.id.edittext_bmicalculator_feet)).getText().toString());
        assertEquals("9.0", ((EditText) nextActivity.findViewById(R.id.edittext_bmicalculator_inch)).getText().toString());
    }

    @Test
    public void theCategoryBandsAreHalfOpen() throws Exception {
        MainActivity activity = AppTestSupport.launchOnTab(2);
        // At 100 cm the BMI is the weight in kg.
        String[] bodyWeights = {"18.4", "18.5", "24.9", "25", "30", "35", "40"};
        // The pairs show that each band includes its lower bound: 18.4 is category 1, 18.5 and
        // 24.9 category 2, 25 category 3, and 30, 35 and 40 each begin the next band.
        int[] categories = {R.string.fragment_bmicalculator_category1, R.string.fragment_bmicalculator_category2,
                R.string.fragment_bmicalculator_category2, R.string.fragment_bmicalculator_category3,
                R.string.fragment_bmicalculator_category4, R.string.fragment_bmicalculator_category5,
                R.string.fragment_bmicalculator_category6};
        // The loop reuses one activity; calculate overwrites both fields each time, so no value
        // carries over from one weight to the next.
        for (int i = 0; i < bodyWeights.length; i++) {
            // Only the category suffix is checked, since the number in front equals the weight.
            assertTrue(calculate(activity, bodyWeights[i], "100").endsWith("(" + activity.getString(categories[i]) + ")"));
        }
    }

    @Test
    public void anEmptyHeightOrWeightGetsAnErrorAndNoResult() throws Exception {
        MainActivity activity = AppTestSupport.launchOnTab(2);
        // With the weight filled and the height empty, no result appears and the error goes on the
        // height field.
        assertEquals("", calculate(activity, "70", ""));
        assertEquals(activity.getString(R.string.fragment_bmicalculator_enterbodyheight), error(activity, R.id.edittext_bmicalculator_bodyheight));

        // The height is present here, so only the weight can be reported.
        assertEquals("", calculate(activity, "", "175"));
        assertEquals(activity.getString(R.string.fragment_bmicalculator_enterbodyweight), error(activity, R.id.edittext_bmicalculator_bodyweight));

        // A lone decimal point is not empty but is no number either.
        assertEquals("", calculate(activity, "70", "."));
        assertEquals(activity.getString(R.string.fragment_bmicalculator_enterbodyheight), error(activity, R.id.edittext_bmicalculator_bodyheight));

        // In feet-and-inch mode a missing height is reported on the feet field, not on the hidden
        // centimetre field.
        select(activity, R.id.spinner_bmicalculator_sizeunit, 1);
        assertEquals("", calculate(activity, "70", ""));
        assertEquals(activity.getString(R.string.fragment_bmicalculator_enterbodyheight), error(activity, R.id.edittext_bmicalculator_feet));
    }
}
