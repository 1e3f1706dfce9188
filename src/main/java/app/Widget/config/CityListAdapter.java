/*
 * Supplies the rows of the widget configuration city list, one per CityItem in the list it is
 * given. Each row shows the city name, country, an optional flag and a location marker in white.
 * The adapter keeps the caller's list by reference, so a row position is the index into that list.
 * ConfigActivity relies on this when it maps clicks back to stored entries.
 */
package app.Widget.config;

import ada.Addons.FontProvider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ResourceLookup;
import app.util.DeviceUtils;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CityItem> cities;

    public CityListAdapter(Context context, ArrayList<CityItem> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0. The click handler in ConfigActivity works from the position
        // argument instead of this id.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        RelativeLayout cityView;
        // A recycled row from the ListView is reused as is. A new one is inflated without a
        // parent, so the list attaches it itself.
        if (view == null) {
            LayoutInflater cityInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cityView = (RelativeLayout)cityInflater.inflate(ResourceLookup.getLayoutId(context,"app_widget_config_cityslistitem"), null);
        } else {
            cityView = (RelativeLayout)view;
        }

        TextView name= (TextView)cityView.findViewById(ResourceLookup.getIdId(context,"widget_city_name"));
        name.setTextColor(Color.parseColor("#ffffff"));
        TextView country =(TextView)cityView.findViewById(ResourceLookup.getIdId(context,"widget_city_country"));
        country.setTextColor(Color.parseColor("#ffffff"));
        name.setText(cities.get(i).getName());
        country.setText(""+cities.get(i).getCountry());

        ImageView imageView =(ImageView)cityView.findViewById(ResourceLookup.getIdId(context,"widget_city_icon"));
        // The icon view is looked up by resource name and may be absent from the row layout, so
        // the flag is set only when the view exists.
        if(imageView!=null){
            imageView.setImageDrawable(DeviceUtils.getFlagDrawable(cities.get(i).getIcon(),context));
        }

        TextView locView= (TextView)cityView.findViewById(ResourceLookup.getIdId(context,"widget_city_name_loc"));
        locView.setTextColor(Color.parseColor("#ffffff"));
        locView.setTypeface(FontProvider.getDefaultFont(context));
        // The location flag picks the marker text, and the default font set just above is what
        // renders that marker.
        locView.setText(FontProvider.getAccentMarker(cities.get(i).getLocation()));
        return cityView;
    }

}
