/*
 * An abstract widget-setup screen. It reads the widget id, the city index and the background alpha
 * from the launch intent, then builds a settings view over the wallpaper. There the user picks one
 * of the saved cities and a transparency. On apply it hands the chosen city to the subclass's
 * pushWidgetUpdate and returns RESULT_OK. All state lives in static fields shared by the static
 * helpers and anonymous listeners, and activeActivity stands for the current instance, so
 * initViews works only after onCreate has set it. animState gates every tap: toggleList chains
 * animateInfoUp, animateImage and animateInfo to swap the info panel for the city list and back,
 * and the other actions ignore taps while states 3 or 4 run.
 */
package app.Widget.config;

import ada.Info.InfoLib;

import ada.Addons.FontProvider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ResourceLookup;
import app.RootActivity;
import app.RunActivity;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.CityData;
import app.weather.CityStore;

import java.util.ArrayList;

public abstract class ConfigActivity extends Activity {
    /**
     * Background alpha in 0–255, shown on the preview and passed to pushWidgetUpdate. For example,
     * the default 128 becomes a view alpha of 128/255 ≈ 0.50.
     */
    public static int alpha=128;
    /**
     * An index into the list from CityStore.loadCities, not into the displayed rows.
     * refreshCityList resets it to 0 when it is out of range, and a row click sets it.
     */
    public static int widgetIndex = 0;
    /**
     * Points at the running instance so that static helpers and listeners can find views. It is
     * reassigned on every onCreate.
     */
    public static Activity activeActivity=null;

