/*
 * Lets the user enter body weight and height, computes a body mass index with a category label,
 * and keeps the inputs between visits. onCreateView builds the screen once, fills the fields from
 * saved preferences and wires the unit spinner and the two buttons. calculate then checks the
 * fields, writes units and values back to the same preferences, converts everything to kilograms
 * and metres and shows the result. Saved height means centimetres when the size unit code is 1 and
 * decimal feet when it is 2, so reading and writing must keep that pairing. An interstitial ad is
 * prepared only once sixty minutes have passed since the stored first start time, and it is shown
 * after a successful calculation if it has loaded.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;

import mehdi.sakout.fancybuttons.FancyButton;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class BmiCalculatorFragment extends Fragment
{
    private FirebaseAnalytics _firebaseAnalytics;
    private SharedPreferences _sharedPreferences;
    /**
     * Inflated once and returned again on later onCreateView calls, so field contents and
     * listeners survive the view being requested again.
     */
    private View _view;
    private ImageButton _informationImageButton;
    private FancyButton _calculateButton;
    private EditText _bodyWeightEditText;
    private EditText _bodyHeightEditText;
    private Spinner _weightUnitSpinner;
    private Spinner _sizeUnitSpinner;
    private TextView _resultTextView;
    private LinearLayout _standardBodyHeightLinearLayout;
    private LinearLayout _feetInchBodyHeightLinearLayout;
    private EditText _feetEditText;
    private EditText _inchEditText;
    /**
     * Stays null unless the one-hour check in onCreateView passed; calculate tests for null before
     * showing it.
     */
    private InterstitialAd _calculateInterstitialAd;

    /**
     * Guards the one-time setup in onCreateView and is set only after every listener and the ad
     * have been prepared.
     */
    boolean _initialised = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Setup runs only on the first call; later calls skip straight to returning the cached
        // view as it is.
        if (!_initialised)
        {
            // The container's context is used here, so this first call needs a non-null parent
            // view group.
            _sharedPreferences = container.getContext().getSharedPreferences("galnelia.calorieconsumptionsport", Context.MODE_PRIVATE);
            _firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            _view = inflater.inflate(R.layout.fragment_bmicalculator, container, false);
            _bodyHeightEditText = _view.findViewById(R.id.edittext_bmicalculator_bodyheight);
            _bodyWeightEditText = _view.findViewById(R.id.edittext_bmicalculator_bodyweight);
            _weightUnitSpinner = _view.findViewById(R.id.spinner_bmicalculator_weightunit);
            _sizeUnitSpinner = _view.findViewById(R.id.spinner_bmicalculator_sizeunit);
            _calculateButton = _view.findViewById(R.id.fancybutton_bmicalculator_calculate);
            _informationImageButton = _view.findViewById(R.id.imagebutton_bmicalculator_information);
            _resultTextView = _view.findViewById(R.id.textview_bmicalculator_result);
            _standardBodyHeightLinearLayout = _view.findViewById(R.id.linearlayout_bmicalculator_standardbodyheight);
            _feetInchBodyHeightLinearLayout = _view.findViewById(R.id.linearlayout_bmicalculator_feetinchbodyheight);
            _feetEditText = _view.findViewById(R.id.edittext_bmicalculator_feet);
            _inchEditText = _view.findViewById(R.id.edittext_bmicalculator_inch);

            // Storage uses unit codes 1 and 2 while the spinners use positions 0 and 1; a missing
            // setting defaults to code 1, the first entry. A weight of 0 leaves the weight field
            // empty.
            int weightUnit = _sharedPreferences.getInt(getString(R.string.settings_weightunit), 1);
            float bodyWeight = _sharedPreferences.getFloat(getString(R.string.settings_bodyweight), 0f);
            int sizeUnit = _sharedPreferences.getInt(getString(R.string.settings_sizeunit), 1);
            float bodyHeight = _sharedPreferences.getFloat(getString(R.string.settings_bodyheight), 0f);
            float bodyHeightFeet = 0;
            float bodyHeightInch = 0;

            if (bodyWeight > 0)
            {
                _bodyWeightEditText.setText(Float.toString(bodyWeight));
            }

            ArrayAdapter<CharSequence> weightUnitAdapter = ArrayAdapter.createFromResource(_view.getContext(), R.array.all_weightunitarray, R.layout.spinner_item);
            _weightUnitSpinner.setAdapter(weightUnitAdapter);

            if (weightUnit == 1)
            {
                _weightUnitSpinner.setSelection(0);
            }
            else
            {
                _weightUnitSpinner.setSelection(1);
            }

            ArrayAdapter<CharSequence> sizeUnitAdapter = ArrayAdapter.createFromResource(_view.getContext(), R.array.all_sizeunitarray, R.layout.spinner_item);
            _sizeUnitSpinner.setAdapter(sizeUnitAdapter);

            if (sizeUnit == 1)
            {
                _sizeUnitSpinner.setSelection(0);

                _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmicalculator_bodyheight);
                _standardBodyHeightLinearLayout.setVisibility(View.VISIBLE);
                _feetInchBodyHeightLinearLayout.setVisibility(View.GONE);

                if (bodyHeight > 0)
                {
                    // Centimetres are shown as a whole number, so a stored 175.6 appears as 175.
                    _bodyHeightEditText.setText(Integer.toString((int) bodyHeight));
                }
            }
            else if (sizeUnit == 2)
            {
                _sizeUnitSpinner.setSelection(1);

                _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmicalculator_feet);
                _standardBodyHeightLinearLayout.setVisibility(View.GONE);
                _feetInchBodyHeightLinearLayout.setVisibility(View.VISIBLE);

                if (bodyHeight > 0)
                {
                    // Stored decimal feet are split for display, for example 5.75 ft: 5.75 × 12 =
                    // 69, 69 % 12 = 9.0 inches, and (int) 5.75 gives 5 feet. The inch field stays
                    // empty when the remainder rounds to 0.
                    bodyHeightFeet = bodyHeight;
                    bodyHeightInch = bodyHeight * 12 % 12;
                    bodyHeightInch = (float) Math.round(bodyHeightInch * 10) / 10;

                    _feetEditText.setText(Integer.toString((int)bodyHeightFeet));

                    if (bodyHeightInch > 0)
                    {
                        _inchEditText.setText(Float.toString(bodyHeightInch));
                    }
                }
            }

            // For an ArrayAdapter the item id equals the position, so ids 0 and 1 follow the order
            // of the size unit array. Only visibility and the focus order change; text in the
            // hidden layout is kept.
            _sizeUnitSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (id == 0)
                        {
                            // Body height in centimeter
                            _standardBodyHeightLinearLayout.setVisibility(View.VISIBLE);
                            _feetInchBodyHeightLinearLayout.setVisibility(View.GONE);

                            _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmicalculator_bodyheight);
                        }
                        else if (id == 1)
                        {
                            // Body height in foot and inch
                            _standardBodyHeightLinearLayout.setVisibility(View.GONE);
                            _feetInchBodyHeightLinearLayout.setVisibility(View.VISIBLE);

                            _bodyWeightEditText.setNextFocusDownId(R.id.edittext_bmicalculator_feet);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

            _calculateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The keyboard is hidden only when the calculation succeeded, so after a
                    // validation error it stays open for correcting the field.
                    if (calculate())
                    {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // A null token is passed when nothing has focus, avoiding a call on a
                        // missing view.
                        inputMethodManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            _informationImageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showInformationDialog();
                }
            });


            // Display calculate ad after one hour
            long firstStartedDateMilliseconds = _sharedPreferences.getLong(getString(R.string.settings_firststartdate),0);
            // A stored value of 0 gives a start at the epoch; the minutes between that start and
            // now decide whether an ad object is created at all for this fragment instance.
            DateTime firstStartedDate = new DateTime(firstStartedDateMilliseconds);
            DateTime date = new DateTime();
            Minutes minutes = Minutes.minutesBetween(firstStartedDate, date);

            if (minutes.getMinutes() >= 60)
            {
                _calculateInterstitialAd = new InterstitialAd(getContext());
                _calculateInterstitialAd.setAdUnitId(getResources().getString(R.string.calculate_ad_unit_id));
                _calculateInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Each time the ad is closed another one is requested, so a later successful
                // calculation can show a fresh ad.
                _calculateInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        _calculateInterstitialAd.loadAd(new AdRequest.Builder().build());

                    }

                });
            }

            _initialised = true;
        }

        return _view;
    }

    /**
     * Builds a dialog with the fixed information text and a close button whose null listener only
     * dismisses it.
     */
    private void showInformationDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.fragment_bmicalculator_informationtext))
                .setTitle(getString(R.string.all_information));

        // set cancel button
        alertDialogBuilder.setPositiveButton(getString(R.string.all_close),null);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    // All bmi calculations
    public boolean calculate()
    {
        // All three heights start at zero so the unit branch that is skipped leaves its values
        // neutral.
        float bodyHeight = 0f;
        float bodyHeightFeet = 0f;
        float bodyHeightInch = 0f;

        // Centimetre path: an empty or unparsable entry marks the field with an error and stops
        // before anything is saved.
        if (_sizeUnitSpinner.getSelectedItemPosition() == 0)
        {
            if (_bodyHeightEditText.getText() == null || _bodyHeightEditText.getText().toString().isEmpty())
            {
                _bodyHeightEditText.setError(getString(R.string.fragment_bmicalculator_enterbodyheight));
                return false;
            }

            try
            {
                bodyHeight = Float.parseFloat(_bodyHeightEditText.getText().toString());
            }
            catch (NumberFormatException e)
            {
                _bodyHeightEditText.setError(getString(R.string.fragment_bmicalculator_enterbodyheight));
                return false;
            }
        }

        // Feet path: whole feet only, read as an integer from the feet field.
        if (_sizeUnitSpinner.getSelectedItemPosition() == 1)
        {
            if (_feetEditText.getText() == null || _feetEditText.getText().toString().isEmpty())
            {
                _feetEditText.setError(getString(R.string.fragment_bmicalculator_enterbodyheight));
                return false;
            }

            bodyHeightFeet = Integer.parseInt(_feetEditText.getText().toString());
        }

        // The inch field is read whenever it holds text, whatever the unit; its value is only used
        // in the feet conversion below.
        if (_inchEditText.getText() != null && !_inchEditText.getText().toString().isEmpty())
        {
            try
            {
                bodyHeightInch = Float.parseFloat(_inchEditText.getText().toString());
            }
            catch (NumberFormatException e)
            {
                _inchEditText.setError(getString(R.string.fragment_bmicalculator_enterbodyheight));
                return false;
            }
        }

        // Weight is required for both units and is checked after height, so a missing height error
        // is reported first.
        if (_bodyWeightEditText.getText().toString() == null || _bodyWeightEditText.getText().toString().isEmpty())
        {
            _bodyWeightEditText.setError(getString(R.string.fragment_bmicalculator_enterbodyweight));
            return false;
        }

        float bodyWeight;
        try
        {
            bodyWeight = Float.parseFloat(_bodyWeightEditText.getText().toString());
        }
        catch (NumberFormatException e)
        {
            _bodyWeightEditText.setError(getString(R.string.fragment_bmicalculator_enterbodyweight));
            return false;
        }

        // The event carries no parameters. It is logged only after every required field has passed
        // the empty and number checks.
        Bundle bundle = new Bundle();
        _firebaseAnalytics.logEvent("calculate_bmi", bundle);

        // Feet and inches become decimal feet rounded to four places, for example 5 ft 7 in: 60 +
        // 7 = 67 in, 67 / 12 = 5.58333, stored as 5.5833.
        if (_sizeUnitSpinner.getSelectedItemPosition() == 1)
        {
            float bodyHeightFeet2inch = bodyHeightFeet * 12.0f;
            bodyHeightFeet2inch+= bodyHeightInch;
            bodyHeight = bodyHeightFeet2inch / 12.0f;
            bodyHeight = (float)Math.round(bodyHeight * 10000) / 10000;
        }

        // Units and values are saved before the BMI is computed; commit writes synchronously, so
        // the next onCreateView reads these values.
        SharedPreferences.Editor editor = _sharedPreferences.edit();

        if (_weightUnitSpinner.getSelectedItemPosition() == 0)
        {
            editor.putInt(getString(R.string.settings_weightunit), 1);
        }
        else
        {
            editor.putInt(getString(R.string.settings_weightunit), 2);
        }

        if (_sizeUnitSpinner.getSelectedItemPosition() == 0)
        {
            editor.putInt(getString(R.string.settings_sizeunit), 1);
        }
        else
        {
            editor.putInt(getString(R.string.settings_sizeunit), 2);
        }

        editor.putFloat(getString(R.string.settings_bodyweight), bodyWeight);
        // This height is centimetres or decimal feet depending on the size unit code written just
        // above.
        editor.putFloat(getString(R.string.settings_bodyheight), bodyHeight);
        editor.commit();

        // Body height is converted to meters
        float sizeMultiplier = 100f;
        float bodyHeightCentimetres;

        if (_sizeUnitSpinner.getSelectedItemPosition() == 1)
        {
            // The stored height is decimal feet, so it is turned back into centimetres: 5.75 ft ×
            // 12 = 69 in × 2.54 = 175.26 cm.
            bodyHeightCentimetres = bodyHeight * 12.0f;
            bodyHeightCentimetres = bodyHeightCentimetres * 2.54f;
        }
        else
        {
            bodyHeightCentimetres = bodyHeight;
        }

        // Centimetres divided by 100, for example 175.26 cm gives 1.7526 m.
        float bodyHeightMetres = bodyHeightCentimetres / sizeMultiplier;

        float weightMultiplier = 1f;

        // Position 1 means pounds; the factor converts to kilograms, for example 154 lb × 0.453592
        // ≈ 69.85 kg.
        if (_weightUnitSpinner.getSelectedItemPosition() == 1)
        {
            weightMultiplier = 0.453592f;
        }

        // Weight in kilograms divided by height in metres squared, for example 70 / (1.75 × 1.75)
        // = 70 / 3.0625 ≈ 22.857. A height of zero makes the result infinite.
        float bmi = (bodyWeight * weightMultiplier) / (bodyHeightMetres * bodyHeightMetres);

        String condition = "";

        // Bands run below 18.5, then up to 25, 30, 35 and 40; 40 and above, an infinite value and
        // any value that fails every comparison fall through to the last category.
        if (bmi < 18.5f)
        {
            condition = getString(R.string.fragment_bmicalculator_category1);
        }
        else if (bmi >= 18.5f && bmi < 25f)
        {
            condition = getString(R.string.fragment_bmicalculator_category2);
        }
        else if (bmi >= 25f && bmi < 30f)
        {
            condition = getString(R.string.fragment_bmicalculator_category3);
        }
        else if (bmi >= 30f && bmi < 35f)
        {
            condition = getString(R.string.fragment_bmicalculator_category4);
        }
        else if (bmi >= 35f && bmi < 40f)
        {
            condition = getString(R.string.fragment_bmicalculator_category5);
        }
        else
        {
            condition = getString(R.string.fragment_bmicalculator_category6);
        }

        // Always two decimals, for example 22.857 becomes 22.86 and 9.5 becomes 9.50, with the
        // separator of the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("##.00");
        String result = decimalFormat.format(bmi);
        result+= " (" + condition +")";

        _resultTextView.setText(result);

        // Show interstitial ad
        if (_calculateInterstitialAd != null && _calculateInterstitialAd.isLoaded())
        {
            // The ad appears only after a complete calculation, since every earlier return skips
            // this point.
            _calculateInterstitialAd.show();
        }

        // True tells the button listener that the result was shown, so it hides the keyboard.
        return true;
    }
}
