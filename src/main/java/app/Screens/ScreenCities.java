/*
 * Android screen that shows the saved cities in a drag-reorderable list and, inside the same view,
 * switches to a city search mode with a result list, a search bar and a map. Static methods reach
 * the live instance through get(), which searches the current activity's view tree, so callers
 * anywhere act on whatever instance is on screen and do nothing when none is found. Two shared
 * ValueAnimators cross-fade the groups: the hide animator fades one group out, its end listener
 * swaps visibility and starts the show animator, and the animating flag blocks another switch
 * until that chain finishes. The searchMode flag decides what setInfo rebuilds: the search adapter
 * from searchResults, or the city adapter from CityStore. Searches start from typed text of three
 * or more characters, from a speech result (request code 100), or from the device location in
 * searchNearby.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.AddonsHelper;
import ada.Addons.AdManager;
import ada.Addons.FontProvider;
import ada.Addons.PermissionHelper;
import ada.Addons.PlayServices;
import app.log.Log2;

import app.Lists.Citys.CityListAdapter;
import app.Lists.items.CityItem;
import app.Lists.items.SearchListAdapter;
import app.NavTypes;
import app.RootActivity;
import app.RunActivity;
import app.ResourceLookup;
import app.ScreenState;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.WeatherApp;
import app.util.AnimationChain;
import app.util.Clock;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.LocationChecker;

import com.woxthebox.draglistview.DragItemRecyclerView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Locale;

public class ScreenCities extends BaseScreen
{
	/**
	 * True while the search group is the active one; animateToSearch sets it and animateToCities
	 * clears it as each transition starts, setup resets it, and setInfo reads it to pick which
	 * list to rebuild.
	 */
	public static boolean searchMode = false;
	/**
	 * Set when a transition starts and cleared when its show animation ends, or on the early
	 * returns in the nearby checks; volatile so a write made on one thread is seen by the others.
	 */
	static volatile boolean animating = false;
	/**
	 * Shared by every transition and every instance: hide runs 1 to 0 and show runs 0 to 1.
	 * Because they are reused, each transition cancels them and strips all old listeners before
	 * adding its own.
	 */
	static ValueAnimator hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
	static ValueAnimator showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
	/**
	 * Shared result list: cleared before each new search, replaced with a clone in searchNearby,
	 * and read by buildCityItems to make both the list rows and the map markers.
	 */
	public static ArrayList<CityData> searchResults = new ArrayList<>();

	TextView updateTitle = null;
	TextView updateSubtitle = null;
	ImageView progressIcon = null;
	Animation rotateAnimation = null;
	BarButtonsCitys barButtons = null;
	RelativeLayout searchBar = null;
	RelativeLayout updateBar = null;

	ImageView searchIcon = null;
	ProgressBar searchSpinner = null;

	public EditText searchField = null;
	SearchMapController localSearch = null;
	SearchMapController2 remoteSearch = null;
	SearchListAdapter searchAdapter;
	/**
	 * Rows for the search list, rebuilt by buildCityItems; the SearchListAdapter is created over
	 * this same list instance.
	 */
	ArrayList<CityItem> cityItems = new ArrayList<>();

	private ListView searchList = null;

	/**
	 * Pairs of a sequential id (0, 1, 2, …) and a city id, with "location" standing for the
	 * device-location entry; the drag adapter in setInfo is built over this list.
	 */
	ArrayList<Pair<Long, String>> locationEntries = new ArrayList<>();
	public DragListView citiesList = null;
	public ImageButton rightButton = null;
	FrameLayout mapBackground = null;

	/**
	 * Starts the animator field of the instance that get() finds; does nothing when no instance or
	 * no animator exists.
	 */
	public static void playAnimation ()
	{
		ScreenCities scr = ScreenCities.get();
		if (scr != null)
		{
			if (scr.animator != null)
			{
				scr.animator.start();
			}
		}
	}

	/**
	 * Ends editing for an IME Done or Next action that has no key event, or for a key-down event
	 * that arrives with an unspecified action. The matching key-up returns true, so it is consumed
	 * without running the action a second time. Any other action returns false and default
	 * handling goes on.
	 */
	TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
		{
			if (event == null)
			{
				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT)
				{
					return false;
				}
			}
			else
			{
				if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED)
				{
					return false;
				}
				if (event.getAction() != KeyEvent.ACTION_DOWN)
				{
					return true;
				}
			}
			// Only the search field drops focus and hides the keyboard; for other views the event
			// is consumed and nothing else happens.
			if (v == searchField)
			{
				ScreenCities.focusSearch(false);
			}
			return true;
		}
	};

	/**
	 * Set while the field is not focusable: a tap clears old results, rebuilds the empty search
	 * list, then makes the field editable and opens the keyboard. Taps are ignored while the run
	 * or none screen is current.
	 */
	private OnClickListener searchClickListener = new OnClickListener()
	{
		public void onClick (View v)
		{
			if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_RUN && ScreenState.currentScreen != NavTypes.Screen.SCREEN_NONE)
			{
				ScreenCities.searchResults.clear();
				ScreenCities.refreshInfo();
				ScreenCities.focusSearch(true);
			}
		}
	};

	public ScreenCities (Context context)
	{
		super(context);
	}

	public ScreenCities (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScreenCities (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	/**
	 * Attached only while the field has focus (see setSearchFocus). Text shorter than three
	 * characters clears the results and the list; for example "Ro" clears, while "Rom" passes
	 * "Rom" to CitySearch.search. Exceptions are swallowed so typing cannot bring the screen down.
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged (Editable s)
		{
			try
			{
				if (s.length() < 3)
				{
					ScreenCities.searchResults.clear();
					ScreenCities.refreshInfo();
				}
				else
				{
					CitySearch.search(s.toString());
				}
			}
			catch (Exception e)
			{
			}
		}
	};

	/**
	 * The right bar button leaves search: it clears results, resets the search, and returnToCities
	 * animates back, but only when the search screen is current.
	 */
	private OnClickListener rightClickListener = new OnClickListener()
	{
		public void onClick (View v)
		{
			if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_RUN && ScreenState.currentScreen != NavTypes.Screen.SCREEN_NONE)
			{
				ScreenCities.searchResults.clear();
				ScreenCities.resetSearch();
				returnToCities();
			}
		}
	};

	/**
	 * Finds the instance by looking up fragment_all_bg in the current activity and then
	 * screen_cities inside it. Returns null when there is no activity, no container or no view,
	 * and also on any exception or OutOfMemoryError, so every caller must null-check.
	 */
	public static ScreenCities get ()
	{
		try
		{
			RootActivity act = WeatherApp.getCurrentActivity();
			if (act == null)
			{
				return null;
			}
			RelativeLayout allScreens = (RelativeLayout) act.findViewById(ResourceLookup.getIdId("fragment_all_bg"));
			if (allScreens == null)
			{
				return null;
			}
			ScreenCities scr = (ScreenCities) allScreens.findViewById(ResourceLookup.getIdId("screen_cities"));
			if (scr != null)
			{
				return scr;
			}
		}
		catch (Exception | java.lang.OutOfMemoryError e)
		{
		}
		return null;
	}

	/**
	 * Inflates the screen through transition only when no instance exists yet; the completion
	 * Runnable loads the city entries and reports the screen change. When an instance already
	 * exists, nothing happens.
	 */
	public static void showScreen (final NavTypes.SlideDirection slideOn, boolean forward)
	{
		if (get() == null)
		{
			transition(slideOn, ResourceLookup.getLayoutId("screen_cities"),
					ResourceLookup.getIdId("fragment_all_bg"), new Runnable()
			{
				@Override
				public void run ()
				{
					ScreenCities scr = get();
					if (scr != null)
					{
						scr.loadLocations();
						WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_CITIES);
					}
				}
			}, forward);
		}
	}

	/**
	 * Runs transition again on the existing instance with no container id; nothing happens when no
	 * instance is found.
	 */
	public static void updateScreen (final NavTypes.SlideDirection slideOn, boolean forward)
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			transition(slideOn, ResourceLookup.getLayoutId("screen_cities"),
					null, scr, forward);
		}
	}

	/**
	 * Reloads the entries before calling the four-argument transition overload on the existing
	 * instance.
	 */
	public static void reloadCities ()
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			scr.loadLocations();
			transition(0, 0, null, scr);
		}
	}

	public static void dismissScreen ()
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			transition(null, scr, false);
		}
	}

	/**
	 * Refreshes the entries in place and notifies the existing adapter, unlike setInfo(true),
	 * which builds a new adapter.
	 */
	public static void reloadLocations ()
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			scr.loadLocations();
			// The drag adapter holds this list and its renumbered stable ids.
			if (scr.citiesList.getAdapter() != null) scr.citiesList.getAdapter().notifyDataSetChanged();
		}
	}

	public static void resetSearch ()
	{
	}

	public static void searchFor (final String query)
	{
		handleSearch(query, null);
	}

	public static void handleSearch (String query, String lang)
	{
	}

	/**
	 * Synchronized check of whether the rotating icon disagrees with
	 * ScreenHome.updateTextProgress; the UI work is posted only on a mismatch. The condition is
	 * checked again inside the Runnable because the flag can change before it runs. Starting shows
	 * the active-update string and clears the subtitle; stopping calls setInfo(false) to restore
	 * the last-update text without rebuilding adapters.
	 */
	public static synchronized void updateProgressAnimation ()
	{
		final ScreenCities scr = ScreenCities.get();
		if (scr != null)
		{
			if (scr.progressIcon != null)
			{
				if ((ScreenHome.updateTextProgress && scr.progressIcon.getAnimation() == null)
						|| ((!ScreenHome.updateTextProgress && scr.progressIcon.getAnimation() != null)))
				{
					WeatherApp.getCurrentActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run ()
						{
							RootActivity act = WeatherApp.getCurrentActivity();
							if (ScreenHome.updateTextProgress && scr.progressIcon.getAnimation() == null)
							{
								scr.progressIcon.startAnimation(scr.rotateAnimation);
								if (act != null)
								{
									scr.updateTitle.setText("" + act.getResources().getString(ResourceLookup.getStringId("key_update_active")));
									scr.updateSubtitle.setText("");
								}

							}
							else if (!ScreenHome.updateTextProgress && scr.progressIcon.getAnimation() != null)
							{
								scr.progressIcon.clearAnimation();
								setInfo(false);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Full rebuild: always passes reset=true to setInfo.
	 */
	public static void refreshInfo ()
	{
		setInfo(true);
	}

	/**
	 * With reset, search mode rebuilds cityItems and sets a new SearchListAdapter, while cities
	 * mode reloads the entries and sets a new CityListAdapter with the imageMove drag handle and
	 * horizontal drag turned off. In cities mode the update-bar text is refreshed whether or not
	 * reset is set; in search mode a call with reset false changes nothing.
	 */
	public static void setInfo (boolean reset)
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			RootActivity act = WeatherApp.getCurrentActivity();
			if (searchMode)
			{
				if (reset)
				{
					scr.buildCityItems();
					if (act != null)
					{
						scr.searchAdapter = new SearchListAdapter(act, scr.cityItems);
						if (scr.searchList != null)
						{
							scr.searchList.setAdapter(scr.searchAdapter);
						}
					}
				}
			}
			else
			{
				if (reset)
				{
					scr.loadLocations();
					if (act != null)
					{
						CityListAdapter adapter = new CityListAdapter(
								scr.locationEntries,
								ResourceLookup.getLayoutId("view_search_list_item_all_city4"),
								ResourceLookup.getIdId("imageMove"), false
						);
						scr.citiesList.setAdapter(adapter, false);
						scr.citiesList.setCanDragHorizontally(false);
					}
				}

				String updateTime = Clock.lastUpdateText(WeatherApp.getCurrentActivity());
				// Clock.lastUpdateText yields the literal "No update time" when nothing has been
				// fetched; the comparison ignores case. In that case both texts are emptied and
				// the icon hidden; otherwise the title becomes the key_update_active2 string plus
				// ": " and the subtitle shows the time text.
				if (updateTime.equalsIgnoreCase("No update time"))
				{
					if (scr.updateTitle != null)
					{
						scr.updateTitle.setText("");
					}
					if (scr.updateSubtitle != null)
					{
						scr.updateSubtitle.setText("");
					}
					scr.progressIcon.setVisibility(INVISIBLE);
				}
				else
				{
					if (scr.updateTitle != null && act != null)
					{
						scr.updateTitle.setText((String) act.getResources().getString(ResourceLookup.getStringId("key_update_active2")) + ": ");
						scr.updateSubtitle.setText(updateTime);
						scr.progressIcon.setVisibility(VISIBLE);
					}
				}
			}

		}
	}

	/**
	 * Wires up all views after inflation. refreshInfo and updateProgressAnimation come last
	 * because they dereference citiesList, searchList, progressIcon and rotateAnimation, which are
	 * assigned above. setSpinner and refreshInfo find the screen through get(), so they reach this
	 * instance only once it can be found in the activity's view tree.
	 */
	@Override
	public void setup ()
	{
		searchMode = false;
		animating = false;

		searchIcon = (ImageView) findViewById(ResourceLookup.getIdId("cities_et_m"));
		searchSpinner = (ProgressBar) findViewById(ResourceLookup.getIdId("cities_et_s"));
		setSpinner(CitySearch.loading);

		final ImageView micButton = (ImageView) findViewById(ResourceLookup.getIdId("cities_mic"));
		// With speech recognition available, a mic tap opens the search screen and focuses the
		// field without the keyboard. After 300 ms it launches the recognizer with request code
		// 100, which handleActivityResult answers; a missing recognizer activity is ignored.
		// Without recognition the button is only made fully transparent.
		final boolean google = DeviceUtils.isSpeechRecognitionAvailable();
		if (micButton != null)
		{
			if (google)
			{
				micButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_RUN && ScreenState.currentScreen != NavTypes.Screen.SCREEN_NONE)
						{
							ScreenCities.searchResults.clear();
							WeatherApp.openScreen(NavTypes.Screen.SCREEN_SEARCH, true);
							ScreenCities.setSearchFocus(true, false);
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run ()
								{
									Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
									intent.putExtra(
											RecognizerIntent.EXTRA_LANGUAGE_MODEL,
											RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
									);
									intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
									try
									{
										WeatherApp.getCurrentActivity().startActivityForResult(intent,
												100);
									}
									catch (ActivityNotFoundException a)
									{
									}
								}
							}, 300);
						}
					}
				});
			}
			else
			{
				micButton.setAlpha(0.0f);
			}
		}

		ScreenScaler.initScreenScale();
		float scale = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

		RelativeLayout rightLayout = (RelativeLayout) findViewById(ResourceLookup.getIdId("cities_button_right_bg"));
		ScreenScaler.scaleRelativeLayout(rightLayout, scale);

		rightButton = (ImageButton) findViewById(ResourceLookup.getIdId("cities_button_right"));
		rightButton.setOnClickListener(rightClickListener);


		int fs = getResources().getInteger(ResourceLookup.getIntegerId("dim_city_button_font"));

		searchField = (EditText) findViewById(ResourceLookup.getIdId("cities_et"));
		searchField.setOnClickListener(searchClickListener);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		int fontSizeId = ResourceLookup.getIntegerId("dim_city_header_font");
		getResources().getInteger(fontSizeId);
		ScreenScaler.applyViewFont(searchField, FontProvider.getRegularFont(WeatherApp.getCurrentActivity()), fs);
		mapBackground = (FrameLayout) findViewById(ResourceLookup.getIdId("search_map_bg"));
		mapBackground.setVisibility(GONE);
		searchList = (ListView) findViewById(ResourceLookup.getIdId("searchListView"));
		searchList.setVisibility(GONE);
		citiesList = (DragListView) findViewById(ResourceLookup.getIdId("scrollviewcitys"));

		// When a drag ends at a new position, the order is saved through CityStore.moveCity(from,
		// to); for example dragging the first row to the third calls moveCity(0, 2). A drop at the
		// start position writes nothing.
		citiesList.setDragListListener(new DragListView.DragListListener()
		{
			@Override
			public void onItemDragging (int i, float v, float v1)
			{

			}

			@Override
			public void onItemDragStarted (int i)
			{

			}

			@Override
			public void onItemDragEnded (int i, int i1)
			{
				if (i != i1)
				{
					CityStore.moveCity(i, i1);
					Log2.log("test " + i + "->" + i1);
				}
			}
		});

		citiesList.setLayoutManager(new LinearLayoutManager(WeatherApp.getCurrentActivity()));

		// Play Services gets SearchMapController2 in remoteSearch, otherwise Amazon services get
		// SearchMapController in localSearch. With neither, both stay null and no map is driven;
		// buildCityItems and notifyLocation check each one for null.
		if (PlayServices.isPlayServicesAvailable())
		{
			remoteSearch = new SearchMapController2();
			remoteSearch.initMap();
		}
		else if (PlayServices.isAmazonServicesAvailable())
		{
			localSearch = new SearchMapController();
			localSearch.initMapFragment();
		}

		searchBar = (RelativeLayout) findViewById(ResourceLookup.getIdId("bar_bound_search"));
		updateBar = (RelativeLayout) findViewById(ResourceLookup.getIdId("bar_bound_update"));
		// Tapping the update bar ends any selection in the city list.
		updateBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				CityListAdapter.finishSelection();
			}
		});
		searchBar.setVisibility(GONE);
		updateTitle = (TextView) updateBar.findViewById(ResourceLookup.getIdId("bgUpdateText1"));

		ScreenScaler.applyViewFont(updateTitle, FontProvider.getLightFont(getContext()), 48);
		updateTitle.setAlpha(0.5f);
		updateSubtitle = (TextView) updateBar.findViewById(ResourceLookup.getIdId("bgUpdateText2"));
		ScreenScaler.applyViewFont(updateSubtitle, FontProvider.getMediumFont(getContext()), 48);
		updateSubtitle.setAlpha(0.5f);
		progressIcon = (ImageView) findViewById(ResourceLookup.getIdId("barTextProgressBar"));
		rotateAnimation = AnimationUtils
				.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("rotate_around_center_point"));

		barButtons = (BarButtonsCitys) findViewById(ResourceLookup.getIdId("bar_buttons_citys"));
		barButtons.setup();

		refreshInfo();
		updateProgressAnimation();
		// Runs after refreshInfo has set the new adapter, so the adapter's shared loading flag is
		// cleared for the list just built.
		CityListAdapter.loading = false;


		// Only direct children whose class is exactly DragItemRecyclerView get the listener,
		// because equals on the class excludes subclasses. Lifting the finger ends the selection,
		// and returning false leaves the touch to the list's own handling.
		for (int ix = 0; ix < citiesList.getChildCount(); ix++)
		{
			View v = citiesList.getChildAt(ix);
			if (v != null)
			{
				if (v.getClass().equals(DragItemRecyclerView.class))
				{
					v.setOnTouchListener(new OnTouchListener()
					{
						@Override
						public boolean onTouch (View v, MotionEvent event)
						{
							switch (event.getAction())
							{
								case MotionEvent.ACTION_UP:
									CityListAdapter.finishSelection();
									break;

							}
							return false;
						}
					});
				}
			}
		}
	}

	/**
	 * Applies one alpha value to the search group: result list, search bar and map.
	 */
	public static void setItemsCitiesSearch (float value)
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			scr.searchList.setAlpha(value);
			scr.searchList.requestLayout();
			scr.searchBar.setAlpha(value);
			scr.searchBar.requestLayout();
			scr.mapBackground.setAlpha(value);
			scr.mapBackground.requestLayout();
		}
	}

	/**
	 * Applies one alpha value to the cities group and to the global BarButtons; the BarButtons
	 * step runs even when no screen instance is found.
	 */
	public static void setItemsCitiesUpdate (float value)
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			scr.barButtons.setAlpha(value);
			scr.barButtons.requestLayout();
			scr.updateBar.setAlpha(value);
			scr.updateBar.requestLayout();
			scr.citiesList.setAlpha(value);
			scr.citiesList.requestLayout();

		}
		BarButtons barbuttons = BarButtons.get();
		if (barbuttons != null)
		{
			barbuttons.setAlpha(value);
			barbuttons.requestLayout();
		}
	}

	/**
	 * Ignored while a transition runs. The hide animator fades the search group from 1 to 0; its
	 * end listener hides that group and starts the show animator, which fades the cities group in
	 * and whose end sets full alpha, adjusts ads and clears animating. Each phase lasts 200 ms, or
	 * 1 ms when animations are off, so the listener chain still runs.
	 */
	public static void animateToCities ()
	{
		if (!animating)
		{
			animating = true;
			ScreenCities.searchMode = false;

			if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_CITIES)
			{
				ScreenState.previousScreen = ScreenState.currentScreen;
				ScreenState.currentScreen = NavTypes.Screen.SCREEN_CITIES;
			}

			// Cancel comes before listener removal, so if an animator is running, the previous
			// transition's end callbacks can still fire once before they are stripped.
			hideAnimator.cancel();
			showAnimator.cancel();
			hideAnimator.removeAllListeners();
			showAnimator.removeAllListeners();
			hideAnimator.removeAllUpdateListeners();
			showAnimator.removeAllUpdateListeners();
			hideAnimator.setDuration(200);
			showAnimator.setDuration(200);

			if (!AnimationChain.isAnimationEnabled())
			{
				hideAnimator.setDuration(1);
				showAnimator.setDuration(1);
			}

			showAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd (Animator animation)
				{
					super.onAnimationEnd(animation);
					ScreenCities scr = ScreenCities.get();
					if (scr != null)
					{
						scr.barButtons.setAlpha(1.0f);
						scr.barButtons.requestLayout();
						scr.updateBar.setAlpha(1.0f);
						scr.updateBar.requestLayout();
						scr.searchList.setAlpha(1.0f);
						scr.searchList.requestLayout();
					}
					AdManager.adjustForScreen(ScreenState.currentScreen);
					animating = false;
				}
			});

			hideAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd (Animator animation)
				{
					ScreenCities scr = ScreenCities.get();
					if (scr != null)
					{
						scr.searchList.setVisibility(GONE);
						scr.searchBar.setVisibility(GONE);
						scr.mapBackground.setVisibility(GONE);
					}
					showAnimator.start();
				}
			});

			// The cities group is made visible at alpha 0 before the fade starts, so the show
			// animator brings it in from fully transparent.
			ScreenCities scr = get();
			if (scr != null)
			{
				scr.barButtons.setVisibility(VISIBLE);
				scr.barButtons.setAlpha(0.0f);
				scr.barButtons.requestLayout();
				scr.updateBar.setVisibility(VISIBLE);
				scr.updateBar.setAlpha(0.0f);
				scr.updateBar.requestLayout();
				scr.citiesList.setVisibility(VISIBLE);
				scr.citiesList.setAlpha(0.0f);
				scr.citiesList.requestLayout();
			}
			BarButtons scr2 = BarButtons.get();
			if (scr2 != null)
			{
				scr2.setVisibility(VISIBLE);
				scr.citiesList.setAlpha(0.0f);
				scr.citiesList.requestLayout();
			}

			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate (ValueAnimator valueAnimator)
				{
					try
					{
						float value = (float) valueAnimator.getAnimatedValue();
						ScreenCities.setItemsCitiesSearch(value);
					}
					catch (Exception | java.lang.OutOfMemoryError e)
					{
					}
				}
			});

			showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{

				@Override
				public void onAnimationUpdate (ValueAnimator valueAnimator)
				{
					try
					{
						float value = (float) valueAnimator.getAnimatedValue();
						ScreenCities.setItemsCitiesUpdate(value);
					}
					catch (Exception | java.lang.OutOfMemoryError e)
					{
					}

				}
			});


			hideAnimator.start();
		}
	}

	/**
	 * For a nearby search with no location provider enabled, it shows the permission prompt and
	 * returns before the animating guard, so no state changes. Otherwise it enters search mode,
	 * keeps a copy of the selected city as previousCity and clears the list selection; the cast
	 * relies on setInfo having set a CityListAdapter.
	 */
	public static void animateToSearch (final boolean nearby)
	{
		try
		{
			if (nearby)
			{
				if (!LocationChecker.isAnyProviderEnabled(WeatherApp.getCurrentActivity()))
				{
					AddonsHelper.showLocationPermission();
					return;
				}
			}
		}
		catch (Exception e)
		{
		}
		if (!animating)
		{
			animating = true;
			ScreenCities.searchMode = true;
			ScreenCities scr = get();
			if (scr != null)
			{
				CityListAdapter adapter = ((CityListAdapter) ((CityListAdapter) scr.citiesList.getAdapter()));
				adapter.previousCity = new String(adapter.selectedCity);
				adapter.updateSelection();
				adapter.clearSelection();
			}

			// Switches the screen state and tells AdManager only on a real change, so a repeated
			// call does not count as a new screen opening.
			if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_SEARCH)
			{
				ScreenState.previousScreen = ScreenState.currentScreen;
				ScreenState.currentScreen = NavTypes.Screen.SCREEN_SEARCH;
				AdManager.onScreenOpened(ScreenState.currentScreen);
			}

			hideAnimator.cancel();
			showAnimator.cancel();
			hideAnimator.removeAllListeners();
			showAnimator.removeAllListeners();
			hideAnimator.removeAllUpdateListeners();
			showAnimator.removeAllUpdateListeners();
			hideAnimator.setDuration(200);
			showAnimator.setDuration(200);

			if (!AnimationChain.isAnimationEnabled())
			{
				hideAnimator.setDuration(1);
				showAnimator.setDuration(1);
			}

			// At the end of the fade-out, the groups swap: the cities group and the global
			// BarButtons are hidden, and the search group is shown at alpha 0. Results are cleared
			// and refreshInfo rebuilds the search adapter, since searchMode is already true,
			// before the fade-in starts.
			hideAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd (Animator animation)
				{
					ScreenCities scr = ScreenCities.get();
					if (scr != null)
					{
						scr.barButtons.setVisibility(GONE);
						scr.updateBar.setVisibility(GONE);
						scr.citiesList.setVisibility(GONE);

						scr.searchList.setVisibility(VISIBLE);
						scr.searchList.setAlpha(0.0f);
						scr.searchList.requestLayout();
						scr.searchBar.setVisibility(VISIBLE);
						scr.searchBar.setAlpha(0.0f);
						scr.searchBar.requestLayout();
						scr.mapBackground.setVisibility(VISIBLE);
						scr.mapBackground.setAlpha(0.0f);
						scr.mapBackground.requestLayout();
						ScreenCities.searchResults.clear();
						refreshInfo();
					}
					BarButtons scr2 = BarButtons.get();
					if (scr2 != null)
					{
						scr2.setVisibility(GONE);
					}

					ScreenCities.showAnimator.start();
				}
			});
			// After the fade-in, when the search screen is still current, a nearby search checks
			// location again and each failure clears animating and returns. On success it hides
			// the keyboard and runs searchNearby; a plain search focuses the field with the
			// keyboard. animating is cleared here inside the scr check.
			showAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd (Animator animation)
				{
					super.onAnimationEnd(animation);
					final ScreenCities scr = ScreenCities.get();
					if (scr != null)
					{
						scr.searchList.setAlpha(1.0f);
						scr.searchList.requestLayout();
						scr.searchBar.setAlpha(1.0f);
						scr.searchBar.requestLayout();
						scr.mapBackground.setAlpha(1.0f);
						scr.mapBackground.requestLayout();

						if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_SEARCH)
						{
							ScreenCities.searchResults.clear();
							if (nearby)
							{
								if (!LocationChecker.isLocationEnabled(WeatherApp.getCurrentActivity()))
								{
									AddonsHelper.showLocationPermission();
									animating = false;
									return;
								}
								if (!LocationChecker.isAnyProviderEnabled(WeatherApp.getCurrentActivity()))
								{
									// On SDK 19 and lower the permission prompt is shown; newer
									// versions dispatch 1112, the same request code that
									// handleActivityResult answers on RESULT_OK by calling
									// searchByLocation(false).
									if (ResourceLookup.sdkVersion <= 19)
									{
										AddonsHelper.showLocationPermission();
									}
									else
									{
										RunActivity.RunAnimations.dispatchRunAction(1112, true);
									}
									animating = false;
									return;
								}
								resetSearch();
								ScreenCities.focusSearch(false);
								searchNearby();
							}
							else
							{
								//show the keyboard
								resetSearch();
								ScreenCities.focusSearch(true);
							}
						}
						animating = false;
					}
				}
			});

			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate (ValueAnimator valueAnimator)
				{
					try
					{
						float value = (float) valueAnimator.getAnimatedValue();
						ScreenCities.setItemsCitiesUpdate(value);
					}
					catch (Exception | java.lang.OutOfMemoryError e)
					{
					}
				}
			});

			showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate (ValueAnimator valueAnimator)
				{
					try
					{
						float value = (float) valueAnimator.getAnimatedValue();
						ScreenCities.setItemsCitiesSearch(value);
					}
					catch (Exception | java.lang.OutOfMemoryError e)
					{
					}
				}
			});

			hideAnimator.start();
		}
	}

	/**
	 * Routes by request code: 1112 with RESULT_OK retries the location search, 1111 reloads the
	 * location screen whatever the result, and 100 takes the first speech match. That match goes
	 * into the field, the field gets focus with the keyboard, and the same three-character rule as
	 * the text watcher decides between clearing and searching.
	 */
	public static void handleActivityResult (int requestCode, int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			case 1112:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					searchByLocation(false);
				}
				break;
			}

			case 1111:
			{
				RunActivity.RunAnimations.loadLocationScreen();
				break;
			}

			case 100:
			{
				if (resultCode == Activity.RESULT_OK && null != data)
				{
					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String s = text.get(0);
					ScreenCities scr = ScreenCities.get();
					if (scr != null)
					{
						try
						{
							scr.searchField.setText(s);
							ScreenCities.focusSearch(true);
							if (s.length() < 3)
							{
								ScreenCities.searchResults.clear();
								ScreenCities.refreshInfo();
							}
							else
							{
								CitySearch.search(s.toString());
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * When spinning, a new thread waits 1 s and swaps the search icon for the spinner only if
	 * CitySearch is still loading, so searches shorter than that never show it. Stopping restores
	 * the icon at 0.4 alpha and hides the spinner at once. All exceptions are ignored.
	 */
	public static void setSpinner (boolean spinning)
	{
		try
		{
			ScreenCities scr = ScreenCities.get();
			if (scr != null)
			{
				if (spinning)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run ()
						{
							SystemClock.sleep(1000);
							if (CitySearch.loading)
							{
								ScreenCities scr = get();
								if (scr != null)
								{
									try
									{
										scr.searchIcon.setAlpha(0.0f);
										scr.searchSpinner.setAlpha(0.4f);
										scr.searchSpinner.setActivated(true);
									}
									catch (Exception e)
									{

									}
								}
							}
						}
					}).start();
				}
				else
				{
					scr.searchIcon.setAlpha(0.4f);
					scr.searchSpinner.setAlpha(0.0f);
					scr.searchSpinner.setActivated(false);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears the rows, hands the results to whichever map controller exists, then adds one
	 * CityItem per result in the same order.
	 */
	void buildCityItems ()
	{
		cityItems.clear();
		if (localSearch != null)
		{
			localSearch.showCities(ScreenCities.searchResults);
		}
		if (remoteSearch != null)
		{
			remoteSearch.showPlaces(ScreenCities.searchResults);
		}

		for (final CityData city : ScreenCities.searchResults)
		{
			String city1 = city.getName();
			String region = city.getState();
			String country = city.getCountryLoc();
			String distance = city.getDistance();
			// The item key uses getCountry while the displayed country uses getCountryLoc.
			String key = city.getCountry();


			// Under a Russian locale the displayed country text is replaced by
			// getRegionNameRuAlt(region, name) whenever that returns non-null.
			if (DeviceUtils.isRussianLocale())
			{
				String ruvalue = DeviceUtils.getRegionNameRuAlt(region, city1, WeatherApp.getCurrentActivity());
				if (ruvalue != null)
				{
					country = ruvalue;
				}
			}

			CityItem item = new CityItem(city1, region, country, distance, key);
			cityItems.add(item);
		}
	}

	/**
	 * Rebuilds the entries from CityStore in stored order, mapping the device-location entry to
	 * "location". Cities whose data getCity cannot return are skipped and use no id, so ids stay
	 * contiguous: stored A, B (missing), C give (0, A) and (1, C).
	 */
	void loadLocations ()
	{
		locationEntries.clear();
		long ix = 0;
		Context context = WeatherApp.getCurrentActivity();
		ArrayList<CityStore.CityEntry> cities = CityStore.loadCities(context);
		for (CityStore.CityEntry city : cities)
		{
			String cid = city.getCityId();
			if (city.isLocation())
			{
				cid = "location";
			}

			// Ensure the city is available
			CityData cityData = CityStore.getCity(cid, WeatherApp.getCurrentActivity());
			if (cityData != null)
			{
				locationEntries.add(new Pair<>(Long.parseLong("" + ix), cid));
				ix += 1;
			}
		}
	}

	/**
	 * Ties the keyboard to focus: showing it on focus and hiding it on blur.
	 */
	public static void focusSearch (boolean focus)
	{
		setSearchFocus(focus, focus);
	}

	/**
	 * Focusing first removes the listeners so the watcher and editor listener are never attached
	 * twice, then makes the field editable and requests focus. Blurring puts back the click
	 * listener and makes the field non-focusable. It then empties the text, and since the watcher
	 * was removed first, that empty text starts no search. In both branches a query that is still
	 * loading on the search screen is written back, and the pending query overwrites the active
	 * one.
	 */
	public static void setSearchFocus (boolean focus, boolean keyboard)
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			TextView et = scr.searchField;
			if (focus)
			{
				et.removeTextChangedListener(scr.textWatcher);
				et.setOnEditorActionListener(null);
				et.setOnClickListener(null);

				et.addTextChangedListener(scr.textWatcher);

				et.setOnEditorActionListener(scr.editorListener);
				et.setFocusableInTouchMode(true);
				et.setClickable(false);
				et.requestFocus();
				// The watcher is already attached at this point, so refilling the text with an
				// in-flight query also goes through its three-character rule.
				if (et.getText().toString().equals(""))
				{
					if (CitySearch.loading && ScreenState.currentScreen == NavTypes.Screen.SCREEN_SEARCH)
					{
						if (CitySearch.activeQueries.size() > 0)
						{
							et.setText(CitySearch.activeQueries.get(0));
						}
						if (CitySearch.pendingQueries.size() > 0)
						{
							et.setText(CitySearch.pendingQueries.get(0));
						}
					}
					scr.searchField.setSelection(et.getText().toString().length());
				}
			}
			else
			{
				et.removeTextChangedListener(scr.textWatcher);
				et.setOnEditorActionListener(null);
				et.setOnClickListener(null);
				et.setOnClickListener(scr.searchClickListener);
				et.clearFocus();
				et.setFocusableInTouchMode(false);
				et.setFocusable(false);
				et.setActivated(false);
				et.setClickable(true);
				et.setText("");
				if (CitySearch.loading && ScreenState.currentScreen == NavTypes.Screen.SCREEN_SEARCH)
				{
					if (CitySearch.activeQueries.size() > 0)
					{
						et.setText(CitySearch.activeQueries.get(0));
					}
					if (CitySearch.pendingQueries.size() > 0)
					{
						et.setText(CitySearch.pendingQueries.get(0));
					}
				}
			}
			RootActivity act = WeatherApp.getCurrentActivity();
			if (act != null)
			{
				// A forced show is requested both by toggle and by showSoftInput; the hide path
				// uses the field's window token.
				if (keyboard)
				{
					InputMethodManager mgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (mgr != null)
					{
						mgr.toggleSoftInputFromWindow(et.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
						mgr.showSoftInput(et, InputMethodManager.SHOW_FORCED);
					}
				}
				else
				{
					InputMethodManager mgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (mgr != null)
					{
						mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				}
			}
		}
	}

	/**
	 * Forwards the coordinates and tag to whichever map controller exists so it can focus that
	 * place.
	 */
	public static void notifyLocation (float latitude, float longitude, String tag)
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			if (scr.localSearch != null)
			{
				scr.localSearch.focusCity(latitude, longitude, tag);
			}
			if (scr.remoteSearch != null)
			{
				scr.remoteSearch.focusMarker(latitude, longitude, tag);
			}
		}
	}

	/**
	 * Ignored on the run and none screens; always clears the results first. With location off it
	 * prompts for permission. With no provider it prompts on SDK 19 and lower and dispatches 1112
	 * on newer versions. Otherwise it hides the keyboard, opens the search screen when the cities
	 * screen is current, and starts searchNearby.
	 */
	public static void searchByLocation (boolean animate)
	{
		if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_RUN && ScreenState.currentScreen != NavTypes.Screen.SCREEN_NONE)
		{
			ScreenCities.searchResults.clear();
			if (!LocationChecker.isLocationEnabled(WeatherApp.getCurrentActivity()))
			{
				AddonsHelper.showLocationPermission();
			}
			else
			{
				if (!LocationChecker.isAnyProviderEnabled(WeatherApp.getCurrentActivity()))
				{
					if (ResourceLookup.sdkVersion <= 19)
					{
						AddonsHelper.showLocationPermission();
					}
					else
					{
						RunActivity.RunAnimations.dispatchRunAction(1112, animate);
					}
				}
				else
				{
					ScreenCities.resetSearch();
					ScreenCities.focusSearch(false);
					if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_CITIES)
					{
						WeatherApp.openScreen(NavTypes.Screen.SCREEN_SEARCH, true);
					}
					ScreenCities.searchNearby();
				}
			}
		}
	}

	/**
	 * The first Runnable runs once permission is granted and the second on refusal. The granted
	 * path reads the last location, and with none it clears the results. Without a network it
	 * shows an error and returns without refreshing. Otherwise it shows progress, waits 2 s and
	 * queries CitySearch; non-empty results replace searchResults, while empty or failed ones
	 * leave the current list. Both paths refresh the list through runOnUiThread.
	 */
	public static void searchNearby ()
	{
		PermissionHelper.requestLocationPermission(new Runnable()
		{
			@Override
			public void run ()
			{
				final RootActivity act = WeatherApp.getCurrentActivity();
				try
				{
					Location location = LocationChecker.getLastLocation(act);
					if (location == null)
					{
						ScreenCities.searchResults.clear();
					}
					else
					{
						if (!DeviceUtils.isNetworkConnected(act))
						{
							AddonsHelper.showConnectionError();
							return;
						}
						else
						{
							AddonsHelper.showProgressSafely
									("",
											act.getResources()
													.getString(ResourceLookup.getStringId("key_wait_search")), act
									);
							SystemClock.sleep(2000);


							ArrayList<CityData> results = null;
							try
							{
								results = CitySearch.searchByLocation(act, location, false);
							}
							catch (Exception e)
							{
								Log2.log("searchByLocation failed: " + e);
							}
							if (results != null && results.size() > 0)
							{
								// ArrayList.clone makes a shallow copy, so later structural
								// changes to the returned list do not alter the shown results; the
								// CityData objects are shared.
								ScreenCities.searchResults = (ArrayList<CityData>) results.clone();
							}
							AddonsHelper.dismissProgressOnMain();
						}
					}

					act.runOnUiThread(new Runnable()
					{
						@Override
						public void run ()
						{
							refreshInfo();
						}
					});
				}
				catch (Exception | java.lang.OutOfMemoryError e)
				{
				}
			}
		}, new Runnable()
		{
			@Override
			public void run ()
			{
				ScreenCities.searchResults.clear();
				RootActivity act = WeatherApp.getCurrentActivity();
				if (act != null)
				{
					act.runOnUiThread(new Runnable()
					{
						@Override
						public void run ()
						{
							refreshInfo();
						}
					});
				}
			}
		});
	}

	public static void findMapLayout ()
	{
		ScreenCities scr = get();
		if (scr != null)
		{
			FrameLayout layout = (FrameLayout) scr.findViewById(ResourceLookup.getIdId("search_map_bg"));
		}
	}

	/**
	 * Acts only from the search screen: it drops focus and the keyboard first, then plays the
	 * AnimationChain effect on the right button and runs animateToCities from its Runnable.
	 */
	public void returnToCities ()
	{
		if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_SEARCH)
		{
			ScreenCities.focusSearch(false);
			final ScreenCities scr = get();
			if (scr != null)
			{
				AnimationChain.playAnimation(new Runnable()
				{
					@Override
					public void run ()
					{
						ScreenCities.animateToCities();
					}
				}, scr.rightButton, WeatherApp.getCurrentActivity());
			}
		}
	}
}
