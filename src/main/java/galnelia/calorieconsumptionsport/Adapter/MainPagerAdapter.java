/*
 * Provides the pages of the main tabbed pager: the sport calculator, BMR calculator, BMI
 * calculator and app recommendations at positions 0 to 3. Each fragment is created on its first
 * request and kept in a field, so later getItem calls for the same position return the same
 * instance. getCount reads a boolean resource through the stored context, and the fourth page is
 * counted only when that flag is true. getPageTitle maps the same four positions to string
 * resources.
 */
package galnelia.calorieconsumptionsport.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import galnelia.calorieconsumptionsport.AppRecommendationsFragment;
import galnelia.calorieconsumptionsport.BmiCalculatorFragment;
import galnelia.calorieconsumptionsport.BmrCalculatorFragment;
import galnelia.calorieconsumptionsport.R;
import galnelia.calorieconsumptionsport.SportCalculatorFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context _context;
    private BmrCalculatorFragment _bmrCalculatorFragment;
    private SportCalculatorFragment _sportCalculatorFragment;
    private BmiCalculatorFragment _bmiCalculatorFragment;
    private AppRecommendationsFragment _appRecommendationsFragment;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        // Kept for the resource lookups in getIsPlayStoreVersion and getPageTitle.
        _context = context;
    }

    //Returns true if the current type of the app is Google Play Store
    public Boolean getIsPlayStoreVersion(){
        return _context.getResources().getBoolean(R.bool.isPlayStoreVersion);
    }

    @Override
    public Fragment getItem(int position) {
        // For any position outside 0 to 3 this stays null, and that null is what gets returned.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (_sportCalculatorFragment == null) {
                    _sportCalculatorFragment = new SportCalculatorFragment();
                }
                fragment = _sportCalculatorFragment;
                break;
            case 1:
                if (_bmrCalculatorFragment == null) {
                    _bmrCalculatorFragment = new BmrCalculatorFragment();
                }
                fragment = _bmrCalculatorFragment;
                break;
            case 2:
                if (_bmiCalculatorFragment == null) {
                    _bmiCalculatorFragment = new BmiCalculatorFragment();
                }
                fragment = _bmiCalculatorFragment;
                break;
            case 3:
                if (_appRecommendationsFragment == null) {
                    _appRecommendationsFragment = new AppRecommendationsFragment();
                }
                fragment = _appRecommendationsFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // When the flag is false the count is 3, so position 3 and its app recommendations page
        // fall outside the pager's range.
        if (getIsPlayStoreVersion()){
            return  4;
        }
        else{
            return  3;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return _context.getString(R.string.activity_main_sportcalculator);
            case 1:
                return _context.getString(R.string.activity_main_bmrcalculator);
            case 2:
                return _context.getString(R.string.activity_main_bmicalculator);
            case 3:
                return _context.getString(R.string.activity_main_apprecommendations);
        }
        // Returned for any position without a case, such as 4 or a negative index.
        return "Error";
    }

}
