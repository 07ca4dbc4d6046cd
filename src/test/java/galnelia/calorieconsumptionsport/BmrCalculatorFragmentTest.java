/*
 * Robolectric tests of the BMR tab at page index 1, with results shown as whole kcal and kJ. One
 * test runs a male metric calculation and checks its analytics event, then a female imperial one.
 * It also opens the information dialog and relaunches, expecting sex, age, weight, feet, inches
 * and the feet-inch layout to be restored. The other test fills the fields one at a time and
 * checks that the first empty or unparseable one gets its error and that no result is shown.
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
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmrCalculatorFragmentTest {

    /**
     * Reads an EditText's current text as a String, for the checks after the relaunch.
     */
    private String text(MainActivity activity, int editTextId) {
        return ((EditText) activity.findViewById(editTextId)).getText().toString();
    }

    @Test
    public void calculatesTheBmrAndFillsInTheValuesAgainOnTheNextStart() throws Exception {
        MainActivity activity = AppTestSupport.launchOnTab(1);
        type(activity, R.id.edittext_bmrcalculator_age, "30");
        type(activity, R.id.edittext_bmrcalculator_bodyweight, "70");
        type(activity, R.id.edittext_bmrcalculator_bodyheight, "175");
        // The expected value matches 10 × 70 + 6.25 × 175 − 5 × 30 + 5 = 1648.75, shown as 1649,
        // and 1648.75 × 4.1868 = 6902.99, shown as 6903.
        assertEquals("1649 kcal / 6903 kJ", click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result));
        assertTrue(AppTestSupport.loggedEvents().contains("calculate_bmrcalories"));

        // 150 lb is 68.04 kg and 5 ft 9 in 175.26 cm: 680.39 + 1095.38 - 150 - 161 = 1464.76.
        activity.findViewById(R.id.radiobutton_bmrcalculator_female).performClick();
        select(activity, R.id.spinner_bmrcalculator_weightunit, 1);
        select(activity, R.id.spinner_bmrcalculator_sizeunit, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_bmrcalculator_standardbodyheight).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_bmrcalculator_feetinchbodyheight).getVisibility());
        type(activity, R.id.edittext_bmrcalculator_bodyweight, "150");
        type(activity, R.id.edittext_bmrcalculator_feet, "5");
        type(activity, R.id.edittext_bmrcalculator_inch, "9");
        // 1464.76 × 4.1868 = 6132.7, shown as 6133, so both figures round to the nearest whole
        // number.
        assertEquals("1465 kcal / 6133 kJ", click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result));

        activity.findViewById(R.id.imagebutton_bmrcalculator_information).performClick();
        assertEquals(activity.getString(R.string.fragment_bmrcalculator_informationtext), AppTestSupport.latestDialogMessage());

        MainActivity nextActivity = AppTestSupport.launchOnTab(1);
        assertTrue(((RadioButton) nextActivity.findViewById(R.id.radiobutton_bmrcalculator_female)).isChecked());
        assertEquals("30", text(nextActivity, R.id.edittext_bmrcalculator_age));
        assertEquals("150.0", text(nextActivity, R.id.edittext_bmrcalculator_bodyweight));
        assertEquals("5", text(nextActivity, R.id.edittext_bmrcalculator_feet));
        assertEquals("9.0", text(nextActivity, R.id.edittext_bmrcalculator_inch));
        // The feet-inch layout is visible without selecting the unit again, so the size unit
        // choice is restored as well.
        assertEquals(View.VISIBLE, nextActivity.findViewById(R.id.linearlayout_bmrcalculator_feetinchbodyheight).getVisibility());
    }

    @Test
    public void anEmptyHeightWeightOrAgeGetsAnErrorAndNoResult() throws Exception {
        MainActivity activity = AppTestSupport.launchOnTab(1);
        // With every field empty, height is the first field reported.
        assertEquals("", click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result));
        assertEquals(activity.getString(R.string.fragment_bmrcalculator_enterbodyheight), error(activity, R.id.edittext_bmrcalculator_bodyheight));

        select(activity, R.id.spinner_bmrcalculator_sizeunit, 1);
        click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result);
        // After the switch to feet and inches, the height error moves to the feet field.
        assertEquals(activity.getString(R.string.fragment_bmrcalculator_enterbodyheight), error(activity, R.id.edittext_bmrcalculator_feet));

        type(activity, R.id.edittext_bmrcalculator_feet, "6");
        click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result);
        // Feet alone counts as a height: the next error is for weight, and inches may stay empty.
        assertEquals(activity.getString(R.string.fragment_bmrcalculator_enterbodyweight), error(activity, R.id.edittext_bmrcalculator_bodyweight));

        type(activity, R.id.edittext_bmrcalculator_bodyweight, "80");
        assertEquals("", click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result));
        // Age is the last field checked, and while it is missing no result is shown.
        assertEquals(activity.getString(R.string.fragment_bmrcalculator_enterage), error(activity, R.id.edittext_bmrcalculator_age));

        // A lone decimal point is not empty but is no number either.
        type(activity, R.id.edittext_bmrcalculator_bodyweight, ".");
        // Age is filled here so that only the weight can be at fault.
        type(activity, R.id.edittext_bmrcalculator_age, "30");
        assertEquals("", click(activity, R.id.fancybutton_bmrcalculator_calculate, R.id.textview_bmrcalculator_result));
        assertEquals(activity.getString(R.string.fragment_bmrcalculator_enterbodyweight), error(activity, R.id.edittext_bmrcalculator_bodyweight));
    }
}
