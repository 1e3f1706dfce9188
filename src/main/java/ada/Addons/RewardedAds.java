/*
 * Lets the user add a searched city in exchange for watching a rewarded video. offerRewardedAd
 * initializes and loads the shared RewardedVideoAd on demand. Once the ad is loaded, at least two
 * cities are saved and checkRunCountExpired passes, it shows a confirmation dialog. Accepting
 * stores the chosen search-result index and plays the video. onRewarded adds that city through
 * applyPendingCity, and closing the video loads the next one and refreshes the cities screen.
 */
package ada.Addons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;

import app.RootActivity;
import app.ResourceLookup;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.globe.MapViewHost;
import app.weather.CityData;
import app.weather.CityStore;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAds {
    /**
     * SDK instance set by initRewarded; null until then.
     */
    static RewardedVideoAd rewardedAd = null;

    /**
     * Needs rewardedAd to be set by initRewarded first.
     */
    public static void loadRewarded() {
        RewardedVideoAd adVideo = rewardedAd;
        adVideo.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    public static void initRewarded(RootActivity activity) {
        try {
            AdManager.initMobileAds(activity);
            // The instance is fetched for the current activity, not the activity argument.
            RewardedVideoAd rewarded = MobileAds.getRewardedVideoAdInstance(WeatherApp.getCurrentActivity());
            rewardedAd = rewarded;

            rewarded.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    RootActivity activity = WeatherApp.getCurrentActivity();
                    // Resumes the map only when there is no activity or another ad activity is on
                    // top; otherwise the loaded video waits for showRewarded.
                    if (activity == null || AdManager.isAdActivityShowing(activity)) {
                        try {
                            MapViewHost.resume();
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Preloads the next video so the next offer can show at once, then refreshes
                    // the info bar, the map and the city list.
                    loadRewarded();

                    BarInfo.refreshImage();

                    try {
                        MapViewHost.resume();
                    } catch (Exception e) {
                    }

                    refreshCities();
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    // The city is added only when a reward is granted, not when the video merely
                    // closes.
                    applyPendingCity();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }
            });
            loadRewarded();
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    public static void showRewarded() {
        try {
            rewardedAd.show();
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    // Index into ScreenCities.searchResults of the city to add once the reward is earned.
    static int pendingCityIndex = -1;
    /**
     * Consumes the pending index once. With -1 nothing happens. Otherwise the search result is
     * passed to CityStore.addCity, and a positive result closes the search, reloads the list and
     * animates to it. The index goes back to -1 whatever the outcome, so a second reward cannot
     * add the city again.
     */
    public static void applyPendingCity() {
        int cityIndex = pendingCityIndex;
        if(cityIndex != -1)
        {
            CityData data = ScreenCities.searchResults.get(cityIndex);
            if(data != null) {
                if (CityStore.addCity(data, false, WeatherApp.getCurrentActivity()) > 0) {
                    ScreenCities.focusSearch(false);
                    ScreenCities.reloadLocations();
                    ScreenCities.animateToCities();
                }
            }
            pendingCityIndex = -1;
        }
    }

    public static void refreshCities() {
        ScreenCities.animateToCities();
    }

    /**
     * Returns true only when the dialog was shown. With no instance it starts initialization, and
     * with an unloaded ad it starts a load; both cases return false so the caller must fall back.
     * With one saved city the dialog is skipped and false is returned.
     */
    public static boolean offerRewardedAd(final int cityIndex) {
        if(rewardedAd == null) {
            initRewarded(WeatherApp.getCurrentActivity());
            return false;
        }

        if( !rewardedAd.isLoaded()) {
            try {
                loadRewarded();
            } catch (Exception e) {
            }
            return false;
        }

        RootActivity activity = WeatherApp.getCurrentActivity();
        Resources res = activity.getResources();
        if(CityStore.loadCities(activity).size() < 2 || !(WeatherApp.checkRunCountExpired(activity))) {

        } else {
            {
                int fr;
                // Uses the Holo light dialog theme below API 23 and the Material light alert theme
                // from 23 on.
                if(Build.VERSION.SDK_INT < 23) {
                    fr = AlertDialog.THEME_HOLO_LIGHT;
                } else {
                    fr = android.R.style.Theme_Material_Light_Dialog_Alert;
                }
                new AlertDialog.Builder(WeatherApp.getCurrentActivity(), fr)
                        .setMessage(res.getString(ResourceLookup.getStringId("ad_text")))
                        .setPositiveButton(res.getString(ResourceLookup.getStringId("ad_true")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            try {
                                // The index is stored before the show so onRewarded can find it.
                                RewardedAds.pendingCityIndex = cityIndex;
                                        showRewarded();
                            } catch (OutOfMemoryError e) {

                            }
                        }
                    }).setNegativeButton(res.getString(ResourceLookup.getStringId("ad_false")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                dialog.dismiss();
                            } catch (Exception | OutOfMemoryError e) {
                            }
                        }
                    }).setCancelable(false).create().show();
                    // Returns as soon as the dialog is shown, before the user answers.
                    return true;
                }
        }
        return false;
    }

    /**
     * Passes the activity lifecycle to the rewarded SDK; exceptions, including those before
     * initRewarded has run, are dropped.
     */
    public static void resumeRewarded(Context context) {
        try {
            rewardedAd.resume(context);
        } catch (Exception e) {

        }
    }

    public static void pauseRewarded(Context context) {
        try {
            rewardedAd.pause(context);
        } catch (Exception e) {

        }
    }

    public static void destroyRewarded(Context context) {
        try {
            rewardedAd.destroy(context);
        } catch (Exception e) {

        }
    }

}