    public abstract void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager,int appWidgetId,String cityId, int alpha,CityData city);

    public abstract void loadPreview();

    public abstract void applyFon(ImageView imageViewFno);

    public abstract void loadInfoImage(ImageView infoImage, int index);

    public abstract Bitmap captureBackground();

    // 0: no city, 1: info shown, 2: city list shown, 3/4: animating
    static int animState=0;
    static int appWidgetId = 0;
    /**
     * Carries the widget id back to the host. It is set as the CANCELED result up front and as the
     * OK result only by updateWidget.
     */
    static Intent resultIntent;
    /**
     * Full heights of the three animated panels. toggleList measures them on the switch from state
     * 1 to state 2, and the reverse animations grow the panels back to these values.
     */
    static int infoUpHeight =0;
    static int imageHeight=0;
    static int infoHeight=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeActivity=this;
        // Statics outlive the activity, so the value left by an earlier launch is reset before the
        // intent extra may override it.
        alpha=128;
        Bundle extras = getIntent().getExtras();

        if (extras != null) { appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
            widgetIndex = extras.getInt("EXTRA_APPWIDGET_INDEX",0);
            alpha = extras.getInt("EXTRA_APPWIDGET_TR",128);
        }

        // finish() only schedules the close, so the setup below still runs for an invalid id.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        resultIntent = new Intent(); resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Cancel is recorded first, so any exit other than a successful apply tells the host that
        // configuration did not finish.
        setResult(RESULT_CANCELED, resultIntent);setContentView(ResourceLookup.getLayoutId(this,"app_widget_config"));

        // From Lollipop on, the window draws its own bar backgrounds: a transparent status bar
        // lets the wallpaper show through, and the navigation bar is black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow(); window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.BLACK);
        }

        InfoLib.startWidget(this);
    }

    /**
     * Inflates the settings root into the container and lays the wallpaper behind it. It then
     * wires the alpha seek bar, the buttons and the city row, and fills the city list, the preview
     * and the info image. Views come from activeActivity, not from the argument.
     */
    public static void initViews(Context context) {
        Activity activity= activeActivity;
        RunActivity.prepareRun(activeActivity);
        RelativeLayout  container =(RelativeLayout )activity.findViewById(ResourceLookup.getIdId(activity,"container"));
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout layout = (RelativeLayout)(inflater.inflate(ResourceLookup.getLayoutId(activity,"app_widget_config_root"), container,false));
        container.addView(layout);

        // Reading the wallpaper can fail or run out of memory. Both are swallowed, and the root
        // keeps its layout background.
        try{
            Drawable bitmapDrawable = WallpaperManager.getInstance(activity).getDrawable();
            RelativeLayout relativeLayout =(RelativeLayout)activity.findViewById(ResourceLookup.getIdId(activity,"widget_settings_root"));
            relativeLayout.setBackground(bitmapDrawable);
        }
        catch (Exception e){}catch (OutOfMemoryError e){}

        final ConfigActivity obj=(ConfigActivity)activity;

        ImageView imageViewFno=(ImageView)activity.findViewById(ResourceLookup.getIdId(activity, "wdg_image_fon"));
        obj.applyFon(imageViewFno);
        // The preview background opens at the current alpha. For example, 200 gives 200/255 ≈
        // 0.78.
        imageViewFno.setAlpha(alpha/255f);


        SeekBar seekBar= (SeekBar)activity.findViewById(ResourceLookup.getIdId(activity, "wdg_fon_seek"));
        seekBar.setProgress(alpha);

        seekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(Color.parseColor("#2C5583")
                        , PorterDuff.Mode.MULTIPLY));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The static alpha is updated on every move, so a later apply passes the last
                // position to pushWidgetUpdate.
                alpha=i;
                ImageView imageViewFno=(ImageView)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity, "wdg_image_fon"));
                imageViewFno.setAlpha(alpha/255f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        WeatherApp.createAdView(activeActivity,ResourceLookup.getIdId(activeActivity,"wdg_app"),null,false);
        ImageView signature=(ImageView)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_header"));
        // Each of these views is optional in the layout, so a listener is attached only when the
        // lookup finds one.
        if(signature!=null)
            signature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMain(activeActivity);
                }
            });

        ImageView imageViewApp=(ImageView)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_button_app"));
        if(imageViewApp!=null)
            imageViewApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMain(activeActivity);
                }
            });

        Button button=(Button)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity, "wdg_select_city"));
        if(button!=null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMain(activeActivity);
                }
            });

        ImageView imageViewAlarms=(ImageView)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_button_alarms"));
        if(imageViewAlarms!=null)
            imageViewAlarms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlarms(activeActivity);
                }
            });

        // Apply only has an effect when animState is 1, that is, when a city is shown and no
        // animation is running.
        Button apply=(Button)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity, "wdg_button_apply"));
        if(apply!=null)
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ConfigActivity)activeActivity).updateWidget();
                }
            });

        // This must run before the preview and info image load, because it can reset widgetIndex
        // to 0 and it sets animState.
        obj.refreshCityList();

        obj.loadPreview();

        // Tapping the current-city row switches between the info panel and the city list, through
        // toggleList.
        RelativeLayout citySelect=(RelativeLayout)activeActivity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_city_root"));
        if(citySelect!=null)
            citySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleList(activeActivity);
                }
            });

        ImageView infoImage=(ImageView)activity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_image_info"));
        obj.loadInfoImage(infoImage,widgetIndex);
    }


    /**
     * Animates widget_listroot (the city list) over 200 ms: open=true shrinks it from infoHeight
     * to 0, and false grows it from 0 to infoHeight. At the end, a shrink goes on to
     * animateImage(false), which starts the return to the info panel. A grow finishes the switch
     * to the list and sets animState to 2.
     */
    static void animateInfo(final boolean open){
        ValueAnimator vaListHeight = ValueAnimator.ofInt(infoHeight,0);
        if (!open) {
            vaListHeight = ValueAnimator.ofInt(0, infoHeight);
        }
        vaListHeight.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            final ValueAnimator animation) {
                        // Each frame resolves the view again through activeActivity. If the view
                        // or the activity is gone, the exception is dropped and that frame is
                        // skipped.
                        try {
                            RelativeLayout citiesListRoot = (RelativeLayout) activeActivity.findViewById(ResourceLookup.getIdId(activeActivity, "widget_listroot"));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) citiesListRoot.getLayoutParams();
                            layoutParams.height = (Integer) animation.getAnimatedValue();
                            citiesListRoot.requestLayout();
                        }catch (Exception e){}
                    }
                });
        vaListHeight.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        if (open) {
                            animateImage(!open);
                        }else{
                            animState=2;
                        }
                    }
                });
        vaListHeight.setDuration(200);
        vaListHeight.start();
    }

    /**
     * Animates wdg_info_up over 100 ms: open=true collapses it from infoUpHeight to 0 and chains
     * animateImage(true), and false restores it and ends with animState 1. It is the first step on
     * the way to the list and the last step on the way back.
     */
    static void animateInfoUp(final boolean open){
        ValueAnimator vaListHeight = ValueAnimator.ofInt(infoUpHeight,0);
        if (!open) {
            vaListHeight = ValueAnimator.ofInt(0, infoUpHeight);
        }
        vaListHeight.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            final ValueAnimator animation) {
                        try {
                            RelativeLayout infoUp = (RelativeLayout) activeActivity.findViewById(ResourceLookup.getIdId(activeActivity, "wdg_info_up"));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoUp.getLayoutParams();
                            layoutParams.height = (Integer) animation.getAnimatedValue();
                            infoUp.requestLayout();
                        }catch (Exception e){}
                    }
                });
        vaListHeight.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        if (open) {
                            animateImage(open);
                        }else{
                            animState=1;
                        }
                    }
                });
        vaListHeight.setDuration(100);
        vaListHeight.start();
    }

    /**
     * Animates the wdg_image panel between imageHeight and 0 over 100 ms. After collapsing it
     * chains animateInfo(false) to reveal the list. After expanding it chains animateInfoUp(false)
     * to finish the return. Info to list runs: infoUp shrink, then image shrink, then list grow,
     * ending at state 2. List to info runs: list shrink, then image grow, then infoUp grow, ending
     * at state 1.
     */
    static void animateImage(final boolean open){
        ValueAnimator vaListHeight = ValueAnimator.ofInt(imageHeight,0);
        if (!open) {
            vaListHeight = ValueAnimator.ofInt(0, imageHeight);
        }
        vaListHeight.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(
                            final ValueAnimator animation) {
                        try {
                            RelativeLayout infoImage = (RelativeLayout) activeActivity.findViewById(ResourceLookup.getIdId(activeActivity, "wdg_image"));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoImage.getLayoutParams();
                            layoutParams.height = (Integer) animation.getAnimatedValue();
                            infoImage.requestLayout();
                        }catch (Exception e){}
                    }
                });
        vaListHeight.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        if (open) {
                            animateInfo(!open);
                        }else{
                            animateInfoUp(open);
                        }
                    }
                });
        vaListHeight.setDuration(100);
        vaListHeight.start();
    }

    /**
     * Starts the swap between the info panel (state 1) and the city list (state 2). In state 0,
     * when no city is available, it does nothing, and taps during states 3 or 4 are ignored.
     */
    static void toggleList(Activity activity){
        try {
            if(animState==3 || animState==4)
                return;

            if (animState==1) {
                animState=3;

                // The current heights are captured before the panels are collapsed to 0, so the
                // reverse run can restore them. They are measured only here, on the way from state
                // 1 to state 2.
                RelativeLayout infoUp = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_info_up"));
                infoUpHeight=infoUp.getHeight();

                RelativeLayout imageView = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_image"));
                imageHeight=imageView.getHeight();

                RelativeLayout listroot = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_info"));
                infoHeight=listroot.getHeight();

                ListView listView= (ListView)activity.findViewById(ResourceLookup.getIdId(activeActivity,"widget_listview"));
                RelativeLayout.LayoutParams listParams=(RelativeLayout.LayoutParams)listView.getLayoutParams();
                // The list is given the info panel's height, so that when widget_listroot grows to
                // infoHeight the list fills the same space the panel had.
                listParams.height=infoHeight;

                animateInfoUp(true);
            }else if (animState==2) {
                animState=4;
                animateInfo(true);
            }
        }catch (Exception e){}
    }

    static void openAlarms(Activity activity){
        try {
            if(animState==3 || animState==4)
                return;
            // Launching another activity pauses this one, and onPause then closes it with the
            // result left as canceled. An exception from the launch, such as no app handling the
            // alarms action, is dropped.
            activity.startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        }catch (Exception e){}
    }

    static void openMain(Activity activity){
        try {
            if(animState==3 || animState==4)
                return;
            Intent launchIntent=new Intent(activity,RootActivity.class);
            // A new task is needed to open the main app from the widget setup task. This screen
            // then finishes without setting RESULT_OK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(launchIntent);
            activity.finish();
        }catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any loss of focus ends configuration. Unless updateWidget already set RESULT_OK, the
        // host sees the CANCELED result set in onCreate.
        finish();
    }

    /**
     * Applies the selected city to the widget. It acts only in state 1, because states 0, 2, 3 and
     * 4 return at once.
     */
    void updateWidget(){
        try {
            if (animState == 3 || animState == 4)
                return;

            if (animState != 1)
                return;

            String cityId = null;
            CityData city = null;

            ArrayList<CityStore.CityEntry> ct = CityStore.loadCities(this);

            // With no saved cities the screen closes and the widget stays unconfigured.
            if (ct == null || ct.size() == 0) {
                finish();
                return;
            }

            // The entry is taken by position in the full stored list. An index outside it throws,
            // and the catch below swallows that, leaving the screen open.
            CityStore.CityEntry cityEntry = ct.get(widgetIndex);
            if (cityEntry == null) {
                finish();
                return;
            }

            cityId = cityEntry.getCityId();
            // Device-location entries are stored and looked up under the fixed id "location"
            // rather than their own id.
            if (cityEntry.isLocation())
                cityId = "location";

            city = CityStore.getCity(cityId, this);

            if (city == null) {
                finish();
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // The subclass builds and pushes the widget views for this id, using the stored city
            // data and the current alpha.
            pushWidgetUpdate(this, appWidgetManager, appWidgetId, cityId, alpha, city);

            // OK is set before finish so that the host keeps the newly placed widget.
            setResult(RESULT_OK, resultIntent);

            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the current-city display and the picker list from CityStore and sets animState.
     * Missing data leaves animState at 0, which disables toggling and apply.
     */
    void refreshCityList(){
        try {
            RelativeLayout wdg_fon = (RelativeLayout) findViewById(ResourceLookup.getIdId(this, "wdg_up"));
            RelativeLayout wdg_city = (RelativeLayout) findViewById(ResourceLookup.getIdId(this, "wdg_city"));
            RelativeLayout wdg_info = (RelativeLayout) findViewById(ResourceLookup.getIdId(this, "wdg_info"));

            ArrayList<CityStore.CityEntry> ct=CityStore.loadCities(activeActivity);

            // When nothing can be shown, the info and city panels are hidden and the select-city
            // button is left visible, and its tap opens the main app.
            if(ct==null || ct.size()==0 ){
                animState=0;
                wdg_info.setVisibility(View.GONE);
                wdg_city.setVisibility(View.GONE);
                return;
            }

            // Clamps a stale index. For example, widgetIndex 3 with 2 stored cities falls back to
            // entry 0.
            if(widgetIndex>=ct.size())
                widgetIndex=0;

            CityStore.CityEntry cityEntry=ct.get(widgetIndex);

            String cityId=cityEntry.getCityId();
            if(cityEntry.isLocation())
                cityId="location";

            CityData city=CityStore.getCity(cityId,activeActivity);

            if(city==null){
                animState=0;
                wdg_info.setVisibility(View.GONE);
                wdg_city.setVisibility(View.GONE);
                return;
            }

            animState=1;
            Button button=(Button) findViewById(ResourceLookup.getIdId(this, "wdg_select_city"));
            button.setVisibility(View.GONE);

            showCity(cityEntry,activeActivity);

            TextView mFont =(TextView)findViewById(ResourceLookup.getIdId(this,"wdg_fon_title"));
            // A colon is appended to the existing title text, and every call adds one more.
            mFont.setText(mFont.getText().toString()+":");

            ArrayList<CityItem> cpc=new ArrayList<>();
            ListView listView= (ListView)activeActivity.findViewById(ResourceLookup.getIdId(this,"widget_listview"));
            // The old adapter is detached before the rows are rebuilt.
            listView.setAdapter(null);

            // Entries whose city data cannot be loaded are skipped, so list positions can differ
            // from positions in CityStore.loadCities; rowIndex maps each row to the latter.
            final ArrayList<Integer> rowIndex = new ArrayList<>();
            for(CityStore.CityEntry cityTemp : ct) {
                cityId = cityTemp.getCityId();
                if (cityTemp.isLocation())
                    cityId = "location";
                city = CityStore.getCity(cityId, activeActivity);
                if(city==null) continue;
                // For example, if entry 1 of 3 stored entries has no data, rowIndex becomes [0,
                // 2], so the second row maps back to entry 2.
                rowIndex.add(ct.indexOf(cityTemp));

                CityItem cityItem=new CityItem();
                cityItem.setName(city.getName());
                cityItem.setCountry(city.getCountryLoc());
                cityItem.setId(city.getCityId());
                // The country value doubles as the flag key that CityListAdapter passes to
                // DeviceUtils.getFlagDrawable.
                cityItem.setIcon(city.getCountry());
                cityItem.setLocation(cityTemp.isLocation());

                cpc.add(cityItem);
            }

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> column, View itemClicked, int position, long id) {
                    try {
                        // The clicked row is turned into its index in the full city list.
                        position = rowIndex.get(position);
                        // The stored list is reloaded here rather than captured from the
                        // surrounding call.
                        CityStore.CityEntry cityEntry = CityStore.loadCities(activeActivity).get(position);

                        String cityId = cityEntry.getCityId();
                        if (cityEntry.isLocation())
                            cityId = "location";
                        CityData city = CityStore.getCity(cityId, activeActivity);
                        showCity(cityEntry, activeActivity);

                        // Apply will now use this entry, by its index in the full stored list.
                        widgetIndex = position;

                        showInfoImage(activeActivity);

                        ImageView imageViewFno = (ImageView) findViewById(ResourceLookup.getIdId(activeActivity, "wdg_image_fon"));
                        // The preview background is reapplied for the newly picked city.
                        applyFon(imageViewFno);
                        // This collapses the list and walks back to the info panel, ending at
                        // state 1. animState is not set to 4 here, so it reads 2 until the chain
                        // finishes.
                        animateInfo(true);
                    } catch (Exception e) {
                    } catch (Throwable th) {
                    }
                }
            });

            final CityListAdapter cpcAdapter = new CityListAdapter(this, cpc);
            listView.setAdapter(cpcAdapter);
        }catch (Exception e){}
    }

    /**
     * Fills the info image with the bitmap from the subclass's captureBackground.
     */
    static void showInfoImage(Activity activity){
        ImageView infoImage=(ImageView)activity.findViewById(ResourceLookup.getIdId(activeActivity,"wdg_image_info"));
        ConfigActivity obj=(ConfigActivity)activity;
        Bitmap infoBitmap=obj.captureBackground();
        infoImage.setImageBitmap(infoBitmap);
    }

    static void showCity(CityStore.CityEntry cityEntry,Activity activity) {

        try {
            Activity act=activeActivity;

            ImageView icon = (ImageView) activity.findViewById(ResourceLookup.getIdId(act, "wdg_city_icon"));
            // All four fields are blanked first, so an entry without city data leaves them empty
            // instead of showing the previous city.
            icon.setImageDrawable(null);
            TextView name = (TextView) activity.findViewById(ResourceLookup.getIdId(act, "wdg_city_name"));
            name.setText("");
            TextView nameLoc = (TextView) activity.findViewById(ResourceLookup.getIdId(act, "wdg_city_name_loc"));
            nameLoc.setText("");
            TextView region = (TextView) activity.findViewById(ResourceLookup.getIdId(act, "wdg_city_region"));
            region.setText("");

            CityData city = null;

            String cityId = cityEntry.getCityId();
            if (cityEntry.isLocation())
                cityId = "location";

            city = CityStore.getCity(cityId, activity);

            if (city != null) {
                name.setText(city.getName());
                name.setTypeface(FontProvider.getMediumFont(act));
                ScreenScaler.applyPadding(name);
                region.setText(city.getCountryLoc());
                region.setTypeface(FontProvider.getRegularFont(act));
                ScreenScaler.applyPadding(region);
                icon.setImageDrawable(DeviceUtils.loadFlagDrawable(city.getCountry(), false, activity));

                // The location marker is shown only for the device-location entry. For other
                // entries it stays blank from the reset above.
                if (cityEntry.isLocation()) {
                    nameLoc.setTypeface(FontProvider.getDefaultFont(activity));
                    nameLoc.setText(FontProvider.getAccentMarker(true));
                }
            }
        }catch (Exception e){}
    }
}
