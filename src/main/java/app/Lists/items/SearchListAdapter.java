/*
 * Feeds a ListView of city search results, drawing each row with its city, state, country,
 * formatted distance and flag, and keeping one row highlighted. Each row's position is stored as
 * the tag of its add button. Row taps read that tag to move the highlight and report the city's
 * coordinates. Add-button taps use it to store the matching entry of ScreenCities.searchResults
 * after a button animation. List positions and ScreenCities.searchResults share one index, so both
 * lists must stay in the same order.
 */
package app.Lists.items;

import ada.Addons.RewardedAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.ResourceLookup;
import app.RootActivity;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.util.AnimationChain;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
    Context context;
    ArrayList<CityItem> cityItems;
    LayoutInflater inflater;
    /**
     * Row indices for the highlight, where -1 means no row. previousPosition is kept so the old
     * row can be cleared when the highlight moves.
     */
    int previousPosition = 0;
    int selectedPosition = 0;
    /**
     * Set from the parent on every getView call. refreshHighlights and the add callback pass it to
     * getViewAt, which reads its count, so at least one getView call must come first.
     */
    ListView listView;
    public SearchListAdapter(Context context, ArrayList<CityItem> cityItems) {
        // Runs first so both positions start at -1 and no row is highlighted until the user taps
        // one.
        reset();

        this.context = context;
        this.cityItems = cityItems;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return cityItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cityItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        listView = (ListView) parent;

        RelativeLayout vi = (RelativeLayout) convertView;

        RootActivity activity = WeatherApp.getCurrentActivity();

        if (vi == null) {
            try {
                vi = (RelativeLayout) inflater.inflate(ResourceLookup.getLayoutId(activity, "view_search_list_item_search_by2"), parent, false);
                ScreenScaler.scaleSearchItem(vi);
            } catch (Exception e) {
                return null;
            }
        }

        // The background is set on every call because convertView may be a recycled row that was
        // highlighted at another position.
        if (position == selectedPosition)
            vi.setBackgroundColor(AppConstants.colorIosBlue);
        else
            vi.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        // Now we select the string that needs to be displayed!
        CityItem row_pos = getCityItem(position);

        String city = row_pos.city;
        String state = row_pos.state;
        String country = row_pos.country;
        String countryCode = row_pos.countryCode;

        // For russian locale:
        if (DeviceUtils.isRussianLocale()) {
            String countryInRussian = DeviceUtils.getRegionNameRuAlt(state, city, activity);
            if (countryInRussian == null) countryInRussian = country;

            String countryCodeRu = DeviceUtils.getRegionNameRu(city, state, activity);
            if (countryCodeRu == null) countryCodeRu = countryCode;

            country = countryInRussian;
            countryCode = countryCodeRu;
        }

        ((TextView) vi.findViewById(ResourceLookup.getIdId(activity, "search_table_item_city"))).setText(city);
        ((TextView) vi.findViewById(ResourceLookup.getIdId(activity, "search_table_item_state"))).setText(state);
        ((TextView) vi.findViewById(ResourceLookup.getIdId(activity, "search_table_item_country"))).setText(country);

        String distance = row_pos.distance;
        // A non-empty distance becomes the formatted value, a space and the unit label, and is
        // only written when an activity exists. A null or empty distance is written to the view as
        // is.
        if (distance != null && !distance.isEmpty()) {
            // Format distance and append the unit label
            if (activity != null) {
                String formattedDistance = WeatherFormatter.formatDistance(distance, activity);
                String distanceText = formattedDistance + " " + WeatherFormatter.getDistanceUnitLabel(activity);
                ((TextView) vi.findViewById(ResourceLookup.getIdId(activity, "search_table_item_distance"))).setText(distanceText);
            }
        } else {
            ((TextView) vi.findViewById(ResourceLookup.getIdId(activity, "search_table_item_distance"))).setText(row_pos.distance);
        }

        ImageView addButton = (ImageView) vi.findViewById(ResourceLookup.getIdId(activity, "search_table_item_button_add"));
        // The tag carries the row index, which selectRow and handleAddClick cast back to Integer.
        addButton.setTag(position);
        addButton.setOnClickListener(addClickListener);


        // Errors while loading the flag are ignored, and a null drawable leaves the image view
        // showing what it had before.
        try {
            Drawable d = DeviceUtils.loadFlagDrawable(countryCode, false, activity);
            ImageView iv2 = (ImageView) vi.findViewById(ResourceLookup.getIdId(activity, "flag_view"));
            if (d != null) {
                iv2.setImageDrawable(d);
            }
        } catch (Exception e) {
        }


        vi.setOnClickListener(rowClickListener);

        return vi;
    }

    CityItem getCityItem(int position) {
        return (CityItem) getItem(position);
    }

    /**
     * Returns the on-screen child for a visible position, or a row freshly built by getView with
     * no convertView for a position out of view. Example: first visible 5 with 4 children gives
     * last 8, so position 7 maps to child 2 and position 9 builds a new row. Positions below 0 or
     * at or past the list count give null.
     */
    public View getViewAt(int position, ListView lv) {
        View v = null;
        if ((position >= lv.getCount()) || position < 0)
            return v;

        int first = lv.getFirstVisiblePosition();
        int last = lv.getChildCount() + first - 1;

        if (position < first || position > last) {
            v = lv.getAdapter().getView(position, null, lv);
        } else {
            v = lv.getChildAt(position - first);
        }
        return v;
    }

    public void reset() {
        selectedPosition = previousPosition = -1;
        addInProgress = false;
    }

    /**
     * The previous row is cleared before the selected one is painted, so tapping the same row
     * twice still leaves it blue.
     */
    public void refreshHighlights() {
        View pv = getViewAt(previousPosition, listView);
        View sv = getViewAt(selectedPosition, listView);

        if (pv != null) {
            pv.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        if (sv != null)
            sv.setBackgroundColor(AppConstants.colorIosBlue);
    }

    /**
     * The highlight moves before the bounds check on ScreenCities.searchResults. A tap therefore
     * still highlights the row when no matching result exists, but then no location is reported.
     */
    public void selectRow(View v) {
        ScreenCities.focusSearch(false);

        ImageView imageView = (ImageView) v.findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "search_table_item_button_add"));
        Integer pos = (Integer) imageView.getTag();

        previousPosition = selectedPosition;
        selectedPosition = pos;

        refreshHighlights();

        // lookup the city in cities
        ArrayList<CityData> results = ScreenCities.searchResults;
        if (results == null || results.size() == 0 || pos >= results.size() || pos < 0) return;

        CityData city = results.get(pos);
        float latitude = Float.valueOf(city.getLatitude());
        float longitude = Float.valueOf(city.getLongitude());

        ScreenCities.notifyLocation(latitude, longitude, city.getName());

    }

    /**
     * Set while an add-button tap waits for its animation and cleared by the runnable at the end,
     * so taps in between are ignored.
     */
    volatile boolean addInProgress = false;

    /**
     * Returns true only when addCity returned more than 0 and the screen was switched back to the
     * cities list. A true result from RewardedAds.offerRewardedAd, a null entry, an index at or
     * past the results size, or any exception gives false. For example, tag 3 with 3 results gives
     * false.
     */
    public boolean handleAddClick(View view) {
        try {
            Integer pos = (Integer) view.getTag();

            ArrayList<CityData> results = ScreenCities.searchResults;
            if (results == null) return false;
            if (results.size() > pos) {
                if (RewardedAds.offerRewardedAd(pos))  return false;

                CityData city = results.get(pos);
                if (city == null) return false;

                // Add to cities list
                if (CityStore.addCity(city, false, WeatherApp.getCurrentActivity()) > 0) {
                    // update view
                    ScreenCities.focusSearch(false);
                    ScreenCities.reloadLocations();
                    ScreenCities.animateToCities();
                    return true;
                }
            }
        } catch (Exception e) {
           }
        return false;
    }

    // Implement OnClickListener events
    View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectRow(v);
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            if (addInProgress) {
                WeatherApp.getCurrentActivity();
                return;
            }

            addInProgress = true;

            // select row first

            RelativeLayout rl = (RelativeLayout) v.getParent();

            // The row counts as already selected only if its background is a ColorDrawable of
            // exactly the highlight color. Any other drawable yields color 0, so the row is
            // selected first.
            if (rl != null) {
                boolean selected = false;
                Drawable background = rl.getBackground();

                int color = 0;
                if (background instanceof ColorDrawable) {
                    color = ((ColorDrawable) background).getColor();
                }

                if (color == AppConstants.colorIosBlue) {
                    selected = true;
                }


                if (!selected) {
                    selectRow(rl);
                }

            }

            // Runs after the button animation. On failure the selected row's highlight is cleared,
            // and on success the button's listener is removed so the row cannot be added twice.
            // Either way addInProgress is released.
            Runnable runnable = new Runnable() {
                public void run() {
                    if (!handleAddClick(v)) {
                        View view;
                        try {
                            view = getViewAt(selectedPosition, listView);
                            if (view != null)
                                view.setBackgroundColor(Color.parseColor("#00FFFFFF"));

                        } catch (Exception e) {

                        }
                    } else
                        v.setOnClickListener(null);

                    addInProgress = false;
                }
            };

            RootActivity activity = WeatherApp.getCurrentActivity();
            AnimationChain.playAnimation(runnable, v, activity);

        }
    };

}
