/*
 * Builds the app-recommendations list and hands a row click to the host activity. On the first
 * onCreateView call it inflates the layout, fills the list through AppsListAdapter from the title
 * and description string arrays, and keeps the package-name array in a field. A row click passes
 * the package name at that row's position to MainActivity.openAppRating. The view, list and
 * package array stay in fields, so the listener and every later call use the same objects.
 */
package galnelia.calorieconsumptionsport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import galnelia.calorieconsumptionsport.Adapter.AppsListAdapter;

public class AppRecommendationsFragment extends Fragment {

    private View _view;
    private ListView _appsListView;
    private String[] _appPackageNames;

    /**
     * Package-private and never set back to false, so the cached view lasts as long as this
     * fragment instance.
     */
    boolean _initialised = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Like the calculator fragments, the view is built once and returned again on later calls.
        if (!_initialised) {
            _view = inflater.inflate(R.layout.fragment_apprecommendations, container, false);
            _appsListView = _view.findViewById(R.id.listview_apprecommendations);

            // Row n of each array belongs to the same app, so the three arrays keep one order.
            _appPackageNames = getResources().getStringArray(R.array.fragment_apprecommendations_packages);
            _appsListView.setAdapter(new AppsListAdapter(_view.getContext(),
                    Arrays.asList(getResources().getStringArray(R.array.fragment_apprecommendations_titles)),
                    Arrays.asList(getResources().getStringArray(R.array.fragment_apprecommendations_descriptions))));

            //Listener zuweisen
            _appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((MainActivity) getActivity()).openAppRating(getActivity(), _appPackageNames[position]);
                }
            });

            _initialised = true;
        }
        return _view;
    }
}
