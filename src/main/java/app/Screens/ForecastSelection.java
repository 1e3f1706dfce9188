/*
 * Tracks which forecast cell is highlighted in the 48-hour and 15-day strips, and opens the
 * matching detail view when a touch completes. Cells are identified by their resource entry names,
 * such as "imageView48_3", and two shared volatile strings hold them: pendingId for the cell under
 * the finger and selectedId for the cell whose detail is shown. selectionTouchListener drives the
 * flow: ACTION_DOWN records the pending cell, ACTION_CANCEL restores the previous highlight, and
 * ACTION_UP hands off to loadSelection. loadSelection checks the forecast data on a worker thread
 * before promoting the pending cell to selected. The AnimationSettings selection and refresh busy
 * flags block new presses while a load is running.
 */
package app.Screens;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.animation.AnimationSettings;
import app.RootActivity;
import app.WeatherApp;
import app.weather.CityData;
import app.weather.CityStore;

import java.util.ArrayList;
import java.util.HashMap;

public class ForecastSelection {
	/**
	 * Resource entry name of the cell whose selector frame and detail view are shown; an empty
	 * string means none, and the part after "_" is parsed as the cell index.
	 */
	static volatile String selectedId = "";
	/**
	 * Resource entry name of the cell last pressed; it is only replaced while neither busy flag is
	 * set, because the worker thread reads it.
	 */
	static volatile String pendingId = "";

	/**
	 * Returning true consumes the long press, so no further long-click handling follows.
	 */
	public static View.OnLongClickListener consumeLongClick = new View.OnLongClickListener() {
		public boolean onLongClick(View paramView) {
			return true;
		}
	};
	
	public static View.OnClickListener noOpClick = new View.OnClickListener() {
		public void onClick(View paramView) {}
	};
	
