/*
 * Works out the calories burned by a chosen sport from sex, body weight, weight unit, activity and
 * duration in minutes, and shows the result in calories and kilojoules. onCreateView builds the
 * view once per fragment instance and prefills sex, weight and unit from the app's
 * SharedPreferences. It also wires the calculate and information buttons and sets up an
 * interstitial ad once 60 minutes have passed since the stored first-start time. The calculate
 * button runs calculate(), which checks the fields, multiplies a sex factor, an activity factor
 * and the weight, scales the product by the duration, saves the inputs and then shows the ad if
 * one is loaded.
 */
package galnelia.calorieconsumptionsport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;
import com.github.stkent.amplify.tracking.Amplify;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import mehdi.sakout.fancybuttons.FancyButton;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class SportCalculatorFragment extends Fragment {

    private View _view;
    private RadioButton _maleRadioButton;
    private RadioButton _femaleRadioButton;
    private EditText _durationEditText;
    private EditText _bodyWeightEditText;
    private Spinner _weightUnitSpinner;
    private Spinner _activitySpinner;
    private FancyButton _calculateButton;
    private TextView _resultTextView;
    private ImageButton _informationImageButton;
    private SharedPreferences _sharedPreferences;
    private InterstitialAd _calculateInterstitialAd;
    private FirebaseAnalytics _firebaseAnalytics;

    int _calculationCounter = 0;
    /**
     * Set at the end of the first onCreateView. While it is true, later calls skip all setup and
     * return the view built the first time, together with its listeners, field values and ad.
     */
    boolean _initialised = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!_initialised) {

            // This is the same preferences file that calculate() writes to, so values saved after
            // one calculation prefill the fields the next time the view is built.
            _sharedPreferences = container.getContext().getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE);
            _firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            _view = inflater.inflate(R.layout.fragment_sportcalculator, container, false);

            _maleRadioButton = _view.findViewById(R.id.radiobutton_sportcalculator_male);
            _femaleRadioButton = _view.findViewById(R.id.radiobutton_sportcalculator_female);
            _bodyWeightEditText = _view.findViewById(R.id.edittext_sportcalculator_bodyweight);
            _weightUnitSpinner = _view.findViewById(R.id.spinner_sportcalculator_weightunit);
            _activitySpinner = _view.findViewById(R.id.spinner_sportcalculator_activity);
            _calculateButton = _view.findViewById(R.id.fancybutton_sportcalculator_calculate);
            _resultTextView = _view.findViewById(R.id.textview_sportcalculator_result);
            _informationImageButton = _view.findViewById(R.id.imagebutton_sportcalculator_information);
            _durationEditText = _view.findViewById(R.id.edittext_sportcalculator_duration);

            //Liest die gespeicherten Einstellungen aus
            int genderSetting = _sharedPreferences.getInt(getString(R.string.settings_gender), 1);
            // When nothing is stored, gender defaults to 1 (male) and the unit to 1 (spinner
            // position 0). A body weight of 0 means no weight is stored.
            int weightUnitSetting = _sharedPreferences.getInt(getString(R.string.settings_weightunit), 1);
            float bodyWeightSetting = _sharedPreferences.getFloat(getString(R.string.settings_bodyweight), 0);

            //Geschlecht
            if (genderSetting == 1) {
                _maleRadioButton.setChecked(true);
            } else {
                _femaleRadioButton.setChecked(true);
            }

            //Körpergewicht, falls ein Wert in den SharedPreferences hinterlegt ist
            if (bodyWeightSetting > 0) {
                // Float.toString shows the stored float, so a saved 70 appears as 70.0.
                _bodyWeightEditText.setText(Float.toString(bodyWeightSetting));
            }

            //Gewichtseinheit
            ArrayAdapter<CharSequence> weightUnitAdapter = ArrayAdapter.createFromResource(_view.getContext(), R.array.all_weightunitarray, R.layout.spinner_item);
            _weightUnitSpinner.setAdapter(weightUnitAdapter);
            // A stored unit of 1 maps to spinner position 0 and any other value to position 1.
            // This is the inverse of the mapping calculate() saves.
            if (weightUnitSetting == 1) {
                _weightUnitSpinner.setSelection(0);
            } else {
                _weightUnitSpinner.setSelection(1);
            }

            //Sportart
            ArrayAdapter<CharSequence> activityAdapter = ArrayAdapter.createFromResource(_view.getContext(), R.array.all_activityarray, R.layout.spinner_item);
            // calculate() picks the effort factor only by the selected index, so the order of
            // all_activityarray decides which factor each activity gets.
            _activitySpinner.setAdapter(activityAdapter);

            //Listener zuweisen
            _calculateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden only after a successful calculation, so it stays open
                    // while a field shows an error. When no view has focus, a null token is
                    // passed.
                    if (calculate()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            _informationImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInformationDialog();
                }
            });

            //Werbung erst, wenn seit dem ersten Start mindestens 60 Minuten vergangen sind
            long firstStartDateMillis = _sharedPreferences.getLong(getString(R.string.settings_firststartdate), 0);
            DateTime firstStartDate = new DateTime(firstStartDateMillis);
            DateTime now = new DateTime();
            int minuteSinceFirstStart = Minutes.minutesBetween(firstStartDate, now).getMinutes();

            // Below 60 minutes the ad field stays null. Because setup runs only once, calculate()
            // then skips the ad for the rest of this fragment instance's life.
            if (minuteSinceFirstStart >= 60) {
                //Werbung hier
                _calculateInterstitialAd = new InterstitialAd(getContext());
                _calculateInterstitialAd.setAdUnitId(getResources().getString(R.string.calculate_ad_unit_id));
                _calculateInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Loads a new ad each time one is closed, so a later successful calculation has
                // one ready to show.
                _calculateInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        _calculateInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }

            _initialised = true;
        }

        //Feedbackprompt!
        if (savedInstanceState == null){
            DefaultLayoutPromptView promptView = _view.findViewById(R.id.prompt_view);
            Amplify.getSharedInstance().promptIfReady(promptView);
        }

        return _view;
    }

    /**
     * Builds and shows a dialog with the information text. The close button has a null listener,
     * so pressing it only dismisses the dialog.
     */
    private void showInformationDialog() {
        //Informations-Dialog aufrufen
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.fragment_sportcalculator_informationtext));
        alertDialogBuilder.setTitle(getString(R.string.all_information));
        alertDialogBuilder.setPositiveButton(getString(R.string.all_close), null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns false, with a field error set, when weight or duration is empty or not a number.
     * Otherwise it shows the result, saves the settings and returns true.
     */
    public boolean calculate() {

        //===========Benutzereingaben prüfen===========//
        if (_bodyWeightEditText.getText().toString().isEmpty()) {
            _bodyWeightEditText.setError(getString(R.string.fragment_sportcalculator_enterbodyweight));
            return false;
        } else if (_durationEditText.getText().toString().isEmpty()) {
            _durationEditText.setError(getString(R.string.fragment_sportcalculator_enterduration));
            return false;
        }

        //Firebase Analytics
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent("calculate_sportcalories", bundle);

        //===========Eingaben vorbereiten===========//
        double userBodyWeight;
        double userDuration;
        try {
            userBodyWeight = Double.parseDouble(_bodyWeightEditText.getText().toString());
        } catch (NumberFormatException e) {
            _bodyWeightEditText.setError(getString(R.string.fragment_sportcalculator_enterbodyweight));
            return false;
        }
        try {
            // Duration must be a whole number, because Integer.parseInt rejects input such as 30.5
            // and the duration error is set. The value is held as a double so that the later
            // division by 60 is not integer division.
            userDuration = Integer.parseInt(_durationEditText.getText().toString());
        } catch (NumberFormatException e) {
            _durationEditText.setError(getString(R.string.fragment_sportcalculator_enterduration));
            return false;
        }

        // Spinner position 1 divides the weight by 2.2046 before the factors are applied, so 154
        // becomes about 69.85. Position 0 uses the number as entered.
        if (_weightUnitSpinner.getSelectedItemPosition() == 1) {
            userBodyWeight = userBodyWeight / 2.2046;
        }

        //===========Df berechnen===========//
        double constantGenderFactor = 1.05; //für Männer
        // Male keeps the 1.05 set above; only a checked female button replaces it.
        if (_femaleRadioButton.isChecked()) {
            constantGenderFactor = 0.96; //für Frauen
        }

        //===========Verschiedene Sportanstrengungen===========//
        double constantEffortFactor = 0; //faktor für sportanstrengung
        // Positions 0 to 40 each have a factor, and 20 and 31 share 3.8095. Any other index leaves
        // the factor at 0, which makes the result 0.
        switch (_activitySpinner.getSelectedItemPosition()) {
            case 0:
                constantEffortFactor = 1;
                break;
            case 1:
                constantEffortFactor = 5.7142;
                break;
            case 26:
                constantEffortFactor = 3.8;
                break;
            case 27:
                constantEffortFactor = 1.5;
                break;
            case 28:
                constantEffortFactor = 5.2380;
                break;
            case 29:
                constantEffortFactor = 4.2857;
                break;
            case 30:
                constantEffortFactor = 1.4285;
                break;
            case 31:
            case 20:
                constantEffortFactor = 3.8095;
                break;
            case 2:
                constantEffortFactor = 9.5238;
                break;
            case 3:
                constantEffortFactor = 7.6190;
                break;
            case 4:
                constantEffortFactor = 9.5238;
                break;
            case 5:
                constantEffortFactor = 11.9047;
                break;
            case 6:
                constantEffortFactor = 6.1904;
                break;
            case 7:
                constantEffortFactor = 6.6666;
                break;
            case 8:
                constantEffortFactor = 9.5238;
                break;
            case 9:
                constantEffortFactor = 5.7142;
                break;
            case 10:
                constantEffortFactor = 7.6190;
                break;
            case 11:
                constantEffortFactor = 4.2857;
                break;
            case 12:
                constantEffortFactor = 5.238;
                break;
            case 13:
                constantEffortFactor = 4.2857;
                break;
            case 14:
                constantEffortFactor = 5.7142;
                break;
            case 15:
                constantEffortFactor = 4.2857;
                break;
            case 16:
                constantEffortFactor = 7.6190;
                break;
            case 17:
                constantEffortFactor = 7.6190;
                break;
            case 18:
                constantEffortFactor = 9.5238;
                break;
            case 19:
                constantEffortFactor = 7.619;
                break;
            case 21:
                constantEffortFactor = 7.619;
                break;
            case 22:
                constantEffortFactor = 6.6666;
                break;
            case 23:
                constantEffortFactor = 2.8571;
                break;
            case 24:
                constantEffortFactor = 2.1904;
                break;
            case 25:
                constantEffortFactor = 3.333;
                break;
            case 33:
                constantEffortFactor = 7.6190;
                break;
            case 32:
                constantEffortFactor = 6.6666;
                break;



            case 34:
                constantEffortFactor = 2.0;
                break;
            case 35:
                constantEffortFactor = 6.0;
                break;
            case 36:
                constantEffortFactor = 2.0;
                break;
            case 37:
                constantEffortFactor = 2.5;
                break;
            case 38:
                constantEffortFactor = 6.0;
                break;
            case 39:
                constantEffortFactor = 3.0;
                break;
            case 40:
                constantEffortFactor = 6.0;
                break;
        }

        //===========Umrechnen und berechnen===========//
        double calorieBurnRate = 0;
        // Example: male (1.05), activity 1 (5.7142) and weight 70 give 1.05 × 5.7142 × 70 ≈
        // 419.99, the amount for 60 minutes of the activity.
        calorieBurnRate = (constantGenderFactor * constantEffortFactor) * userBodyWeight;

        // The cast truncates: 419.99 × (30 / 60.0) ≈ 209.997, which becomes 209.
        int calories = (int) (calorieBurnRate * (userDuration / 60));


        _calculationCounter++;

        // The kilojoule figure is the already truncated calorie count times 4.187, then rounded,
        // so 209 gives 875.
        String result = Integer.toString(calories) + " " + getResources().getString(R.string.all_cal) + " / " + Integer.toString(Math.round(calories * 4.187f)) + " " + getResources().getString(R.string.all_kj);
        _resultTextView.setText(result);

        //===========Settings speichern===========//
        SharedPreferences.Editor sharedPreferencesEditor = _sharedPreferences.edit();
        // Gender is saved as 1 or 2, and the unit as 1 for position 0 or 2 for any other. These
        // are the values onCreateView reads back.
        if (_maleRadioButton.isChecked()) {
            sharedPreferencesEditor.putInt(getString(R.string.settings_gender), 1);
        } else {
            sharedPreferencesEditor.putInt(getString(R.string.settings_gender), 2);
        }
        if (_weightUnitSpinner.getSelectedItemPosition() == 0) {
            sharedPreferencesEditor.putInt(getString(R.string.settings_weightunit), 1);
        } else {
            sharedPreferencesEditor.putInt(getString(R.string.settings_weightunit), 2);
        }
        // The weight is saved as typed, before any unit conversion, so together with the saved
        // unit it restores the same value next time.
        sharedPreferencesEditor.putFloat(getString(R.string.settings_bodyweight), Float.parseFloat(_bodyWeightEditText.getText().toString()));
        // commit writes synchronously, so the preferences are stored before the ad is shown.
        sharedPreferencesEditor.commit();

        //===========Werbung anzeigen, falls geladen===========//
        if(_calculateInterstitialAd!=null&&_calculateInterstitialAd.isLoaded()) {
            _calculateInterstitialAd.show();
        }

        // Returning true lets the click listener hide the keyboard.
        return true;
    }
}
