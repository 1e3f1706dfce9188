/*
 * Drives the draggable city list on the cities screen, where each item is a Pair of a stable Long
 * id and a city id string, and "location" marks the current-location entry. Row taps and long
 * presses go through onRowClick, which records the previous and selected city ids and calls
 * highlightSelection to paint the selected row and show its edit/delete strip. The static entry
 * points finishSelection, renameCity, deleteCity and scrollToCity reach the live adapter through
 * ScreenCities.get() and act on selectedCity, so a row must already be selected. onBindViewHolder
 * reads each city from CityStore and reapplies the selection look on every bind, because holders
 * are recycled. The static animating flag blocks new row clicks until a fade-in ends or
 * clearSelection resets it.
 */
package app.Lists.Citys;

import ada.Addons.AddonsHelper;
import ada.Addons.AddonsTrace;
import ada.Addons.FontProvider;
import app.log.Log2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.ActivityLayout;
import app.ResourceLookup;
import app.RootActivity;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.DataUpdate.DataUpdateHelper;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Переопределенная система списков с возможностью drag/drop.
 */

public class CityListAdapter extends DragItemAdapter<Pair<Long, String>, CityListAdapter.CityViewHolder> {
    public static boolean loading = false;
    /**
     * Set by onRowClick and cleared only when the fade-in in setRowVisible ends or clearSelection
     * runs; while it is true, onRowClick ignores every tap, so the selection cannot change
     * mid-animation.
     */
    static volatile boolean animating = false;
    /**
     * City ids, taken from a Pair's second value and compared case-insensitively; the empty string
     * means no selection. highlightSelection treats previousCity equal to selectedCity as a second
     * tap on the same row.
     */
    public String previousCity = "";
    public String selectedCity = "";

    /**
     * Inflated for each row in onCreateViewHolder; dragHandleId and dragOnLongPress are handed to
     * every CityViewHolder's super constructor for the drag library.
     */
    private int itemLayoutId;
    private int dragHandleId;
    private boolean dragOnLongPress;

    /**
     * Copies the selection into previousCity so that updateSelection sees the two as equal and
     * takes the deselect branch: it clears the row's highlight, hides the edit bar and resets the
     * selection. It does nothing when the cities screen is not showing.
     */
    public static void finishSelection() {
        CityListAdapter adapter = null;
        ScreenCities searchActivity = ScreenCities.get();
        if (searchActivity != null) {
            adapter = (CityListAdapter) searchActivity.citiesList.getAdapter();
            adapter.previousCity = new String(adapter.selectedCity);
            adapter.updateSelection();
            adapter.clearSelection();
        }
    }

