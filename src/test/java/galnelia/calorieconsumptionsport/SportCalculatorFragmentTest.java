/*
 * Robolectric tests of the sport tab, the pager's first page. One test computes calories from
 * activity, body weight, unit and duration and checks the analytics event and the 41-entry
 * activity spinner. It then relaunches, expecting sex, unit and weight to be restored. Other tests
 * cover the errors on empty or unparseable weight and duration, and the information dialog. The
 * last checks that the interstitial ad appears only once the stored first-start date is over an
 * hour old, is not shown again while open, and shows again after it is closed. calculate sets
 * every input in order, then clicks.
 */
package galnelia.calorieconsumptionsport;

import static galnelia.calorieconsumptionsport.AppTestSupport.click;
import static galnelia.calorieconsumptionsport.AppTestSupport.error;
import static galnelia.calorieconsumptionsport.AppTestSupport.select;
import static galnelia.calorieconsumptionsport.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SportCalculatorFragmentTest {

    private String calculate(MainActivity activity, String bodyWeight, int weightUnit, int sportActivity, String duration) {
        type(activity, R.id.edittext_sportcalculator_bodyweight, bodyWeight);
        select(activity, R.id.spinner_sportcalculator_weightunit, weightUnit);
        select(activity, R.id.spinner_sportcalculator_activity, sportActivity);
        type(activity, R.id.edittext_sportcalculator_duration, duration);
        return click(activity, R.id.fancybutton_sportcalculator_calculate, R.id.textview_sportcalculator_result);
    }

    @Test
    public void calculatesTheCaloriesAndFillsInTheValuesAgainOnTheNextStart() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        // Weight unit 0 is kilograms, activity position 1, for 30 minutes.
        assertEquals("209 kcal / 875 kJ", calculate(activity, "70", 0, 1, "30"));
        assertTrue(AppTestSupport.loggedEvents().contains("calculate_sportcalories"));

        // The last activity has a factor too: 1.05 x 6 x 70 for one hour.
        assertEquals("441 kcal / 1846 kJ", calculate(activity, "70", 0, 40, "60"));
        // 41 entries make index 40, used above, the last activity.
        assertEquals(41, ((Spinner) activity.findViewById(R.id.spinner_sportcalculator_activity)).getCount());
        // 154 lb is 69.85 kg; 0.96 x 9.5238 x 69.85 x 45 / 60 = 478.998, cut to 478.
        activity.findViewById(R.id.radiobutton_sportcalculator_female).performClick();
        // The kJ figure comes from the cut kcal: 478 × 4.1868 = 2001.3, shown as 2001, just as 441
        // × 4.1868 = 1846.4 gives 1846.
        assertEquals("478 kcal / 2001 kJ", calculate(activity, "154", 1, 2, "45"));

        MainActivity nextActivity = AppTestSupport.launch();
        assertTrue(((RadioButton) nextActivity.findViewById(R.id.radiobutton_sportcalculator_female)).isChecked());
        // Weight unit position 1 is restored, and the weight reads back as a decimal, 154.0.
        assertEquals(1, ((Spinner) nextActivity.findViewById(R.id.spinner_sportcalculator_weightunit)).getSelectedItemPosition());
        assertEquals("154.0", ((EditText) nextActivity.findViewById(R.id.edittext_sportcalculator_bodyweight)).getText().toString());
    }

    @Test
    public void anEmptyWeightOrDurationGetsAnErrorAndNoResult() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        // Only the weight is empty here, so its error is the one expected.
        assertEquals("", calculate(activity, "", 0, 1, "30"));
        assertEquals(activity.getString(R.string.fragment_sportcalculator_enterbodyweight), error(activity, R.id.edittext_sportcalculator_bodyweight));

        // Only the duration is empty here, so the error moves to the duration field.
        assertEquals("", calculate(activity, "70", 0, 1, ""));
        assertEquals(activity.getString(R.string.fragment_sportcalculator_enterduration), error(activity, R.id.edittext_sportcalculator_duration));

        // A lone decimal point is not empty but is no number either.
        assertEquals("", calculate(activity, ".", 0, 1, "30"));
        assertEquals(activity.getString(R.string.fragment_sportcalculator_enterbodyweight), error(activity, R.id.edittext_sportcalculator_bodyweight));
    }

    @Test
    public void informationButtonOpensTheDialog() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        activity.findViewById(R.id.imagebutton_sportcalculator_information).performClick();
        // isShowing confirms the dialog is on screen, not just created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.fragment_sportcalculator_informationtext), AppTestSupport.latestDialogMessage());
    }

    @Test
    public void theInterstitialShowsOnlyAnHourAfterTheFirstStartAndLoadsAgainAfterClosing() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        calculate(activity, "70", 0, 1, "30");
        // The first-start date was written moments ago on this launch, so no ad dialog has been
        // shown in the test at all.
        assertNull(ShadowDialog.getLatestDialog());

        // Backdating the first-start date by 61 minutes puts it past the one-hour mark; the
        // relaunch below reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE).edit()
                .putLong(activity.getString(R.string.settings_firststartdate), System.currentTimeMillis() - 61 * 60 * 1000).commit();
        activity = AppTestSupport.launch();
        calculate(activity, "70", 0, 1, "30");
        Dialog adDialog = ShadowDialog.getLatestDialog();
        assertTrue(adDialog.isShowing());
        calculate(activity, "70", 0, 1, "30");
        // A second calculation while the ad is open shows no further dialog; getShownDialogs
        // counts every dialog shown in the test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        adDialog.dismiss();
        // Idling after dismiss lets the close handling run, so the next calculation can show the
        // ad again.
        AppTestSupport.idle();
        calculate(activity, "70", 0, 1, "30");
        // A count of 2 means a second ad dialog was shown after the first was closed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