	// Attaches the listener to every cell image of the 48-hour (bool) or 15-day list and hides the selectors
	public static void applyCellListeners(View.OnTouchListener touchListener, boolean bool) {
		// Nothing is done until the forecast screen exists.
		ScreenForecast screen = ScreenForecast.get();
		if(screen == null)
			return;
		try
		{
			RootActivity activity = WeatherApp.getCurrentActivity();
			if(activity == null)
				return;
			Resources r = activity.getResources();
			String packageName = activity.getPackageName();
			if(bool)
			{
				// Cells are looked up by the name "imageView48_" plus the loop index, inside the
				// 48-hour layout.
				for(int i = 0; i < ForecastCharts.HourlyChart.getHourCount(); i++)
				{
					ImageView image;
					try
					{
						// A missing cell makes findViewById return null and the cast or call
						// throw; the catch below sets image to null so that index is skipped.
						RelativeLayout cell = (RelativeLayout)screen.forecast48Layout.findViewById(r.getIdentifier("imageView48_" + i, "id", packageName));
						image = (ImageView)cell.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
						((LinearLayout)cell.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()))).setVisibility(View.INVISIBLE);
					}catch(Exception ex) {
						image = null;
					}
					if(image != null)
					{
						// A null listener detaches the touch, click and long-click listeners and
						// leaves visibility unchanged; a non-null one is installed with sound
						// effects off and the image made visible.
						if(touchListener == null)
						{
							image.setOnTouchListener(null);
							image.setOnClickListener(null);
							image.setOnLongClickListener(null);
						}else {
							image.setSoundEffectsEnabled(false);
							image.setOnTouchListener(touchListener);
						}
						if(touchListener != null)
							image.setVisibility(View.VISIBLE);
					}
				}
			}else {
				// Same as the hourly branch, with "imageView15_" names in the 15-day layout and
				// DailyChart.getMaxDays() as the count.
				for(int i = 0; i < ForecastCharts.DailyChart.getMaxDays(); i++)
				{
					ImageView image;
					try
					{
						RelativeLayout cell = (RelativeLayout)screen.forecast15Layout.findViewById(r.getIdentifier("imageView15_" + i, "id", packageName));
						image = (ImageView)cell.findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
						((LinearLayout)cell.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()))).setVisibility(View.INVISIBLE);
					}catch(Exception ex) {
						image = null;
					}
					if(image != null)
					{
						if(touchListener == null)
						{
							image.setOnTouchListener(null);
							image.setOnClickListener(null);
							image.setOnLongClickListener(null);
						}else {
							image.setSoundEffectsEnabled(false);
							image.setOnTouchListener(touchListener);
						}
						if(touchListener != null)
							image.setVisibility(View.VISIBLE);
					}
				}
			}
		}catch(Exception | OutOfMemoryError ex) {
			
		}
	}

	/**
	 * Clears both ids without touching any selector frame, so frames that are already shown stay
	 * visible.
	 */
	public static void resetSelection() {
		pendingId = "";
		selectedId = "";
	}
	
	/**
	 * When the pressed cell differs from the selected one, the frame moves back to the selected
	 * cell; when they match, nothing changes so the selected highlight survives the cancel.
	 */
	public static void clearPending() {
		if(!pendingId.equalsIgnoreCase(selectedId))
		{
			moveHighlight(false);
			pendingId = ""; 
		}
	}
	
	/**
	 * Moves the selection to another index in the same strip, e.g. "imageView15_2" with index 5
	 * hides cell 2's frame, becomes "imageView15_5" and shows that frame; it does nothing with no
	 * selection or the same index.
	 */
	public static void setSelectedIndex(int index) {
		if(!selectedId.equalsIgnoreCase(""))
		{
			String[] chunks = selectedId.split("_");
			int i = Integer.parseInt(chunks[1]);
			if(i != index)
			{
				if(selectedId.startsWith("imageView48_"))
				{
					setSelectedHighlight(false);
					selectedId = "imageView48_" + index;
					setSelectedHighlight(true);
				}else if(selectedId.startsWith("imageView15_"))
				{
					setSelectedHighlight(false);
					selectedId = "imageView15_" + index;
					setSelectedHighlight(true);
				}
			}
		}
	}
	
	/**
	 * Touch-up path; always requests the animated detail view.
	 */
	public static void confirmSelection(String cellId, RootActivity rootActivity) {
		loadSelection(cellId, rootActivity, true);
	}
	
	// Opens the detail view of the pending cell on a worker thread, or clears the selection when it is invalid
	public static void loadSelection(String cellId, RootActivity rootActivity, final boolean animate) {
		CityData currentCity = CityStore.getCurrentCity(rootActivity);
		// Either busy flag means an earlier load is still running, so this request is dropped and
		// the pending frame is not moved.
		if(AnimationSettings.isSelectionBusy())
			return;
		if(AnimationSettings.isRefreshBusy())
			return;
		// The frame jumps to the pressed cell at once, before the data check on the worker thread.
		moveHighlight(true);
		// Setting both flags makes setPendingId ignore new presses until every branch of the
		// worker clears them.
		AnimationSettings.setSelectionBusy(true);
		AnimationSettings.setRefreshBusy(true);
		final CityData city = currentCity;
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				// The strip is chosen by prefix; any other id, including an empty one, is treated
				// as daily.
				boolean isHourlyForecast = pendingId.startsWith("imageView48_");
				final ArrayList<HashMap<String, String>> hourly = city != null ? city.getForecast48() : null;
				final ArrayList<HashMap<String, String>> daily = city != null ? city.getForecast15() : null;
				int intIndex = 0;
				String[] chunks = pendingId.split("_");
				// An id without "_" splits into one chunk and fails here, before parsing.
				if(chunks.length < 2)
				{
					loadFailed();
					return;
				}
				intIndex = Integer.parseInt(chunks[1]);
				// Hourly indexes 0 to 47 are accepted when hourly data is non-empty; the daily
				// branch accepts indexes below the daily list size.
				if(isHourlyForecast && hourly != null && hourly.size() != 0 && intIndex >= 0 && intIndex < 48 && city != null)
				{
					// The previous selection's frame is hidden; the pending cell's frame stays
					// shown from moveHighlight.
					setCellHighlight(selectedId, false);
					selectedId = pendingId;
					// The other strip's detail view is hidden so only one detail is open.
					ScreenForecastImage15Detail2.hide();
					AnimationSettings.setHourlyActive(true);
					// Flags are cleared before the pause, so presses are accepted again while the
					// detail is being posted.
					AnimationSettings.setSelectionBusy(false);
					AnimationSettings.setRefreshBusy(false);
					SystemClock.sleep(100);
					final int i = intIndex;
					// The detail view is a UI change, so it is posted to the UI thread with the
					// captured index.
					WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
						public void run() {
							InfoBinder.show(i, animate);
						}
					});
				}else if(!isHourlyForecast && daily != null && daily.size() != 0 && intIndex >= 0 && intIndex < daily.size() && city != null)
				{
					setCellHighlight(selectedId, false);
					selectedId = pendingId;
					ScreenForecastImage48Detail2.hideOnMainThread();
					AnimationSettings.setDailyActive(true);
					AnimationSettings.setSelectionBusy(false);
					AnimationSettings.setRefreshBusy(false);
					SystemClock.sleep(100);
					final int i = intIndex;
					WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
						public void run() {
							ScreenBase.show(i, animate);
						}
					});					
				}else loadFailed();
			}
			// Hides both frames, clears both ids and hides both detail views, leaving no
			// selection.
			private void loadFailed() {
				AnimationSettings.setSelectionBusy(false);
				AnimationSettings.setRefreshBusy(false);
				setCellHighlight(pendingId, false);
				setCellHighlight(selectedId, false);
				pendingId = "";
				selectedId = "";
				ScreenForecastImage15Detail2.hide();
				ScreenForecastImage48Detail2.hideOnMainThread();
			}
	    });
		loadThread.start();
	}
	/**
	 * Ignored while a load is busy, so pendingId cannot change under the worker thread that reads
	 * it.
	 */
	public static void setPendingId(String cellId) {
		if(AnimationSettings.isSelectionBusy() || AnimationSettings.isRefreshBusy())
			return;
		pendingId = cellId;
	}
	static void setSelectedHighlight(boolean bool) {
		setCellHighlight(selectedId, bool);
	}
	/**
	 * true moves the frame from the selected cell to the pending cell; false moves it back.
	 */
	static void moveHighlight(boolean bool) {
		if(bool)
		{
			setSelectedHighlight(false);
			setCellHighlight(pendingId, true);
		}else {
			setCellHighlight(pendingId, false);
			setSelectedHighlight(true);
		}
	}
	// Shows or hides the selector frame of the cell with the given resource name
	static void setCellHighlight(String cellId, boolean bool) {
		try
		{
			RootActivity activity = WeatherApp.getCurrentActivity();
			if(activity != null)
			{
				Resources r = activity.getResources();
				final String packageName = activity.getPackageName();
				ScreenForecast h = ScreenForecast.get();
				if(h == null)
					return;
				RelativeLayout layout = null;
				if(cellId.startsWith("imageView48_"))
				{
					int index = r.getIdentifier(cellId, "id", packageName);
					layout = (RelativeLayout)h.forecast48Layout.findViewById(index);
				}
				if(cellId.startsWith("imageView15_"))
				{
					int index = r.getIdentifier(cellId, "id", packageName);
					layout = (RelativeLayout)h.forecast15Layout.findViewById(index);
				}
				if(layout != null)
				{
					LinearLayout selector = (LinearLayout)layout.findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
					if(bool)
					{
						selector.setVisibility(View.VISIBLE);
					}else selector.setVisibility(View.INVISIBLE);
				}
			}
		}catch(Exception ex) {
			
		}
	}
	/**
	 * The cell id is the resource entry name of the touched image's parent, the RelativeLayout
	 * cell; DOWN returns false so the view's own handling continues, CANCEL and UP return true,
	 * and other actions are ignored.
	 */
	public static View.OnTouchListener selectionTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			RootActivity activity = WeatherApp.getCurrentActivity();
			if(activity == null)
				return false;
			int action = event.getAction(); 
			int parentResId = ((View)v.getParent()).getId();
			Resources r = activity.getResources();
			String resName = r.getResourceEntryName(parentResId); 
			if (action == MotionEvent.ACTION_DOWN) 
			{
				ForecastSelection.setPendingId(resName);
			} else if (action == MotionEvent.ACTION_CANCEL)
			{
				ForecastSelection.clearPending();
				handled = true;
			} else if (action == MotionEvent.ACTION_UP) 
			{
				ForecastSelection.confirmSelection(resName, activity);
				handled = true;
			}
			return handled;
		}
	};
}