    /**
     * Maps a city id to its item in mItemList, then to the on-screen row through
     * findLayoutForItem. It returns null when the id is not in the list or its row is not
     * attached, for example when it is scrolled off-screen. Any exception during the search also
     * yields null.
     */
    public RelativeLayout findLayoutByCity(String cityId) {
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).second.equalsIgnoreCase(cityId)) {
                    return findLayoutForItem(mItemList.get(i));
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Searches only the list's currently attached children for a view whose tag equals the Pair;
     * onBindViewHolder tags each itemView with its Pair. The class must be exactly RelativeLayout,
     * so a subclass would not match. Returns null when nothing matches.
     */
    public RelativeLayout findLayoutForItem(Pair<Long, String> item) {
        ScreenCities searchActivity = ScreenCities.get();
        if (searchActivity != null) {
            for (int i = 0; i < searchActivity.citiesList.getChildCount(); i++) {
                View view = searchActivity.citiesList.getChildAt(i).findViewWithTag(item);
                if (view != null && view.getClass().equals(RelativeLayout.class)) {
                    return (RelativeLayout) view;
                }
            }
        }
        return null;
    }

    /**
     * Position of the city in mItemList, or -1 for an empty id or no match. deleteCity uses the
     * same position both for the adapter list and for CityStore.removeCity, so the stored order
     * must match the list order.
     */
    public int indexOfCity(String cityId) {
        if (!DeviceUtils.isEmptyValue(cityId)) {
            for (int i = 0; i < mItemList.size(); i++) {
                if (cityId.equalsIgnoreCase(mItemList.get(i).second)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the stored city whose id matches selectedCity and opens a rename dialog prefilled with
     * its name. Done or Enter stores the typed text through setNameAlt, Restore stores null, and
     * each then saves and calls scrollToCity so the row is bound again. Cancel changes nothing.
     * Any exception is swallowed, and the dialog then does not appear.
     */
    public static void renameCity() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity != null) {
                ScreenCities searchActivity = ScreenCities.get();
                if (searchActivity != null) {
                    CityListAdapter list = (CityListAdapter) searchActivity.citiesList.getAdapter();
                    String name = list.selectedCity;
                    ArrayList<CityStore.CityEntry> cities = CityStore.loadCities(activity);
                    CityData currentCity = null;
                    String cityId = null;
                    if (cities != null) {
                        for (CityStore.CityEntry city : cities) {
                            cityId = city.getCityId();
                            // The list keys the current-location entry as "location", so the
                            // stored id is swapped to match selectedCity. dialogCityId keeps that
                            // key, which lets scrollToCity find the row later.
                            if (city.isLocation()) {
                                cityId = "location";
                            }
                            if (cityId.equalsIgnoreCase(name)) {
                                currentCity = CityStore.getCity(cityId, activity);
                                break;
                            }
                        }
                    }
                    // currentCity stays null when no stored entry matches, and then no dialog is
                    // built.
                    if (currentCity != null) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WeatherApp.getCurrentActivity(), AddonsHelper.getDialogTheme());
                        LayoutInflater inflater = WeatherApp.getCurrentActivity().getLayoutInflater();
                        View view = inflater.inflate(ResourceLookup.getLayoutId(activity, "rename_dialog"), null);
                        dialogBuilder.setView(view);
                        final CityData city = currentCity;
                        final String dialogCityId = cityId;
                        final EditText input = (EditText) view.findViewById(ResourceLookup.getIdId(activity, "edit_field"));
                        input.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                        input.setText("");
                        input.append(city.getName());
                        dialogBuilder.setPositiveButton(activity.getResources().getString(ResourceLookup.getStringId(activity, "key_right_done")),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The field is read at press time, so the text typed in
                                        // the dialog is what gets saved. The current activity is
                                        // looked up again, and nothing is saved if there is none.
                                        String newName = input.getText().toString();
                                        RootActivity activity = WeatherApp.getCurrentActivity();
                                        if (activity != null) {
                                            city.setNameAlt(newName);
                                            CityStore.saveCity(city, activity);
                                            if (ScreenCities.get() != null) {
                                                scrollToCity(dialogCityId);
                                            }
                                        }
                                    }
                                });
                        dialogBuilder.setNegativeButton(activity.getResources().getString(ResourceLookup.getStringId(activity, "key_right_cancel")),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialogBuilder.setNeutralButton(activity.getResources().getString(ResourceLookup.getStringId(activity, "restore_button")),
                                new DialogInterface.OnClickListener() {
                                    // Stores null as the alternate name and saves, followed by the
                                    // same row refresh as Done.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RootActivity activity = WeatherApp.getCurrentActivity();
                                        if (activity != null) {
                                            city.setNameAlt(null);
                                            CityStore.saveCity(city, activity);
                                            if (ScreenCities.get() != null) {
                                                scrollToCity(dialogCityId);
                                            }
                                        }
                                    }
                                });
                        dialogBuilder.setTitle(activity.getResources().getString(ResourceLookup.getStringId(activity, "rename_title")));
                        // Not cancelable at both the builder and the dialog, and not cancelled on
                        // outside touch, so Back and taps outside do not close it; only the
                        // buttons or Enter do.
                        dialogBuilder.setCancelable(false);
                        final android.app.AlertDialog dialog = dialogBuilder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface pdialog, int pkeyCode, KeyEvent pevent) {
                                // Enter is acted on at key-up, where it saves like Done and
                                // dismisses. If there is no current activity, it is still consumed
                                // but the dialog stays open.
                                if (pevent.getAction() == KeyEvent.ACTION_UP && pkeyCode == KeyEvent.KEYCODE_ENTER) {
                                    String newName = input.getText().toString();
                                    RootActivity activity = WeatherApp.getCurrentActivity();
                                    if (activity != null) {
                                        city.setNameAlt(newName);
                                        CityStore.saveCity(city, activity);
                                        if (ScreenCities.get() != null) {
                                            scrollToCity(dialogCityId);
                                        }
                                        pdialog.dismiss();
                                    }
                                } else if (pkeyCode == KeyEvent.KEYCODE_DEL) {
                                    return false;
                                } else {
                                    Log2.log(("keyCode:" + pkeyCode) + ", " + pevent.getAction());
                                    // Returns true only for Enter, which consumes Enter's key-down
                                    // so the field does not act on it before the key-up save.
                                    // Every other key returns false and passes through.
                                    return pkeyCode == KeyEvent.KEYCODE_ENTER;
                                }
                                return true;
                            }
                        });
                        // Asks for the soft keyboard to open together with the dialog.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        // Showing a dialog needs the main thread, so from any other thread the
                        // show and the focus request are posted to the main looper.
                        if (Looper.getMainLooper().equals(Looper.myLooper())) {
                            dialog.show();
                            input.requestFocus();
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.show();
                                    input.requestFocus();
                                }
                            });
                        }
                        dialog.show();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the selected city from storage, shifts the active-city setting, refreshes data, then
     * slides the row left while fading it, collapses its height and only then drops it from the
     * adapter list. The active-city value is 1-based, as onItemClicked stores indexOfCity + 1.
     * Example with currentIndex 3: deleting position 0 sets 2, deleting position 2 sets 0, and
     * deleting position 3 leaves it unchanged.
     */
    public static void deleteCity() {
        final RootActivity activity = WeatherApp.getCurrentActivity();
        if (activity != null) {
            ScreenCities searchActivity = ScreenCities.get();
            if (searchActivity != null) {
                AddonsTrace.playDeleteSound();
                final CityListAdapter list = (CityListAdapter) searchActivity.citiesList.getAdapter();
                // A value of -1 means nothing is selected, and then nothing is removed.
                final int selectedIndex = list.indexOfCity(list.selectedCity);
                if (selectedIndex != -1) {
                    // Taken before the removal so the animation can run on the row; it is null
                    // when the row is not attached.
                    final View view = list.findLayoutByCity(list.selectedCity);
                    final int currentIndex = CityStore.getCurrentCityIndex(activity);
                    // Сдвигаем индекс активного города с учётом удаляемого
                    if (selectedIndex < (currentIndex - 1)) {
                        AppSettings.setActiveCity(activity, currentIndex - 1);
                    }
                    if (selectedIndex == (currentIndex - 1)) {
                        AppSettings.setActiveCity(activity, 0);
                    }
                    ArrayList<CityStore.CityEntry> cities = CityStore.loadCities(activity);
                    if (cities != null) {
                        // Only removes the entry when the stored list has that position, so the
                        // store index stays in range.
                        if (cities.size() > selectedIndex) {
                            CityStore.removeCity(selectedIndex, activity);
                        }
                    }
                    DataUpdateHelper.refreshAll(activity);
                    if (cities != null) {
                        if (cities.size() == 0) {
                            AppSettings.setActiveCity(activity, 0);
                        }
                    }
                    try {
                        // The full screen width is the slide distance, so the row leaves the
                        // screen entirely.
                        final float width = WeatherApp.getCurrentActivity().getResources().getDisplayMetrics().widthPixels;
                        final float height = WeatherApp.getCurrentActivity().getResources().getDisplayMetrics().heightPixels;
                        TranslateAnimation animationTranslate = new TranslateAnimation(0.0f, -width, 0.0f, 0.0f);
                        AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
                        // AnimationSet(false) lets each child keep its own interpolator; the slide
                        // and the fade share the 150 ms duration set below.
                        AnimationSet animationSet = new AnimationSet(false);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // View animations do not change the real properties, so the
                                // translation is set directly to keep the row off-screen while its
                                // height shrinks from its current value to 0.
                                view.setTranslationX(-width);
                                final int initialHeight = view.getHeight();
                                ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
                                animator.setInterpolator(new DecelerateInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        // Setting the height on each frame and requesting a layout
                                        // makes the rows below slide up smoothly.
                                        view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                                        view.requestLayout();
                                    }
                                });
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        ScreenCities searchActivity = ScreenCities.get();
                                        if (searchActivity != null) {
                                            // Height and translation are restored before removal
                                            // because the view is recycled for another item. The
                                            // list then drops the item at the captured index and
                                            // notifies RecyclerView; none of this happens if the
                                            // screen has gone.
                                            view.getLayoutParams().height = initialHeight;
                                            view.setTranslationX(0f);
                                            list.clearSelection();
                                            list.mItemList.remove(selectedIndex);
                                            list.notifyItemRemoved(selectedIndex);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                                animator.setInterpolator(new DecelerateInterpolator());
                                animator.setDuration(150);
                                animator.start();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        animationSet.addAnimation(animationTranslate);
                        animationSet.addAnimation(animationAlpha);
                        animationSet.setDuration(150);
                        view.startAnimation(animationSet);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Does not scroll. It finds the city's position and posts notifyItemChanged to the screen, so
     * onBindViewHolder rereads the city, for example after a rename. An unknown id does nothing.
     */
    public static void scrollToCity(final String cityId) {
        try {
            if (WeatherApp.getCurrentActivity() != null) {
                ScreenCities searchActivity = ScreenCities.get();
                if (searchActivity != null) {
                    final CityListAdapter list = (CityListAdapter) searchActivity.citiesList.getAdapter();
                    final int index = list.findCityIndex(cityId);
                    if (index != -1) {
                        searchActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                list.notifyItemChanged(index);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log2.log("eee:" + e.getMessage());
        }
    }

    /**
     * Starts with no selection. Stable ids mean RecyclerView and the drag library track rows by
     * the Pair's Long from getUniqueItemId, so each item's first value must be unique.
     */
    public CityListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        clearSelection();
        this.itemLayoutId = layoutId;
        this.dragHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
        setItemList(list);
    }

    /**
     * Also releases the animating lock, so clicks are accepted again after a selection is reset.
     */
    public void clearSelection() {
        previousCity = "";
        selectedCity = "";
        animating = false;
    }

    /**
     * Always uses the animated path of highlightSelection.
     */
    public void updateSelection() {
        highlightSelection(true);
    }

    /**
     * Same search as indexOfCity but without the empty-id check; an exception during the search,
     * such as a null id in the list, yields -1.
     */
    public int findCityIndex(String city) {
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).second.equalsIgnoreCase(city)) {
                    return (int) i;
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Looks up both rows, and either may be null when off-screen; in that case only
     * onBindViewHolder restores the look when it binds. Example: with nothing selected, tapping
     * "x" gives previous "" and selected "x", so only the row for "x" turns blue and shows its
     * strip. Tapping "x" again gives "x" and "x", so the row is cleared and the edit bar hidden.
     */
    public void highlightSelection(boolean animated) {
        RelativeLayout view = findLayoutByCity(previousCity);
        RelativeLayout newView = findLayoutByCity(selectedCity);
        // Повторный выбор той же строки снимает выделение
        if (previousCity.equalsIgnoreCase(selectedCity)) {
            if (view != null) {
                setRowViewsVisible((View) view, true, false);
                view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
            clearSelection();
            BarButtonsCitys.hideEditBar();
        } else {
            if (view != null) {
                setRowViewsVisible((View) view, true, false);
                view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
            if (newView != null) {
                setRowViewsVisible((View) newView, true, true);
                newView.setBackgroundColor(AppConstants.colorIosBlue);
            }
            // Only animated updates call BarButtonsCitys.onStop.
            if (animated) {
                BarButtonsCitys.onStop();
            }
        }

    }

    /**
     * Only the animated show fades in, over 250 ms, and clears animating when it ends. Hiding is
     * always immediate, even when animated is true, and uses INVISIBLE, so the strip keeps its
     * layout space.
     */
    public void setRowVisible(RelativeLayout view, boolean animated, boolean visible) {
        if (animated && visible) {
            view.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        } else {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Works on any row view found by its tag, whose second value must be a String. The location
     * row never shows the delete and edit icons. Nothing happens if the view has no "rlWeatherAdd"
     * strip.
     */
    public void setRowViewsVisible(View view, boolean animated, boolean visible) {
        if (view != null) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("rlWeatherAdd"));
            if (layout != null) {
                Pair currentItem = (Pair) view.getTag();
                ImageView imageGarbage = (ImageView) view.findViewById(ResourceLookup.getIdId("imageGarbage"));
                ImageView imageEdit = (ImageView) view.findViewById(ResourceLookup.getIdId("imageEdit"));
                if (((String) currentItem.second).equalsIgnoreCase("location")) {
                    imageGarbage.setVisibility(View.INVISIBLE);
                    imageEdit.setVisibility(View.INVISIBLE);
                } else {
                    imageGarbage.setVisibility(View.VISIBLE);
                    imageEdit.setVisibility(View.VISIBLE);
                }
                setRowVisible(layout, animated, visible);
            }
        }
    }

    /**
     * Same rule as setRowViewsVisible but uses the holder's cached views, for use while binding.
     */
    public void setItemVisibility(CityViewHolder holder, boolean animated,
                                  boolean visible) {
        if (holder != null) {
            RelativeLayout layout = holder.addLayout;
            Pair currentItem = (Pair) holder.itemView.getTag();
            ImageView imageGarbage = holder.garbageIcon;
            ImageView imageEdit = holder.editIcon;
            if (((String) currentItem.second).equalsIgnoreCase("location")) {
                imageGarbage.setVisibility(View.INVISIBLE);
                imageEdit.setVisibility(View.INVISIBLE);
            } else {
                imageGarbage.setVisibility(View.VISIBLE);
                imageEdit.setVisibility(View.VISIBLE);
            }
            setRowVisible(layout, animated, visible);
        }
    }

    @Override
    public CityListAdapter.CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Pair<Long, String> currentItem = mItemList.get(position);
        mItemList.set(position, currentItem);
        String cityId = (String) currentItem.second;
        // The tag is how findLayoutForItem, setRowViewsVisible, onRowClick and onItemClicked find
        // the item, so it must be set on every bind of a recycled holder.
        holder.itemView.setTag(currentItem);
        RootActivity activity = WeatherApp.getCurrentActivity();
        CityData city = CityStore.getCity(cityId, activity);
        // When CityStore has no such city, the holder keeps whatever the previous bind left in it.
        if (city != null) {
            // While ActivityLayout.isFresh is true for this id, the icon and temperature are
            // hidden with alpha 0, which keeps their space, and the progress bars are shown
            // instead.
            if (ActivityLayout.isFresh(cityId)) {
                holder.weatherImage.setAlpha(0.0f);
                holder.temperatureText.setAlpha(0.0f);
                holder.weatherProgress.setVisibility(View.VISIBLE);
                holder.temperatureProgress.setVisibility(View.VISIBLE);
            } else {
                holder.weatherImage.setAlpha(1.0f);
                holder.temperatureText.setAlpha(1.0f);
                holder.weatherProgress.setVisibility(View.GONE);
                holder.temperatureProgress.setVisibility(View.GONE);
            }
            // The selection look is reapplied without animation because a recycled holder may
            // still carry another item's highlight and strip.
            if (selectedCity.equalsIgnoreCase(cityId)) {
                setItemVisibility(holder, false, true);
                holder.itemView.setBackgroundColor(AppConstants.colorIosBlue);
            } else {
                setItemVisibility(holder, false, false);
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
            holder.locationText.setTypeface(FontProvider.getDefaultFont(activity));
            holder.locationText.setText(FontProvider.getAccentMarker(CityStore.isLocationFlagged(city)));
            String city_name = city.getName();
            String city_state = city.getState();
            String city_country_loc = city.getCountryLoc();
            String city_country = city.getCountry();
            String flag_key = city_country;
            // Under a Russian locale the second line shows the region from getRegionNameRuAlt,
            // falling back to the localized country, and the flag key becomes the getRegionNameRu
            // result when it is not null.
            if (DeviceUtils.isRussianLocale()) {
                String region_name = DeviceUtils.getRegionNameRuAlt(city_state, city_name, activity);
                if (region_name == null) {
                    region_name = city_country_loc;
                }
                city_country_loc = region_name;
                String city_state2 = DeviceUtils.getRegionNameRu(city_name, city_state, activity);
                if (city_state2 != null) {
                    flag_key = city_state2;
                }
            }
            holder.cityText.setText(city_name);
            holder.countryText.setText(city_country_loc);

            String current_weather = WeatherFormatter2.WeatherDisplay.temperatureFormatted(activity, city, true);
            // An empty temperature hides the text; otherwise a degree sign is appended and the
            // colour comes from getTemperatureLevel.
            if (DeviceUtils.isEmptyValue(current_weather)) {
                holder.temperatureText.setVisibility(View.GONE);
            } else {
                int temperature_color = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(current_weather, activity);
                holder.temperatureText.setText(current_weather + "\u00B0");
                holder.temperatureText.setVisibility(View.VISIBLE);
                holder.temperatureText.setTextColor(temperature_color);
            }
            // Icon and flag loads catch OutOfMemoryError as well, so a failed image leaves the row
            // bound with the image the holder already had.
            try {
                String resource = WeatherFormatter2.WeatherDisplay.iconNameForNow(city, activity);
                int resID = DeviceUtils.getIconResId(resource, false, activity);
                holder.weatherImage.setImageResource(resID);
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
            try {
                Drawable flag_drawable = DeviceUtils.loadFlagDrawable(flag_key, true, activity);
                holder.flagImage.setImageDrawable(flag_drawable);
                // The icons are set again on every bind; the null checks cover layouts in which
                // they were not found.
                if (holder.garbageIcon != null) {
                    holder.garbageIcon.setImageResource(ResourceLookup.getDrawableId("list_icon_garbage"));
                }
                if (holder.editIcon != null) {
                    holder.editIcon.setImageResource(ResourceLookup.getDrawableId("list_icon_edit"));
                }
                if (holder.moveIcon != null) {
                    holder.moveIcon.setImageResource(ResourceLookup.getDrawableId("list_icon_move"));
                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        }

    }

    @Override
    public long getUniqueItemId(int position) {
        // Backs the stable ids enabled in the constructor.
        return mItemList.get(position).first;
    }

    /**
     * Ignored while either the button bar or the list is animating. Otherwise it takes the lock,
     * shifts selectedCity into previousCity, stores the tapped id and repaints, so tapping the
     * selected row again deselects it.
     */
    public void onRowClick(View view) {
        if (BarButtonsCitys.animating || animating) {
            return;
        }
        animating = true;
        Pair currentItem = (Pair) view.getTag();
        previousCity = new String(selectedCity);
        selectedCity = new String((String) currentItem.second);
        updateSelection();
    }

    /**
     * Caches the row's views and scales them once per holder. The delete and edit icons call the
     * static deleteCity and renameCity, which act on selectedCity rather than on the row whose
     * icon was tapped.
     */
    class CityViewHolder extends DragItemAdapter.ViewHolder {
        RelativeLayout fullItemLayout;
        LinearLayout placeholderLayout;
        RelativeLayout addLayout;
        TextView cityText;
        TextView countryText;
        TextView locationText;
        ImageView weatherImage;
        ImageView flagImage;
        ImageView garbageIcon;
        ImageView editIcon;
        ImageView moveIcon;
        TextView temperatureText;
        ProgressBar weatherProgress, temperatureProgress;

        CityViewHolder(View itemView) {
            super(itemView, dragHandleId, dragOnLongPress);
            // Called before the scaled density is read below.
            ScreenScaler.initScreenScale();
            RootActivity activity = WeatherApp.getCurrentActivity();
            Typeface regularFont = FontProvider.getRegularFont(activity);
            Typeface lightFont = FontProvider.getLightFont(activity);
            float scale = ScreenScaler.getScaledDensity(activity);
            try {
                garbageIcon = (ImageView) itemView.findViewById(ResourceLookup.getIdId("imageGarbage"));
                if (garbageIcon != null) {
                    // The adapter's listener fields are initialized when the adapter is
                    // constructed, before any holder exists.
                    garbageIcon.setOnClickListener(garbageClickListener);
                    ScreenScaler.scaleImageRelative(garbageIcon, scale);
                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
            try {
                editIcon = (ImageView) itemView.findViewById(ResourceLookup.getIdId("imageEdit"));
                if (editIcon != null) {
                    editIcon.setOnClickListener(editClickListener);
                    ScreenScaler.scaleImageRelative(editIcon, scale);
                }
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
            try {
                moveIcon = (ImageView) itemView.findViewById(ResourceLookup.getIdId("imageMove"));
                ScreenScaler.scaleImageRelative(moveIcon, scale);
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
            // Not wrapped in a try, so the layout must contain "xzneed"; calling setVisibility on
            // null would throw.
            placeholderLayout = (LinearLayout) itemView.findViewById(ResourceLookup.getIdId("xzneed"));
            placeholderLayout.setVisibility(View.INVISIBLE);
            fullItemLayout = (RelativeLayout) itemView.findViewById(ResourceLookup.getIdId("search_list_item_full"));
            ScreenScaler.scaleRelativeLayout(fullItemLayout, scale);
            addLayout = (RelativeLayout) itemView.findViewById(ResourceLookup.getIdId("rlWeatherAdd"));
            ScreenScaler.scaleRelativeLayout(addLayout, scale);
            weatherImage = (ImageView) itemView.findViewById(ResourceLookup.getIdId("all_table_weather_image"));
            ScreenScaler.scaleImageRelative(weatherImage, scale);
            weatherProgress = (ProgressBar) itemView.findViewById(ResourceLookup.getIdId("all_table_weather_progress_bar"));
            temperatureText = (TextView) itemView.findViewById(ResourceLookup.getIdId("all_table_temperature"));
            temperatureProgress = (ProgressBar) itemView.findViewById(ResourceLookup.getIdId("all_table_temperature_progress_bar"));
            locationText = (TextView) itemView.findViewById(ResourceLookup.getIdId("all_table_city_loc"));
            cityText = (TextView) itemView.findViewById(ResourceLookup.getIdId("all_table_city"));
            countryText = (TextView) itemView.findViewById(ResourceLookup.getIdId("all_table_country"));
            temperatureText = (TextView) itemView.findViewById(ResourceLookup.getIdId("all_table_temperature"));
            try {
                weatherImage = (ImageView) itemView.findViewById(ResourceLookup.getIdId("all_table_weather_image"));
                ScreenScaler.scaleImageRelative(weatherImage, scale);
            } catch (Exception ignored) {
            }
            try {
                flagImage = (ImageView) itemView.findViewById(ResourceLookup.getIdId("all_table_flag_image"));
                ScreenScaler.scaleImageRelative(flagImage, scale);
            } catch (Exception e) {
                Log2.log("test ViewHolder e:" + e.getMessage());
            }
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(ResourceLookup.getIdId("rlWeatherText"));
            ScreenScaler.scaleRelativeLayout(layout, scale);
            ScreenScaler.applyFontScale(cityText, regularFont, scale);
            ScreenScaler.scaleTextView(cityText, scale);
            ScreenScaler.applyFontScale(locationText, regularFont, scale);
            ScreenScaler.scaleTextView(locationText, scale);
            ScreenScaler.applyFontScale(countryText, lightFont, scale);
            ScreenScaler.scaleTextView(countryText, scale);
            layout = (RelativeLayout) itemView.findViewById(ResourceLookup.getIdId("rlWeatherImage"));
            ScreenScaler.scaleRelativeLayout(layout, scale);
            layout = (RelativeLayout) itemView.findViewById(ResourceLookup.getIdId("rlWeatherTemp"));
            ScreenScaler.scaleRelativeLayout(layout, scale);
            ScreenScaler.applyFontScale(temperatureText, lightFont, scale);
            ScreenScaler.scaleTextView(temperatureText, scale);
        }

        @Override
        public void onItemClicked(final View view) {
            RootActivity activity = WeatherApp.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Pair currentItem = (Pair) view.getTag();
                    if (selectedCity.equalsIgnoreCase((String) currentItem.second)) {
                        onRowClick(view);
                    } else {
                        AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), indexOfCity((String) currentItem.second) + 1);
                        BarButtons.pressHome();
                    }
                }
            });
        }

        @Override
        public boolean onItemLongClicked(View view) {
            onRowClick(view);
            return true;
        }
    }

    /**
     * Ignores the tapped view and deletes whatever selectedCity names.
     */
    View.OnClickListener garbageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteCity();
        }
    };
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            renameCity();
        }
    };
}
