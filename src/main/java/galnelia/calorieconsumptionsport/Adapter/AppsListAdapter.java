/*
 * Supplies the rows of a list of apps, pairing each title with the description at the same index
 * and choosing the row icon by its position.
 */
package galnelia.calorieconsumptionsport.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galnelia.calorieconsumptionsport.R;

public class AppsListAdapter extends BaseAdapter {

    //XML bezogene Variablen
    private LayoutInflater _layoutInflater;

    //Kontext
    private Context _context;

    //Listen
    private List<String> _appTitles;
    private List<String> _appDescriptions;

    //============Standardkonstruktor============//
    public AppsListAdapter(Context context, List<String> appTitles, List<String> appDescriptions) {
        this._context = context;
        this._appTitles = appTitles;
        this._appDescriptions = appDescriptions;
    }

    //============Basismethoden============//
    public int getCount() {
        return _appTitles.size();
    }
    public Object getItem(int position) {
        return _appTitles.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * Inflates a fresh row from listitem_apps on every call, with convertView not reused, then
     * fills in the title and description for the position. A fixed icon is set only for positions
     * 0 and 1. Any other position keeps whatever image the layout declares.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        //Komponenten initialisieren
        _layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Layout für das Listenelement laden
        View listItemView = _layoutInflater.inflate(R.layout.listitem_apps, parent, false);

        //Komponenten suchen und füllen
        TextView title = listItemView.findViewById(R.id.textview_listitemapps_title);
        TextView description = listItemView.findViewById(R.id.textview_listitemapps_description);
        ImageView imageView = listItemView.findViewById(R.id.imageview_listitem_apps) ;

        title.setText(_appTitles.get(position));
        description.setText(_appDescriptions.get(position));
        if (position == 0){
            imageView.setImageResource(R.drawable.ic_fastcaloriecounter);
        }
        else if (position == 1){
            imageView.setImageResource(R.drawable.ic_fooddiary);
        }
        return listItemView;
    }
}
