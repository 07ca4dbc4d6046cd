/*
 * Builds a basal metabolic rate calculator screen from age, sex, body weight and body height, in
 * kilograms or pounds and in centimetres or feet and inches. onCreateView inflates the layout
 * once, prefills the fields from the shared preferences file, and wires up the unit spinner and
 * the calculate and information buttons. calculate checks the fields in a fixed order, saves the
 * accepted values back to the same preferences, converts them to metric, computes the rate and
 * shows it in calories and kilojoules. A full-screen ad is prepared only when the first-start
 * timestamp in those preferences is at least 60 minutes old, and it is shown after a successful
 * calculation if it has loaded.
 */
package galnelia.calorieconsumptionsport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import mehdi.sakout.fancybuttons.FancyButton;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class BmrCalculatorFragment extends Fragment {
    /**
     * Set at the end of the first onCreateView; later calls skip all setup and return the same
     * _view, so listeners and prefills are attached only once per fragment instance.
     */
    boolean _initialised = false;

    private FirebaseAnalytics _firebaseAnalytics;
    private SharedPreferences _sharedPreferences;

    private EditText _ageEditText;
    private EditText _bodyHeightEditText;
    private EditText _bodyWeightEditText;
    private Spinner _weightUnitSpinner;
    private Spinner _sizeUnitSpinner;
    private RadioButton _maleRadioButton;
    private RadioButton _femaleRadioButton;
    private FancyButton _calculateButton;
    private ImageButton _informationImageButton;
    private TextView _resultTextView;
    private LinearLayout _standardBodyHeightLinearLayout;
    private LinearLayout _feetInchBodyHeightLinearLayout;
    private EditText _feetEditText;
    private EditText _inchEditText;
    private InterstitialAd _calculateInterstitialAd;

    /**
     * Root view built on the first onCreateView and returned unchanged by every later call.
     */
    private View _view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Guards the whole setup block; without it each recreation of the view would inflate a
        // fresh layout and lose the values already entered.
        if(!_initialised) {
            _sharedPreferences = container.getContext().getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE);
            _firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());

            _view = inflater.inflate(R.layout.fragment_bmrcalculator, container, false);

            _maleRadioButton = _view.findViewById(R.id.radiobutton_bmrcalculator_male);
            _femaleRadioButton = _view.findViewById(R.id.radiobutton_bmrcalculator_female);
            _ageEditText = _view.findViewById(R.id.edittext_bmrcalculator_age);
            _bodyHeightEditText = _view.findViewById(R.id.edittext_bmrcalculator_bodyheight);
            _bodyWeightEditText = _view.findViewById(R.id.edittext_bmrcalculator_bodyweight);
            _weightUnitSpinner = _view.findViewById(R.id.spinner_bmrcalculator_weightunit);
            _sizeUnitSpinner = _view.findViewById(R.id.spinner_bmrcalculator_sizeunit);
            _calculateButton = _view.findViewById(R.id.fancybutton_bmrcalculator_calculate);
            _informationImageButton = _view.findViewById(R.id.imagebutton_bmrcalculator_information);
            _resultTextView = _view.findViewById(R.id.textview_bmrcalculator_result);
            _standardBodyHeightLinearLayout = _view.findViewById(R.id.linearlayout_bmrcalculator_standardbodyheight);
            _feetInchBodyHeightLinearLayout = _view.findViewById(R.id.linearlayout_bmrcalculator_feetinchbodyheight);
            _feetEditText = _view.findViewById(R.id.edittext_bmrcalculator_feet);
            _inchEditText = _view.findViewById(R.id.edittext_bmrcalculator_inch);

            // Einstellungen setzen
            int gender = _sharedPreferences.getInt(getString(R.string.settings_gender),1);
            // Age, weight and height default to 0 when never saved, and the checks below treat 0
            // as nothing to prefill, so those fields stay empty; gender and both units default to
            // 1.
            int age = _sharedPreferences.getInt(getString(R.string.settings_age),0);
            int weightunit = _sharedPreferences.getInt(getString(R.string.settings_weightunit),1);
            float bodyweight = _sharedPreferences.getFloat(getString(R.string.settings_bodyweight),0.0f);
            int sizeunit = _sharedPreferences.getInt(getString(R.string.settings_sizeunit),1);
            // Height is stored in centimetres when the size unit is 1 and as decimal feet when it
            // is 2, as calculate writes it.
            float bodyheight = _sharedPreferences.getFloat(getString(R.string.settings_bodyheight),0.0f);

            // Any stored gender other than 1, such as the 2 that calculate writes for female,
            // checks the female button.
            if(gender == 1)
                _maleRadioButton.setChecked(true);
            else
                _femaleRadioButton.setChecked(true);

            if(age > 0)
                _ageEditText.setText(Integer.toString(age));

            if(bodyweight > 0)
                _bodyWeightEditText.setText(Float.toString(bodyweight));

            ArrayAdapter<CharSequence> weightunitspinneradapter = ArrayAdapter.createFromResource(_view.getContext(), R.array.all_weightunitarray, R.layout.spinner_item);
            _weightUnitSpinner.setAdapter(weightunitspinneradapter);
            // Stored unit codes are 1 and 2, while spinner positions are 0 and 1; any code other
            // than 1 selects the second item.
            if(weightunit == 1)
                _weightUnitSpinner.setSelection(0);
            else
                _weightUnitSpinner.setSelection(1);

            ArrayAdapter<CharSequence> spinnersizeunitadapter = ArrayAdapter.createFromResource(_view.getContext(), R.array.all_sizeunitarray, R.layout.spinner_item);
            _sizeUnitSpinner.setAdapter(spinnersizeunitadapter);
            // Metric height shows the single height field, hides the feet/inch row, and makes the
            // keyboard's next action move from weight to the height field.
            if (sizeunit == 1) {
                _sizeUnitSpinner.setSelection(0);
                _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmrcalculator_bodyheight);
                _standardBodyHeightLinearLayout.setVisibility(View.VISIBLE);
                _feetInchBodyHeightLinearLayout.setVisibility(View.GONE);

                // The saved height is cut to a whole number for display, so 175.6 is shown as 175.
                if (bodyheight > 0)
                    _bodyHeightEditText.setText(Integer.toString((int) bodyheight));
            } else if (sizeunit == 2) {
                // Imperial height shows the feet/inch row in place of the single field and moves
                // focus from weight to feet.
                _sizeUnitSpinner.setSelection(1);
                _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmrcalculator_feet);
                _standardBodyHeightLinearLayout.setVisibility(View.GONE);
                _feetInchBodyHeightLinearLayout.setVisibility(View.VISIBLE);

                if (bodyheight > 0) {
                    // Splits stored decimal feet back into feet and inches. For 5.75, 12 × 5.75 =
                    // 69 and 69 % 12 = 9, giving 9.0 inches, while the feet field gets the
                    // truncated 5. For 5.8333, 69.9996 % 12 = 9.9996 rounds to 10.0.
                    float inch = Math.round((12 * bodyheight) % 12 * 10f) / 10f; // Inch auf eine Kommastelle runden
                    _feetEditText.setText(Integer.toString((int) bodyheight));
                    // Zero inches leave the inch field empty, as for a stored 6.0.
                    if (inch > 0)
                        _inchEditText.setText(Float.toString(inch));
                }
            }

            // Switches the visible height input when the user changes the unit. For an
            // ArrayAdapter the item id equals the position, so 0 is metric and 1 is feet/inch.
            // Values already typed into the hidden fields stay there.
            _sizeUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(id == 0) {
                        _standardBodyHeightLinearLayout.setVisibility(View.VISIBLE);
                        _feetInchBodyHeightLinearLayout.setVisibility(View.GONE);
                        _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmrcalculator_bodyheight);
                    }
                    else if(id == 1) {
                        _standardBodyHeightLinearLayout.setVisibility(View.GONE);
                        _feetInchBodyHeightLinearLayout.setVisibility(View.VISIBLE);
                        _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmrcalculator_feet);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The keyboard is hidden only after a successful calculation, so on an input error it
            // stays open for correcting the marked field.
            _calculateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(calculate())
                    {
                        // Tastatur ausblenden
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // With no focused view the token passed is null.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() == null? null : getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            _informationImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInformationDialog();
                }
            });

            // The first-start time is written by the main activity on its first launch. A missing
            // value reads as 0, the epoch, which counts as far more than 60 minutes.
            long firstStartDateTimestamp = _sharedPreferences.getLong(getString(R.string.settings_firststartdate), 0);
            DateTime firstStartDateTime = new DateTime(firstStartDateTimestamp);
            DateTime currentDateTime = new DateTime();

            // The count is in whole minutes, truncated: 59 minutes 59 seconds gives 59, so no ad
            // is set up for that view.
            int minuteSinceFirstStart = Minutes.minutesBetween(firstStartDateTime, currentDateTime).getMinutes();

            if(minuteSinceFirstStart >= 60) { // Erst nach 60 Minuten Werbung anzeigen
                // Ad erzeugen
                _calculateInterstitialAd = new InterstitialAd(this.getContext());
                _calculateInterstitialAd.setAdUnitId(getResources().getString(R.string.calculate_ad_unit_id));
                _calculateInterstitialAd.loadAd(new AdRequest.Builder().build());

                // Nach schließen neues Ad laden
                _calculateInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Loads a fresh ad after each close, so a later successful calculation has
                        // a loaded ad to show.
                        _calculateInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }

            _initialised = true;
        }
        return _view;
    }

    /**
     * Shows the help text in a dialog whose single close button has no listener, so pressing it
     * simply dismisses the dialog.
     */
    private void showInformationDialog()
    {
        AlertDialog.Builder informationDialogBuilder = new AlertDialog.Builder(this.getActivity());

        informationDialogBuilder.setMessage(getString(R.string.fragment_bmrcalculator_informationtext));
        informationDialogBuilder.setTitle(getString(R.string.all_information));

        informationDialogBuilder.setPositiveButton(getString(R.string.all_close),null);
        AlertDialog informationDialog = informationDialogBuilder.create();
        informationDialog.show();
    }


    /**
     * Returns false on the first empty required field, or a field that is not a number, and marks
     * that field with an error. Nothing is stored or logged in that case.
     */
    public boolean calculate()
    {
        // bodyheight ends up in centimetres in metric mode or decimal feet in imperial mode;
        // height holds the whole feet and inch the extra inches.
        float bodyheight = 0;
        float height = 0;
        float inch = 0;
        float bodyweight = 0;
        int age  = 0;
        float bmr = 0;

        // Input überprüfen
        if(_sizeUnitSpinner.getSelectedItemPosition() == 0) {
            // Checks run in the order height, inches, weight, age. The first failing field gets an
            // error mark and the method returns false before anything is logged or saved. In
            // metric mode a height is required.
            if (_bodyHeightEditText.getText() != null && !(_bodyHeightEditText.getText().toString().isEmpty())) {
                try {
                    bodyheight = Float.parseFloat(_bodyHeightEditText.getText().toString());
                } catch (NumberFormatException e) {
                    _bodyHeightEditText.setError(getString(R.string.fragment_bmrcalculator_enterbodyheight));
                    return false;
                }
            }
            else
            {
                _bodyHeightEditText.setError(getString(R.string.fragment_bmrcalculator_enterbodyheight));
                return false;
            }
        }

        // In imperial mode only the feet field is required, and it is read as a whole number.
        if (_sizeUnitSpinner.getSelectedItemPosition() == 1) {
            if (_feetEditText.getText() != null && !(_feetEditText.getText().toString().isEmpty())) {
                height = Integer.parseInt(_feetEditText.getText().toString());
            }
            else
            {
                _feetEditText.setError(getString(R.string.fragment_bmrcalculator_enterbodyheight));
                return false;
            }
        }

        // Inches are optional and stay 0 when empty; they change the result only in imperial mode.
        if (_inchEditText.getText() != null && !(_inchEditText.getText().toString().isEmpty())) {
            try {
                inch = Float.parseFloat(_inchEditText.getText().toString());
            } catch (NumberFormatException e) {
                _inchEditText.setError(getString(R.string.fragment_bmrcalculator_enterbodyheight));
                return false;
            }
        }


        // Weight is required in both modes and may have decimals.
        if(_bodyWeightEditText.getText() != null && !(_bodyWeightEditText.getText().toString().isEmpty())) {
            try {
                bodyweight = Float.parseFloat(_bodyWeightEditText.getText().toString());
            } catch (NumberFormatException e) {
                _bodyWeightEditText.setError(getString(R.string.fragment_bmrcalculator_enterbodyweight));
                return false;
            }
        }
        else
        {
            _bodyWeightEditText.setError(getString(R.string.fragment_bmrcalculator_enterbodyweight));
            return false;
        }

        // Age is required and is read as a whole number.
        if(_ageEditText.getText() != null && !(_ageEditText.getText().toString().isEmpty())) {
            age = Integer.parseInt(_ageEditText.getText().toString());
        }
        else
        {
            _ageEditText.setError(getString(R.string.fragment_bmrcalculator_enterage));
            return false;
        }

        // Firebase Analytics
        Bundle bundle = new Bundle();
        // Logged only after every field has been accepted, so the event counts completed
        // calculations rather than button presses.
        _firebaseAnalytics.logEvent("calculate_bmrcalories", bundle);



        // BMR berechnen

        // Größe in Fuß umrechnen
        if (_sizeUnitSpinner.getSelectedItemPosition() == 1) {
            // In imperial mode bodyheight is still 0 here, so this just takes the feet.
            bodyheight += height;
            float bodyheightinch = bodyheight * 12;
            bodyheightinch += inch;
            // Example: 5 ft 9 in gives 5 × 12 = 60, plus 9 = 69 inches, and 69 / 12 = 5.75 feet,
            // kept to four decimals (57500 / 10000).
            bodyheight = Math.round(bodyheightinch / 12 * 10000) / 10000f; // Inch in Fuß, auf 4 Stellen gerundet
        }

        // Werte speichern
        SharedPreferences.Editor sharedPreferencesEditor = _sharedPreferences.edit();
        // Values are saved in the units the user entered, before any conversion, so onCreateView
        // can refill the same fields next time. Gender and units use the codes 1 and 2 that
        // onCreateView reads.
        if(_maleRadioButton.isChecked())
            sharedPreferencesEditor.putInt(getString(R.string.settings_gender), 1);
        else
            sharedPreferencesEditor.putInt(getString(R.string.settings_gender), 2);

        if(_weightUnitSpinner.getSelectedItemPosition() == 0)
            sharedPreferencesEditor.putInt(getString(R.string.settings_weightunit), 1);
        else
            sharedPreferencesEditor.putInt(getString(R.string.settings_weightunit), 2);

        if(_sizeUnitSpinner.getSelectedItemPosition() == 0)
            sharedPreferencesEditor.putInt(getString(R.string.settings_sizeunit), 1);
        else
            sharedPreferencesEditor.putInt(getString(R.string.settings_sizeunit), 2);

        sharedPreferencesEditor.putFloat(getString(R.string.settings_bodyweight), bodyweight);
        sharedPreferencesEditor.putFloat(getString(R.string.settings_bodyheight), bodyheight);
        sharedPreferencesEditor.putInt(getString(R.string.settings_age), age);

        // commit writes synchronously, so the values are stored before the result appears.
        sharedPreferencesEditor.commit();

        // Decimal feet to centimetres: 5.75 × 12 × 2.54 = 175.26.
        if(_sizeUnitSpinner.getSelectedItemPosition() == 1)
            bodyheight = bodyheight * 12 * 2.54f;

        // Pounds to kilograms at 0.453592 per pound, so 154 lb gives about 69.85 kg.
        if(_weightUnitSpinner.getSelectedItemPosition() == 1) // Falls lb, dann umrechnen
            bodyweight = bodyweight * 0.453592f;

        // With 70 kg, 175 cm and age 30, the male branch gives 700 + 1093.75 − 150 + 5 = 1648.75.
        // The female branch subtracts 161 instead of adding 5, giving 1482.75. If neither button
        // is checked, bmr stays 0.
        if(_maleRadioButton.isChecked()) // Männliches Geschlecht
        {
            bmr = (10 * bodyweight) + (6.25f * bodyheight) - (5 * age) + 5.0f;
        }
        else if (_femaleRadioButton.isChecked()) // Weibliches Geschlecht
        {
            bmr = (10 * bodyweight) + (6.25f * bodyheight) - (5 * age) - 161;
        }

        // Both figures are rounded. For 1648.75 this gives 1649 calories, and 1648.75 × 4.187 ≈
        // 6903.3 gives 6903 kilojoules.
        String resultString = Math.round(bmr) + " " + getResources().getString(R.string.all_cal) + " / "
                + Math.round(bmr * 4.187f) + " " + getResources().getString(R.string.all_kj);

        _resultTextView.setText(resultString);

        // The ad is null when the 60-minute delay had not passed at setup, and it is shown only
        // once loaded, so a slow or failed load just skips it.
        if(_calculateInterstitialAd != null && _calculateInterstitialAd.isLoaded()) {
            _calculateInterstitialAd.show();
        }

        return true;
    }
}
