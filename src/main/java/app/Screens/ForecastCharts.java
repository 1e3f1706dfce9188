/*
 * Builds the 48-hour and daily forecast charts as one bitmap per column and puts each bitmap into
 * a matching ImageView on the forecast screen. The constructor hides and clears the old charts
 * through showForecast. A background thread then runs loadCharts, which turns the current city's
 * forecast maps into ChartPoint lists with pixel positions, and then calls each chart's draw
 * method, retrying each up to three times. Drawing happens off the UI thread, so every view change
 * is posted to it, and recycleImages re-posts itself there. The chart objects, the hourly day-edge
 * values and the daily day count are static and shared by every call.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.Addons.FontProvider;
import app.carousel.Carousel;
import ada.animation.AnimationSettings;
import app.AppConstants;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.util.Clock;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForecastCharts {

	/**
	 * Alpha 0x3f gives roughly a quarter-opaque white, used for the comfort line and the dashed
	 * freezing line.
	 */
	public static final int translucentWhite = Color.parseColor("#3fffffff");

	/**
	 * Set by the constructor only when a chart rebuild actually starts.
	 */
	static volatile ForecastCharts instance = null;
	/**
	 * Both chart objects are created once and reused: load refills their point lists and draw
	 * reads them, so a load must finish before the matching draw.
	 */
	static volatile HourlyChart hourlyChart = new HourlyChart();
	static volatile DailyChart dailyChart = new DailyChart();

	/**
	 * Starts a rebuild only when no animation is loading and the forecast screen exists; otherwise
	 * the object is built but does nothing. Both loading flags are raised before the worker thread
	 * starts, and each is lowered once its chart has drawn or has failed three times.
	 */
	public ForecastCharts(Context context) {
		if (!AnimationSettings.isLoading() && ScreenForecast.get() != null) {
			ScreenForecast.updateWeights();
			showForecast();
			instance = this;
			AnimationSettings.setHourlyLoading(true);
			AnimationSettings.setDailyLoading(true);
			new Thread(new Runnable() {
				public void run() {
					try {
						loadCharts();
					}
					catch (Exception | OutOfMemoryError e) {
						// loadCharts catches its own Exceptions, so this branch is reached by
						// errors that escape it, such as OutOfMemoryError; both charts are cleared
						// and left hidden and the carousel flags are reset as at the normal end.
						recycleImages(true);
						recycleImages(false);
						dailyChart.showViews(WeatherApp.getCurrentActivity(), false);
						hourlyChart.showViews(WeatherApp.getCurrentActivity(), false);
						Carousel.isPaused = false;
						Carousel.isActive = false;
						AnimationSettings.setHourlyLoading(false);
						AnimationSettings.setDailyLoading(false);
						return;
					}

					// Each chart gets up to three attempts; the images are recycled after every failed one.
					boolean retryHourly = true;
					int hourlyFailures = 0;
					do {
						try {
							hourlyChart.draw();
							retryHourly = false;
						}
						catch (Exception | OutOfMemoryError e) {
							recycleImages(true);
							// After the third failure the loop is left with retryHourly still
							// true, so the failure count, not the flag, tells the code below
							// whether drawing succeeded.
							if (++hourlyFailures >= 3) break;
						}
					} while (retryHourly);
					// With slide false, showViews only runs updateWeights, so the recycled hourly
					// cells stay empty.
					if (hourlyFailures >= 3) hourlyChart.showViews(WeatherApp.getCurrentActivity(), false);
					// The hourly flag is lowered before the daily chart starts drawing.
					AnimationSettings.setHourlyLoading(false);

					boolean retryDaily = true;
					int dailyFailures = 0;
					do {
						try {
							dailyChart.draw();
							retryDaily = false;
						}
						catch (Exception | OutOfMemoryError e) {
							recycleImages(false);
							if (++dailyFailures >= 3) break;
						}
					} while (retryDaily);
					// The activity is read again because it can change or disappear while the
					// charts draw; showing views needs a non-null activity.
					RootActivity current = WeatherApp.getCurrentActivity();
					if (dailyFailures >= 3 && current != null) dailyChart.showViews(current, false);
					AnimationSettings.setDailyLoading(false);

					// Each chart is shown only if it drew within three attempts; for example,
					// hourlyFailures 3 and dailyFailures 0 shows only the daily chart.
					if (current != null) ForecastCharts.this.showCharts(current, dailyFailures < 3, hourlyFailures < 3);
					Carousel.isPaused = false;
					Carousel.isActive = false;
				}
			}).start();
		}
	}

	/**
	 * Runs on the UI thread. It re-attaches the selection listener to the cells of each chart that
	 * drew, makes that chart's scroll view visible with its parent at alpha 0, and passes both
	 * flags to animateSlide.
	 */
	public void showCharts(RootActivity a, final boolean daily, final boolean hourly) {
		a.runOnUiThread(new Runnable() {
			public void run() {
				ScreenForecast.updateWeights();

				// The second argument picks the cell set: false for the daily cells, true for the
				// hourly cells.
				if( daily ) { ForecastSelection.applyCellListeners(ForecastSelection.selectionTouchListener, false); }
				if( hourly ) { ForecastSelection.applyCellListeners(ForecastSelection.selectionTouchListener, true); }

				ScreenForecast sc = ScreenForecast.get();
				if( sc != null ) {
					if( daily ) {
						RelativeLayout parent = (RelativeLayout) sc.scrollView15.getParent();
						// The parent is made fully transparent before the scroll view becomes
						// visible, so nothing shows until its alpha is raised again.
						parent.setAlpha(0);
						sc.scrollView15.setVisibility(View.VISIBLE);
						parent.requestLayout();
					}
					if( hourly ) {
						RelativeLayout parent = (RelativeLayout) sc.scrollView48.getParent();
						parent.setAlpha(0);
						sc.scrollView48.setVisibility(View.VISIBLE);
						parent.requestLayout();
					}
					ScreenForecast.animateSlide(daily, hourly);
				}
			}
		});
	}

	/**
	 * Empties both point lists, then reloads them from the current city. With no activity or no
	 * city the lists stay empty, and any Exception is swallowed, which also leaves the lists empty
	 * or partly filled.
	 */
	static void loadCharts() {
		try {
			dailyChart.clearPoints();
			hourlyChart.clearPoints();

			RootActivity a = WeatherApp.getCurrentActivity();
			if (a != null) {
				CityData city = CityStore.getCurrentCity(a);
				if( city != null ) {

					Display display = ((WindowManager) a.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					DisplayMetrics dm = new DisplayMetrics();
					display.getMetrics(dm);

					int displayHeight = dm.heightPixels;
					// Chart sizes are designed for a 1776-pixel-high display: 1776 px gives scale
					// 1.0 and 888 px gives 0.5, which halves every chart dimension.
					final float scale = ((float)displayHeight/1776);

					hourlyChart.load(city, a, scale);
					dailyChart.load(city, a, scale);
				}
			}
		}
		catch( Exception e ) {}
	}


	/**
	 * Holds one point per forecast step of the next 48 hours and draws each point into its own
	 * column bitmap, placed in the layout cell named imageView48_<index>.
	 */
	static class HourlyChart {

		static boolean initialized = false;
		/**
		 * Pixel positions of the first and second midnight and the width of two days, all measured
		 * from the left of column 0. They are set while column 0 is drawn and read by every later
		 * column, so columns must be drawn in order starting at 0.
		 */
		static float firstDayEdge = 0;
		static float secondDayEdge = 0;
		static float dayWidth = 0;

		/**
		 * A CopyOnWriteArrayList lets readers iterate a snapshot while the list is cleared or
		 * refilled from the worker thread.
		 */
		CopyOnWriteArrayList<ChartPoint> points = new CopyOnWriteArrayList<ChartPoint>();

		int columnWidth = 0;
		int chartHeight = 0;
		float scale = 0;
		/**
		 * -1 means the freezing temperature lies outside the plotted range, and no freezing line
		 * is drawn.
		 */
		float freezingY = -1;
		int lowerMargin = 0;
		int bottomMargin = 0;

		/**
		 * Fills points from the 48-hour forecast, taking one entry per update period. Temperature
		 * and comfort are mapped to y positions on one shared scale.
		 */
		public void load(CityData city, Context c, float newScale) {

			this.scale = newScale/1;

			// At scale 1.0 each column is 135 px wide and 515 px high. The curves use the band
			// between y = lowerMargin (75) and y = chartHeight - bottomMargin (255).
			this.columnWidth = (int) (135*scale);
			this.chartHeight = (int) (515*scale);
			this.lowerMargin = (int) (75*scale);
			this.bottomMargin = (int) (260*scale);

			int hoursPerStep;

			try {
				ArrayList<HashMap<String,String>> forecast = city.getForecast48();
				if (forecast != null)
				{
					hoursPerStep = AppSettings.getUpdatePeriodHours(c);
					// With a 3-hour period the loop reads indices 0, 3, …, 45 and builds 16
					// points. It stops early at the end of a shorter list or at a null entry.
					for (int i = 0; i < 48; i+=hoursPerStep) {

						ChartPoint point = new ChartPoint();

						if( i >= forecast.size() ) break;

						HashMap<String,String> hm = forecast.get(i);
						if( hm == null ) break;

						// Generate the time list
						String isoTemp = hm.get("iso8601");
						point.isoTime = new String(isoTemp);
						// The first entry's zone offset is stored on the city as its local time
						// offset.
						if( i == 0 ) city.setLocalTimeOffset(Clock.extractOffset(isoTemp));

						// Temperature
						String raw = hm.get("temperature");
						// A missing or non-numeric temperature or comfort value throws, and the
						// catch below empties the whole list instead of keeping a partial chart.
						float tempRaw = Float.parseFloat(raw);
						point.temp = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(tempRaw,c);
						point.tempText = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(point.temp,c);

						// Comfort Temperature
						raw = hm.get("comfort");
						float comfortRaw = Float.parseFloat(raw);
						point.comfort = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(comfortRaw,c);

						// Precipitation Probability
						point.precipProb = ChartDrawing.parseRounded(hm.get("precip_prob"));
						// The type stays 0 when the probability is 0. Otherwise the trend decides;
						// without trend data, a raw temperature below 32 gives -1 and anything
						// else gives 1, and the result then passes through applyPrecipitationFlag.
						if (point.precipProb != 0)
						{
							point.precipType = DeviceUtils.getPrecipitationTrend(hm);
							if (point.precipType == 0) {
								// No precip trend data. Use low-level icon instead.
								point.precipType = (tempRaw < 32) ? -1 : 1;
								point.precipType = DeviceUtils.applyPrecipitationFlag(hm, point.precipType);
							}
						}

						point.iconName = ChartDrawing.parseIconCode(hm.get("icon_name"), c);

						points.add(point);
					}
				}
			} catch (Exception e) {
				points.clear();
			}

			// Temperature and comfort share one range, so both curves are plotted on the same
			// axis.
			int low = 10000;
			int high = -10000;
			for (ChartPoint p: points) {
				if( low > p.temp ) low = p.temp;
				if( high < p.temp ) high = p.temp;

				if( low > p.comfort) low = p.comfort;
				if( high < p.comfort) high = p.comfort;

			}

			float offset = this.columnWidth/2.0f;

			float height = (this.chartHeight - this.lowerMargin - this.bottomMargin);
			float baseY = this.chartHeight - this.bottomMargin;
			float range = high - low;

			// A flat series would divide by zero here. With range 1 every point has temp - low = 0
			// and lands on baseY; for example, all values at 20° give y = 255 at scale 1.
			if( range == 0 ) { range = 1; height/= 2; }

			float yFactor = height/ range;

			int count = points.size();
			for (int i=0; i<count; i++) {
				ChartPoint p = this.points.get(i);

				// Every point gets the same x, the middle of its own column bitmap; neighbouring
				// points are reached by shifting one column width.
				p.x = offset;
				// Example at scale 1: low 10 and high 20 give yFactor 180/10 = 18, so 15° lands at
				// 255 - 5*18 = 165 and 20° lands at 75, the lowerMargin.
				p.y = baseY - (p.temp - low)*yFactor;
				p.comfortY = baseY - (p.comfort - low)*yFactor;
			}

			// The raw value 32 is converted to display units in the same way as the forecast
			// temperatures. It gets a y position only if it falls within low..high.
			int tf = 32;
			tf = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(tf,c);
			if( tf >= low && tf <= high ) {
				freezingY = baseY - (tf - low)*yFactor;
			}
			else
				freezingY = -1;
		}

		public void clearPoints() {
			points.clear();
		}


		/**
		 * Number of columns that 48 hours fill at the current update period; for example, 48/3 =
		 * 16.
		 */
		public static int getStep(Context c) {

			return (48/AppSettings.getUpdatePeriodHours(c));
		}

		public static int getHourCount() {

			return 48;
		}

		/**
		 * Renders each point into a columnWidth by chartHeight bitmap: background, freezing line,
		 * comfort area and line, temperature area, line and dot, value, precipitation, icon, hour,
		 * and date band. It then posts the bitmap to the cell's ImageView. It must run after load,
		 * because an empty point list makes points.get(0) throw, which the constructor's retry
		 * loop counts as a failed attempt.
		 */
		public void draw() {

			ScreenForecast sc = ScreenForecast.get();

			RootActivity a = WeatherApp.getCurrentActivity();

			Typeface boldFont = FontProvider.getMediumFont(a);
			Typeface secondary = FontProvider.getLightFont(a);

			String zoneOffset = Clock.extractOffset(points.get(0).isoTime);

			int radius = Math.round(14 * scale);
			int radiusInner = Math.round(8 * scale);
			int lineStroke = Math.round(11 * scale);

			// bottom limits the background; ground, 180*scale above the bottom edge, is the line
			// that the filled areas drop to.
			float bottom = this.chartHeight - 40*scale;
			float innerWhite = 2 * scale;

			float ground = this.chartHeight - 180*scale;
			int updateminutes = AppSettings.getUpdatePeriodHours(a);

			int count = this.points.size();
			int chunkSize = getStep(a);

			// chunkSize is passed to the path builders as the point count; clamping it keeps index
			// + 1 within the list for the last column.
			if( chunkSize > count ) chunkSize = count;

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap image = Bitmap.createBitmap(this.columnWidth, this.chartHeight, conf);

			for (int i=0; i<count; i++) {
				Bitmap dest = Bitmap.createBitmap(image);
				Canvas c = new Canvas(dest);
				// CLEAR mode makes every pixel transparent before the column is drawn.
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				Paint paint = new Paint();
				ChartPoint point = this.points.get(i);

				/* BANDS */

				ChartDrawing.drawBackground(bottom, innerWhite, this.columnWidth, c);

				/* FREEZING LINE */

				if( freezingY != -1 ) {

					// The dashed line spans the full column width at freezingY; the path effect is
					// removed afterwards so later shapes draw solid.
					ChartDrawing.PaintStyles.applyDashedStroke(paint, this.columnWidth, scale);

					Path l = new Path();
					l.moveTo(0, freezingY);
					l.lineTo(this.columnWidth, freezingY);
					c.drawPath(l, paint);

					paint.setPathEffect(null);
				}

				/* COMFORT */

				int pathEffectSize = 80;
				// Radius 80 rounds the corners where the comfort outline bends at this column's
				// point and at its neighbours.
				paint.setPathEffect(new CornerPathEffect(pathEffectSize));

				ChartDrawing.PaintStyles.applyFillStyle(paint);

				Path path = ChartDrawing.AreaPaths.comfortCurvePath(i, chunkSize, ground, this.columnWidth, this.points);

				ChartDrawing.GradientPaints.applyFaintGradient(paint, ground, this.lowerMargin);

				// The comfort area and the comfort line appear only while the comfort setting is
				// on.
				if( AppSettings.isComfortShown(a) ) c.drawPath(path, paint);
				paint.setShader(null);

				// The light shadow applies to the comfort line stroke drawn next.
				ChartDrawing.applyLightShadow(paint, scale);

				ChartDrawing.PaintStyles.applyNoStyle(paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10*scale);

				path = ChartDrawing.LinePaths.comfortLinePath(i, chunkSize, this.columnWidth, this.points,scale);

				paint.setColor(translucentWhite);
				if( AppSettings.isComfortShown(a) ) c.drawPath(path, paint);
				paint.setPathEffect(null);

				/* TEMPERATURE */

				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				// The shadow is cleared so the temperature area fill has none.
				paint.clearShadowLayer();

				path = ChartDrawing.AreaPaths.temperatureCurvePath(i, chunkSize, ground, this.columnWidth, this.points);

				ChartDrawing.GradientPaints.applyWarmGradient(paint, ground, this.lowerMargin);

				c.drawPath(path, paint);
				paint.setShader(null);

				// The dot and the temperature line are drawn with a dark shadow. The dot is drawn
				// again without shadow after the line, so it covers the line's end.
				ChartDrawing.applyDarkShadow(paint, scale);

				paint.setStyle(Paint.Style.FILL);
				c.drawCircle(point.x, point.y, radius, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10*scale);

				path = ChartDrawing.LinePaths.temperatureLinePath(i, chunkSize, this.columnWidth, this.points);

				paint.setColor(AppConstants.colorRed);
				c.drawPath(path, paint);

				/* TEMPERATURE - VALUES */

				paint.setStyle(Paint.Style.FILL);
				paint.clearShadowLayer();
				c.drawCircle(point.x, point.y, radius, paint);

				// The value sits 67*scale above the dot; drawTemperature puts the top of the
				// digits at this y.
				float yNow = point.y - 67*scale;

				ChartDrawing.drawTemperature(c, scale, paint, point.temp, point.tempText, point.x, yNow, a);

				paint.setColor(Color.parseColor("#ffffff"));
				paint.clearShadowLayer();
				c.drawCircle(point.x, point.y, radiusInner, paint);

				/* PRECIPITATION */

				yNow = this.chartHeight - 188*scale;
				// The precipitation row sits at a fixed 188*scale above the bottom, whatever the
				// temperature.
				ChartDrawing.drawPrecipitation(c, scale, paint, point.precipProb, point.precipType, point.x, yNow, this.chartHeight, a);

				/* ICONS */

				float width = 138 * scale/ 2;
				// The icon box is 138*scale wide (half-width 69*scale) and 78*scale high, centred
				// on the point, with its bottom 96*scale above the column's bottom.
				float height = 78 * scale;

				yNow = this.chartHeight - 96*scale - height;
				Drawable d;

				d = DeviceUtils.getIconDrawable(point.iconName,a);
				if( d != null )
					d.setBounds(  (int)(point.x - width),
								  (int)(yNow),
								  (int)(point.x + width),
								  (int)(yNow + height) );

				if( d != null )
					d.draw(c);

				/* HOUR */

				paint.setTypeface(boldFont);
				paint.setTextSize(30 * scale );
				paint.setColor(Color.parseColor("#99ffffff"));
				paint.setTextAlign(Paint.Align.CENTER);
				paint.clearShadowLayer();

				yNow = this.chartHeight - 57*scale;

				// Shows the hour of this point in the forecast's own zone, for example "3 PM" or
				// "15:00".
				String value = ChartDrawing.TimeLabelFormatter.formatHour(point.isoTime, a);
				c.drawText( value , point.x, yNow, paint );


				/* DATE */

				paint.setTypeface(secondary);
				paint.setTextSize(30 * scale );
				paint.setColor(Color.parseColor("#7fffffff"));
				paint.setTextAlign(Paint.Align.LEFT);

				paint.clearShadowLayer();

				/* Day boundaries, measured from the first column. */
				if (i==0)
				{
					// Each column covers the update period in hours, read into updateminutes, so
					// interval is pixels per hour. Example with a 1-hour period at scale 1:
					// interval is 135, and a first point at hour 15 gives firstStart 9,
					// firstDayEdge 9*135 + 67.5 = 1282.5, secondDayEdge 1282.5 + 3240 = 4522.5 and
					// dayWidth 6480.
					float interval = ((float)this.columnWidth/updateminutes);
					int firstStart = 24 - Integer.parseInt(Clock.formatHour(points.get(0).isoTime, a));

					// Half a column is added because the first point sits in the middle of column
					// 0.
					firstDayEdge = (firstStart * interval) + (this.columnWidth/2.0f);
					secondDayEdge = firstDayEdge + (24 * interval);
					dayWidth = 48*interval;
				}

				float calendarNow = this.chartHeight - 39*scale;
				int grad1 = Color.parseColor("#08ffffff");
				int grad2 = Color.parseColor("#08000000");
				final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setStyle(Paint.Style.FILL);

				// Band edges are in whole-chart coordinates. Subtracting this column's left edge,
				// i columns in, draws only the slice of each band that falls inside this bitmap.
				float xOffset = this.columnWidth * i;
				float x0 = 0;
				Path gpath = new Path();
				gpath.reset();

				// Alternating light and dark fills mark today, tomorrow and the day after along
				// the 39*scale-high strip at the bottom; the third band runs 24 columns past the
				// second midnight.
				p.setColor(grad1);
				gpath.moveTo(x0 - xOffset, this.chartHeight);
				gpath.lineTo(x0 - xOffset, calendarNow);
				gpath.lineTo(firstDayEdge - xOffset, calendarNow);
				gpath.lineTo(firstDayEdge - xOffset, this.chartHeight);
				c.drawPath(gpath, p);

				gpath.reset();
				p.setColor(grad2);
				gpath.moveTo(firstDayEdge - xOffset, this.chartHeight);
				gpath.lineTo(firstDayEdge - xOffset, calendarNow);
				gpath.lineTo(secondDayEdge - xOffset, calendarNow);
				gpath.lineTo(secondDayEdge - xOffset, this.chartHeight);
				c.drawPath(gpath, p);

				gpath.reset();
				p.setColor(grad1);
				gpath.moveTo(secondDayEdge - xOffset, this.chartHeight);
				gpath.lineTo(secondDayEdge - xOffset, calendarNow);
				gpath.lineTo(secondDayEdge - xOffset + (24*this.columnWidth), calendarNow);
				gpath.lineTo(secondDayEdge - xOffset + (24*this.columnWidth), this.chartHeight);
				c.drawPath(gpath, p);

				/* Set the text drawings. */
				yNow = this.chartHeight - 9*scale;
				x0 = 30*scale;

				// The three labels use offsets of 0, one day (86400000 ms) and two days from the
				// first point, in its own zone. A doubled period left by the abbreviated month
				// pattern is collapsed to one.
				String formattedDate = Clock.formatDayColored("EEEE d MMM.",points.get(0).isoTime, zoneOffset, 0, paint);
				String dateToDisplayToday = DeviceUtils.toTitleCase(formattedDate.replace("..","."));
				// Label x positions are shifted by xOffset too, so each label lands in the columns
				// it spans and is clipped at the bitmap edges.
				float xEnd = x0 - xOffset;
				Rect bounds = new Rect();

				paint.getTextBounds(dateToDisplayToday, 0, dateToDisplayToday.length(), bounds);
				// Today's label is drawn only if it fits between 30*scale and the first midnight;
				// tomorrow's label is always drawn from the first midnight.
				if (bounds.width() < (firstDayEdge - (30*scale))) c.drawText(dateToDisplayToday, xEnd, yNow, paint);

				formattedDate = Clock.formatDayColored("EEEE d MMM.",points.get(0).isoTime, zoneOffset, 86400000, paint);
				dateToDisplayToday = DeviceUtils.toTitleCase(formattedDate.replace("..","."));
				xEnd = x0 - xOffset + firstDayEdge;
				c.drawText(dateToDisplayToday, xEnd, yNow, paint);

				formattedDate = Clock.formatDayColored("EEEE d MMM.",points.get(0).isoTime, zoneOffset, 86400000*2, paint);
				dateToDisplayToday = DeviceUtils.toTitleCase(formattedDate.replace("..","."));
				paint.getTextBounds(dateToDisplayToday, 0, dateToDisplayToday.length(), bounds);
				xEnd = x0 - xOffset + secondDayEdge;

				// The third label needs the space between the second midnight and dayWidth to
				// exceed x0 plus its width; the example above leaves 6480 - 4522.5 = 1957.5 px.
				if ((dayWidth-secondDayEdge) > ((x0) + bounds.width())) c.drawText(dateToDisplayToday, xEnd, yNow, paint);

				// Convert the bitmap to the image, and snap in the view.

				try {
					// Cells are found by resource name, so the layout needs an imageView48_<i>
					// cell with image and selector children for each drawn index. A missing cell
					// ends in the empty catch and that column is skipped.
					int forecast48Index = a.getResources().getIdentifier("imageView48_"+i, "id", a.getPackageName());

					RelativeLayout layout = (RelativeLayout) sc.forecast48Layout.findViewById(forecast48Index);

					final ImageView imageView = (ImageView) layout.findViewById(a.getResources().getIdentifier("image", "id", a.getPackageName()));
					final LinearLayout selectionLayer = (LinearLayout) layout.findViewById(a.getResources().getIdentifier("selector", "id", a.getPackageName()));

					final Bitmap img = dest;

					if( imageView != null ) {
						// Views are updated on the UI thread.
						imageView.post(new Runnable() {
							public void run() {
								// Setting null first detaches the previous bitmap before the new
								// one is set.
								imageView.setImageBitmap(null);
								imageView.setImageBitmap(img);

								RelativeLayout.LayoutParams relopara = (RelativeLayout.LayoutParams) selectionLayer.getLayoutParams();
								// The selector's bottom margin equals the 39*scale height of the
								// date strip drawn at calendarNow.
								relopara.setMargins(0,0,0,(int)(39*scale));
								selectionLayer.setLayoutParams(relopara);
							}
						});
					}
				}
				catch( Exception e ) { }
			} // end for
		}

		/**
		 * With slide true it re-attaches the hourly cell listeners, calls animateFade on the
		 * imageView48_A cell and makes the hourly scroll view visible; with slide false only
		 * updateWeights runs.
		 */
		public void showViews(final RootActivity a, final boolean slide) {

			try {
				a.runOnUiThread(new Runnable() {
					public void run() {

						ScreenForecast.updateWeights();

						if( slide ) { ForecastSelection.applyCellListeners(ForecastSelection.selectionTouchListener, true); }

						ScreenForecast sc = ScreenForecast.get();
						if (sc != null) {
							if ( slide ) {
								final int forecast48index = ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "imageView48_A");
								final RelativeLayout screen = (RelativeLayout) sc.forecast48Layout.findViewById(forecast48index);
								ScreenForecast.animateFade(screen, true);
							}

							if( slide ) {
								sc.scrollView48.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
			catch( Exception e ) { }
			catch( java.lang.OutOfMemoryError o ) {}
		}


	} // end class HourlyChart



	/**
	 * Holds one point per forecast day and draws getMaxDays columns, placed in cells named
	 * imageView15_<index>; columns beyond the loaded points have their images cleared.
	 */
	static class DailyChart {

		/**
		 * -1 until a daily load sees a forecast; after that, the number of daily entries, or one
		 * fewer when yesterday is skipped. It is shared by getDayCount and therefore by load and
		 * draw.
		 */
		static int dayCount = -1;

		/**
		 * Returns the loaded day count, or 15 when no forecast has set one.
		 */
		public static int getDayCount(Context c)
		{
			try {
				if (dayCount != -1) return dayCount;
			}
			catch( Exception e ) {
			}
			return 15;
		}

		/**
		 * Number of daily cells that draw and recycleImages visit; hideSelectors visits one index
		 * more.
		 */
		public static int getMaxDays() {

			return 16;
		}

		public void addPoint(ChartPoint p) {
			points.add(p);
		}

		public void clearPoints() {
			points.clear();
		}

		CopyOnWriteArrayList<ChartPoint> points = new CopyOnWriteArrayList<ChartPoint>();
		int columnWidth = 0;
		int chartHeight = 0;
		float scale = 0;
		float freezingY = -1;
		int lowerMargin = 0;
		int bottomMargin = 0;

		/**
		 * Fills points from the daily forecast and maps high, low and comfort onto one y scale.
		 * Any failure clears all daily points.
		 */
		public void load(CityData city, Context c, float newScale) {

			this.scale = newScale/1;
			this.columnWidth = (int) (135*scale);
			this.chartHeight = (int) (603*scale);
			this.lowerMargin = (int) (90*scale);
			this.bottomMargin = (int) (260*scale);

			int maxDays;

			try {
				ArrayList<HashMap<String,String>> forecast = city.getForecast15();
				// Reset first, so a null forecast leaves getDayCount at its default of 15.
				dayCount = -1;

				if( forecast != null ) {
					int sz = forecast.size();
					dayCount = sz;

					// The loop limit is the day count just stored, read back through getDayCount.
					maxDays = getDayCount(c);
					int firstDayBound;
					Paint dayLbl = new Paint();

					// Index 0 is yesterday when it is available. Skipping it while it is hidden
					// also reduces the day count by one.
					if( AppSettings.isYesterdayShown(c) || WeatherFormatter2.WeatherDisplay.todayIndex(c, city) - 1 < 0) { firstDayBound = 0; }
					else { firstDayBound = 1; dayCount = dayCount - 1; }

					// Example: 16 entries with yesterday hidden give dayCount 15, and the loop
					// reads forecast indices 1 through 14; point 0 then holds forecast index 1.
					for (int i=firstDayBound; i<maxDays; i++) {
						ChartPoint point = new ChartPoint();
						HashMap<String,String> hm = forecast.get(i);

						String s = hm.get("high_temp");
						float rawHi = Float.parseFloat(s);

						s = hm.get("low_temp");
						float rawLo = Float.parseFloat(s);

						// A missing high, low or comfort value throws (Float.parseFloat rejects
						// null), and the catch at the end clears every daily point.
						float tComfort = Float.parseFloat( hm.get("comfort") );

						String isoTime = hm.get("iso8601");
						point.isoTime = new String(isoTime);

						String label = "";

						String displayFormat = "d MMM";
						boolean shorten = false;

						if( i > -10 ) { displayFormat = "d MMM"; shorten = true; }
						else { displayFormat = "EEE"; shorten = false; }

						// The label is formatted from forecast index i. dayLbl's color after the
						// call is kept as labelColor for the weekday text.
						label = WeatherFormatter2.WeatherDisplay.formatDayColored(c, city, i, dayLbl, displayFormat);

						if( shorten ) { label = label.replace("..","."); label = DeviceUtils.abbreviateDayName(label); }

						point.dayLabel = new String(label);
						point.labelColor = dayLbl.getColor();

						point.high = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(rawHi,c);
						point.highText = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(point.high,c);

						point.low = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(rawLo,c);
						point.lowText = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(point.low,c);

						point.comfort = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(tComfort,c);

						// The forecast index times one day in milliseconds; for example, index 2
						// gives 172800000.
						point.timeOffset = (86400000*i) + 0;

						point.precipProb = ChartDrawing.parseRounded( hm.get("precip_prob") );
						if (point.precipProb != 0)
						{
							point.precipType = DeviceUtils.getPrecipitationTrend(hm);

							// Without trend data the mean of the raw high and low decides: (30 +
							// 36)/2 = 33 gives 1, and (28 + 34)/2 = 31 gives -1.
							if (point.precipType == 0) {
								// No precip trend data. Use low-level icon instead.
								point.precipType = ( (rawHi + rawLo)/2 < 32 ) ? -1 : 1;
								point.precipType = DeviceUtils.applyPrecipitationFlag(hm,point.precipType);
							}

						}

						point.iconName = ChartDrawing.parseIconCode(hm.get("icon_name"), c);

						dailyChart.addPoint(point);
					}

					// The range spans highs, lows and comfort together, so all three curves share
					// one axis.
					int low = 10000;
					int high = -10000;
					for (ChartPoint p: points) {
						if( low > p.high ) low = p.high;
						if( high < p.high ) high = p.high;

						if( low > p.low ) low = p.low;
						if( high < p.low ) high = p.low;

						if( low > p.comfort) low = p.comfort;
						if( high < p.comfort) high = p.comfort;
					}

					float offset = this.columnWidth/2.0f;

					float height = (this.chartHeight - this.lowerMargin - this.bottomMargin);
					float baseY = this.chartHeight - this.bottomMargin;
					float range = high - low;

					if( range == 0 ) { range = 1; height/= 2; }

					float yFactor = height/ range;

					int count = points.size();
					for (int i=0; i<count; i++) {
						ChartPoint p = this.points.get(i);

						p.x = offset;
						// Example at scale 1: baseY is 603 - 260 = 343 and height is 603 - 90 -
						// 260 = 253. With low 0 and high 23, yFactor is 11, so a high of 23 lands
						// at 90 and a low of 0 at 343.
						p.highY = baseY - (p.high - low)*yFactor;
						p.lowY = baseY - (p.low - low)*yFactor;
						p.comfortY = baseY - (p.comfort - low)*yFactor;
					}

					// Freezing line
					int tf = 32;
					tf = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(tf,c);
					if( tf >= low && tf <= high ) {
						freezingY = baseY - (tf - low)*yFactor;
					}
					else
						freezingY = -1;
				}
			} catch (Exception e) {
				dailyChart.clearPoints();
			}

		}

		/**
		 * Draws getMaxDays columns; sz, the loaded day count, limits which neighbours the path
		 * builders look up. A column with no point fails at points.get, has its image cleared on
		 * the UI thread, and the loop moves to the next column.
		 */
		public void draw() {
			ScreenForecast sc = ScreenForecast.get();
			RootActivity a = WeatherApp.getCurrentActivity();

			int count = getMaxDays();

			int sz = getDayCount(a);

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap image = Bitmap.createBitmap(this.columnWidth, this.chartHeight, conf);

			for (int i=0; i<count; i++) {

				Bitmap dest = Bitmap.createBitmap(image);
				Canvas c = new Canvas(dest);
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				Paint paint = new Paint();

				ChartPoint point = null;

				int pathEffectSize = 80;
				int radius;
				int radiusInner;
				int lineStroke;

				float bottom;
				float innerWhite;

				try {
					point = this.points.get(i);
					radius = Math.round(14 * scale);
					radiusInner = Math.round(8 * scale);

					lineStroke = Math.round(11 * scale);

					// The background runs all the way to the bottom edge of the daily column.
					bottom = this.chartHeight - 0*scale;
					innerWhite = 2 * scale;

				}
				catch(Exception e) {
					// The blanked column is found by the same imageView15_<i> name that a drawn
					// column would use.
					int dayColumnIndex = a.getResources().getIdentifier("imageView15_"+i, "id", a.getPackageName());
					final RelativeLayout chartColumn = (RelativeLayout) sc.forecast15Layout.findViewById(dayColumnIndex);

					final ImageView imageView = (ImageView) chartColumn.findViewById(a.getResources().getIdentifier("image", "id", a.getPackageName()));
					imageView.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(null);
							imageView.setImageDrawable(null);
						}
					});
					continue;
				}

				float ground = this.chartHeight - 180*scale;

				/* BANDS */

				ChartDrawing.drawBackground(bottom, innerWhite, this.columnWidth, c);

				// Freezing line.
				if( freezingY != -1 ) {
					ChartDrawing.PaintStyles.applyDashedStroke(paint, this.columnWidth, scale);

					Path l = new Path();
					l.moveTo(0, freezingY);
					l.lineTo(this.columnWidth, freezingY);
					c.drawPath(l, paint);

					paint.setPathEffect(null);
				}

				// PATH EFFECT
				paint.setPathEffect(new CornerPathEffect(pathEffectSize));
				ChartDrawing.PaintStyles.applyFillStyle(paint);

				Path path = ChartDrawing.AreaPaths.comfortCurvePath(i, sz, ground, this.columnWidth, this.points);

				ChartDrawing.GradientPaints.applyFaintGradient(paint, ground, this.lowerMargin);
				if( AppSettings.isComfortShown(a) ) c.drawPath(path, paint);

				/* COMFORT LINE */

				paint.setShader(null);

				ChartDrawing.applyLightShadow(paint, scale);
				ChartDrawing.PaintStyles.applyNoStyle(paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10*scale);

				path = ChartDrawing.LinePaths.comfortLinePath(i, sz, this.columnWidth, this.points,scale);

				paint.setColor(translucentWhite);
				if( AppSettings.isComfortShown(a) ) c.drawPath(path, paint);
				paint.setPathEffect(null);

				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.clearShadowLayer();

				/* UPPER - FILLS */

				path = ChartDrawing.AreaPaths.upperCurvePath(i, sz, ground, this.columnWidth, this.points);

				ChartDrawing.GradientPaints.applyWarmGradient(paint, ground, this.lowerMargin);
				c.drawPath(path, paint);
				paint.setShader(null);

				/* LOWER - FILLS */

				path = ChartDrawing.AreaPaths.lowerCurvePath(i, sz, ground, this.columnWidth, this.points);

				ChartDrawing.GradientPaints.applyCoolGradient(paint, ground, this.lowerMargin);
				c.drawPath(path, paint);
				paint.setShader(null);

				ChartDrawing.applyDarkShadow(paint, scale);
				paint.setStyle(Paint.Style.FILL);

				// Dots are drawn with the dark shadow before the outlines and again without it
				// after, so they sit on top of the lines.
				paint.setColor(AppConstants.colorRed);

				c.drawCircle(point.x, point.highY, radius, paint);
				paint.setColor(AppConstants.colorBlue);
				c.drawCircle(point.x, point.lowY, radius, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(10*scale);

				/* UPPER - OUTLINE */
				paint.setColor(AppConstants.colorRed);
				path = ChartDrawing.LinePaths.upperLinePath(i, sz, this.columnWidth, this.points);

				c.drawPath(path, paint);

				/* LOWER - OUTLINE */
				paint.setColor(AppConstants.colorBlue);
				path = ChartDrawing.LinePaths.lowerLinePath(i, sz, this.columnWidth, this.points);
				c.drawPath(path, paint);

				/* TEMPERATURE - VALUES */

				paint.setStyle(Paint.Style.FILL);
				paint.clearShadowLayer();

				paint.setColor(AppConstants.colorRed);
				c.drawCircle(point.x, point.highY, radius, paint);

				paint.setColor(AppConstants.colorBlue);
				c.drawCircle(point.x, point.lowY, radius, paint);

				paint.setColor(Color.parseColor("#ffffff"));
				c.drawCircle(point.x, point.highY, radiusInner, paint);
				c.drawCircle(point.x, point.lowY, radiusInner, paint);

				// Numbers.
				float yNow = point.highY - 67*scale;
				ChartDrawing.drawTemperature(c, scale, paint, point.high, point.highText, point.x, yNow, a);

				// The low value goes 30*scale below its dot, while the high value sits 67*scale
				// above its dot.
				yNow = point.lowY + 30*scale;
				ChartDrawing.drawTemperature(c, scale, paint, point.low, point.lowText, point.x, yNow, a);

				/* PRECIP */

				yNow = this.chartHeight - 147*scale;

				paint.clearShadowLayer();
				ChartDrawing.drawPrecipitation(c, scale, paint, point.precipProb, point.precipType, point.x, yNow, this.chartHeight, a);

				/* ICONS */

				float width = 138 * scale / 2;
				float height = 78 * scale;

				// The daily icon bottom is 54*scale above the column's bottom, lower than in the
				// hourly chart.
				yNow = this.chartHeight - 54*scale - height;

				Drawable d = DeviceUtils.getIconDrawable(point.iconName,a);
				if( d != null )
					d.setBounds( 	(int)(point.x - width),
									(int)(yNow),
									(int)(point.x + width),
									(int)(yNow + height) );
				if( d != null ) d.draw(c);

				/* WEEKDAY */

				// Custom font.
				Typeface font = FontProvider.getMediumFont(a);

				paint.setTypeface(font);
				paint.setTextSize(30 * scale );
				paint.setColor(Color.parseColor("#99ffffff"));
				paint.setTextAlign(Paint.Align.CENTER);
				paint.clearShadowLayer();

				yNow = this.chartHeight - 17*scale;
				// The color captured from the day formatter during load replaces the default label
				// color.
				paint.setColor(point.labelColor);

				c.drawText( point.dayLabel, point.x, yNow, paint );

				String dayColumnLabel = "imageView15_";
				int dayColumnIndex = a.getResources().getIdentifier(dayColumnLabel+i, "id", a.getPackageName());

				// Lookups are chained directly, so a missing cell throws, and the constructor's
				// retry loop counts that as a failed attempt.
				final ImageView imageView = (ImageView) sc.forecast15Layout.findViewById(dayColumnIndex).findViewById(a.getResources().getIdentifier("image", "id", a.getPackageName()));

				final Bitmap img = dest;

				imageView.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(null);
								imageView.setImageBitmap(img);
							}
						}
				);

			} // end for


		} // end function - draw()


		/**
		 * With slide true it re-attaches the daily cell listeners, calls animateFade on the
		 * imageView15_A cell and makes the daily scroll view visible; with slide false only
		 * updateWeights runs.
		 */
		public void showViews(final RootActivity a, final boolean slide) {

			a.runOnUiThread(new Runnable() {
				public void run() {

					ScreenForecast.updateWeights();

					if( slide ) { ForecastSelection.applyCellListeners(ForecastSelection.selectionTouchListener, false); }
					ScreenForecast sc = ScreenForecast.get();
					if( sc != null ) {
						if ( slide ) ScreenForecast.animateFade((RelativeLayout) sc.forecast15Layout.findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "imageView15_A")), false);
						if( slide ) {
							sc.scrollView15.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

	} // end class DailyChart

	/**
	 * Hides the selector layer of every hourly and daily cell, then resets the selection state.
	 * The hourly loop has no catch, so all 48 hourly cells must exist. The daily loop visits
	 * getMaxDays() + 1 = 17 indices and skips missing cells through its catch.
	 */
	public static void hideSelectors() {
		ScreenForecast sc = ScreenForecast.get();
		if( sc != null ) {
			RootActivity a = WeatherApp.getCurrentActivity();
			if( a != null ) {
				Resources r = a.getResources();
				String packageName = a.getPackageName();

				for( int i = 0; i < 48; i++ ) {
					final int cellIndex = r.getIdentifier("imageView48_"+i, "id", packageName);
					RelativeLayout cell = (RelativeLayout) sc.forecast48Layout.findViewById(cellIndex);
					// Selector
					LinearLayout selectionLayer = (LinearLayout) cell.findViewById(a.getResources().getIdentifier("selector", "id", a.getPackageName()));
					selectionLayer.setVisibility(View.INVISIBLE);
				}

				for( int i = 0; i < DailyChart.getMaxDays()+1; i++ ) {
					try {
						final int cellIndex = r.getIdentifier("imageView15_"+i, "id", packageName);
						RelativeLayout cell = (RelativeLayout) sc.forecast15Layout.findViewById(cellIndex);
						// Selector
						LinearLayout selectionLayer = (LinearLayout) cell.findViewById(a.getResources().getIdentifier("selector", "id", a.getPackageName()));
						selectionLayer.setVisibility(View.INVISIBLE);
					}
					catch( Exception e) { /* Protect against maximum days. */ }
				}

				ForecastSelection.resetSelection();
			}
		}
	}

	/**
	 * Frees the bitmaps of all hourly or all daily cell images and sets those ImageViews to GONE.
	 * Called off the main looper, it re-posts itself to the main thread and returns at once, so
	 * the recycling happens later, not before the caller continues.
	 */
	static void recycleImages(final boolean hourly) {

		// If this is not the UI thread.
		if( Looper.getMainLooper().equals(Looper.myLooper()) != true ) {
			// A Handler on the main looper runs the same call there with the same flag.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					recycleImages(hourly);
				}
			});
			return;
		}

		ScreenForecast sc = ScreenForecast.get();
		if( sc != null ) {
			RootActivity a = WeatherApp.getCurrentActivity();
			if( a != null ) {

				try {
					if( hourly ) {
						for (int i = 0; i < HourlyChart.getHourCount(); i++) {

							ImageView view = null;
							try {
								view = (ImageView) ((RelativeLayout) sc.forecast48Layout.findViewById(a.getResources().getIdentifier("imageView48_"+i, "id", a.getPackageName())))
										.findViewById(a.getResources().getIdentifier("image", "id", a.getPackageName()));
							} catch (Exception e) {
							}

							if (view != null) {
								// Recycle.
								BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
								if (drawable != null) {
									Bitmap bitmap = drawable.getBitmap();
									if (bitmap != null) {
										// The bitmap is recycled before the view lets go of it;
										// the view is then cleared and hidden so it no longer
										// draws the recycled bitmap.
										bitmap.recycle();

										// Remove the image itself.
										view.setImageBitmap(null);

										view.setVisibility(View.GONE);
									}
								}
							}
						} // end for
					}
					else {
						// Daily cells 0 through getMaxDays() - 1, which is 0 through 15.
						for (int i = 0; i < DailyChart.getMaxDays(); i++) {

							ImageView view = null;
							try {
								view = (ImageView) ((RelativeLayout) sc.forecast15Layout.findViewById(a.getResources().getIdentifier("imageView15_"+i, "id", a.getPackageName())))
										.findViewById(a.getResources().getIdentifier("image", "id", a.getPackageName()));
							} catch (Exception e) {
							}

							if (view != null) {
								// Recycle.
								BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
								if (drawable != null) {
									Bitmap bitmap = drawable.getBitmap();
									if (bitmap != null) {
										bitmap.recycle();

										// Remove the image itself.
										view.setImageBitmap(null);

										view.setVisibility(View.GONE);
									}
								}
							}
						} // end for

					}
				}
				catch( Exception e ) { }
				catch( OutOfMemoryError e) { }
			}
		}
	}

	/**
	 * Prepares the forecast screen for a rebuild on the calling thread. It pauses the carousel,
	 * scrolls both charts to the start and hides them, binds the info views, passes null listeners
	 * to both cell sets, and recycles both sets of images. Carousel.isActive stays true until the
	 * constructor's worker finishes.
	 */
	public static void showForecast() {
		ScreenForecast sc = ScreenForecast.get();
		if( sc != null ) {
			Carousel.isPaused = true;

			sc.scrollView48.scrollTo(0,0);
			sc.scrollView48.setVisibility(View.INVISIBLE);

			InfoBinder.bind();

			final boolean slide = true;
			// true selects the hourly cells here and false the daily cells further down, matching
			// how showCharts later attaches selectionTouchListener.
			ForecastSelection.applyCellListeners(null, slide);

			ForecastCharts.recycleImages(true);

			Carousel.isActive = true;

			sc.scrollView15.scrollTo(0,0);
			sc.scrollView15.setVisibility(View.INVISIBLE);

			ScreenBase.refresh();

			ForecastSelection.applyCellListeners(null, false);
			ForecastCharts.recycleImages(false);

		}

	}


	/**
	 * Values for one column. Hourly loads fill temp, tempText and y. Daily loads fill high, low,
	 * their text levels, highY, lowY, dayLabel, labelColor and timeOffset. Both fill comfort,
	 * comfortY, the precipitation fields, iconName and isoTime, and both set x to the middle of
	 * the column.
	 */
	static class ChartPoint {
		int high = 0;
		/**
		 * The *Text fields hold the result of getTemperatureLevel, which drawTemperature sets as
		 * the paint color.
		 */
		int highText = 0;
		int low = 0;
		int lowText = 0;

		int temp = 0;
		int tempText = 0;

		float x = 0;
		float y = 0;

		float highY = 0;
		float lowY = 0;
		float comfortY = 0;

		int comfort = 0;

		int precipProb = 0;
		/**
		 * 0 means no precipitation icon; -1 and 1 select the two icons in drawPrecipitation.
		 */
		int precipType = 0;

		int iconName = 0;
		long timeOffset = 0;
		String isoTime = null;

		String dayLabel = null;
		int labelColor = 0;

	}

	static class ChartDrawing {

		/**
		 * Fills the column from y 0 to bottom with a vertical gradient from transparent to a faint
		 * dark tint. It then fills thin strips innerWhite wide with a gradient from transparent to
		 * faint white, the first one at the left edge.
		 */
		static void drawBackground(float bottom, float innerWhite, float columnWidth, Canvas c) {

			// BANDS - DARK AND LIGHT UNDERLAY

			final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);

			p.setAntiAlias(true);
			float x0 = 0;
			float x1 = columnWidth;
			float y0 = 0;
			float y1 = bottom;

			float xOffset = columnWidth/-innerWhite;

			Path gpath = new Path();
			// Large tinted block

			gpath.moveTo(x0, y0);
			gpath.lineTo(x0, y1);
			gpath.lineTo(x1, y1);
			gpath.lineTo(x1, y0);

			// Alpha 0x19 is 25 of 255, about 10% opacity, for both the dark and the light tint.
			int s1 = 0x19000000;
			int s2 = 0x19ffffff;

			p.setShader(new LinearGradient(x0, y0, x0, y1, 0, s1, Shader.TileMode.CLAMP));
			c.drawPath(gpath, p);

			gpath.reset();

			x0 = 0;
			x1 = innerWhite;

			gpath.moveTo(x0, y0);
			gpath.lineTo(x0, y1);
			gpath.lineTo(x1, y1);
			gpath.lineTo(x1, y0);
			gpath.lineTo(x0, y0);

			gpath.moveTo(x0 + xOffset + innerWhite, y0);
			gpath.lineTo(x0 + xOffset + innerWhite, y1);
			gpath.lineTo(x0 + xOffset + innerWhite + innerWhite, y1);
			gpath.lineTo(x0 + xOffset + innerWhite + innerWhite, y0);
			gpath.lineTo(x0 + xOffset + innerWhite, y0);

			// Thin tinted block - far left, inner
			p.setShader(new LinearGradient(x0, y0, x0, y1, 0x00ffffff, s2, Shader.TileMode.CLAMP));
			c.drawPath(gpath, p);
		}

		/**
		 * Both shadows blur by 8*scale and drop 4*scale straight down; they differ only in shadow
		 * opacity, 0x88 against 0x1e.
		 */
		static void applyDarkShadow(Paint paint, float scale) {
			int color = Color.parseColor("#88000000");
			paint.setShadowLayer(8*scale, 0*scale, 4*scale, color);
		}

		static void applyLightShadow(Paint paint, float scale) {
			int color = Color.parseColor("#1e000000");
			paint.setShadowLayer(8*scale, 0*scale, 4*scale, color);
		}

		/**
		 * Draws nothing for a probability of 0 or below. Otherwise it draws an icon for type -1 or
		 * 1, then the number and a percent sign, with the whole group centred on x and its
		 * baseline at y.
		 */
		static void drawPrecipitation(Canvas c, float scale, Paint paint, int probability, int type, float x, float y, float chartHeight, Context a)
		{
			float iconSize = 30 * scale;
			if (probability > 0)
			{
				Typeface font = FontProvider.getRegularFont(a);
				paint.setStyle(Paint.Style.FILL);
				paint.setTypeface(font);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(36 * scale);
				paint.setColor(Color.parseColor("#cdf3ff"));

				int percentWidth = DeviceUtils.measureTextWidth("%", paint) + (int)(4 * scale);
				String textProb = "" + probability;
				int textWidth = DeviceUtils.measureTextWidth(textProb, paint) + (int)(0 * scale);

				int iconWidth = (int) iconSize;
				int iconHeight = (int) iconSize;
				// Example: with x = 67.5, a 30 px icon, 40 px of text and a 24 px percent sign,
				// the group is 94 px wide and starts at 67 - 47 = 20.
				int left = (int) x - (iconWidth + textWidth + percentWidth) / 2;
				int baseline = (int) y;

				float iconTop = 0;
				Drawable d = null;
				if (type == -1)
				{
					d = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(a, "___48s"), a);
					// Only the top of this icon moves down by 4*scale while its bottom stays on
					// the baseline, so it is drawn slightly shorter.
					iconTop = 4 * scale;
				}
				if (type == 1)
				{
					d = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(a, "___48r"), a);
				}
				if (d != null)
				{
					d.setBounds(left, (int)(iconTop + (baseline - iconHeight)), left + iconWidth, baseline);
					d.draw(c);
				}

				int textLeft = left + iconWidth;
				c.drawText(textProb, textLeft, baseline, paint);
				c.drawText("%", textLeft + textWidth, baseline, paint);
			}
		}

		/**
		 * Draws the absolute value so the digits are centred on x with their top at y. It adds a
		 * degree sign to the right and, for negatives, a minus sign 20*scale left of the digits.
		 * level is used as the color; the previous color and alpha are restored, but the typeface,
		 * size and shadow stay changed.
		 */
		static void drawTemperature(Canvas c, float scale, Paint paint, int temperature, int level, float x, float y, Context a)
		{
			Rect bounds = new Rect();

			String textTemp = "" + Math.abs(temperature);

			paint.setTypeface(FontProvider.getRegularFont(a));
			paint.clearShadowLayer();
			paint.setTextSize(54 * scale );

			paint.getTextBounds(textTemp, 0, textTemp.length(), bounds);
			applyDarkShadow(paint, scale);

			int tmpColor = paint.getColor(), tmpAlpha = paint.getAlpha();

			paint.setColor(level);

			// Subtracting bounds.left and bounds.top turns the measured glyph box into draw
			// coordinates; for example, bounds.top = -40 at y = 100 puts the baseline at 140.
			c.drawText(textTemp, x - bounds.width()/2 - bounds.left, y - bounds.top, paint);
			c.drawText("\u00b0", x + bounds.width()/2 + (1*scale), y - bounds.top, paint);

			if (temperature < 0)
			{
				c.drawText("-", x - bounds.width()/2 - (20*scale), y - bounds.top, paint);
			}

			paint.setColor(tmpColor);
			paint.setAlpha(tmpAlpha);
		}

		/**
		 * Each builder outlines the filled area under one curve for column index: from the
		 * previous point, through this column's point, to the next point, then down to ground.
		 * Every point has x = columnWidth/2, and the halfColumnWidth argument receives
		 * columnWidth, so at scale 1 the neighbours sit at -67.5 and 202.5. Each edge therefore
		 * cuts the shared segment at its midpoint, and adjacent bitmaps join.
		 */
		static class AreaPaths {
			// Hourly only
			public static Path temperatureCurvePath(int index, int count, float ground, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				Path p = new Path();

				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);

				if (index > 0) pre = points.get(index - 1); else pre = null;
				if (index < (count - 1)) post = points.get(index + 1); else post = null;

				p.reset();
				p.moveTo(point.x, ground);

				// First column: with no left neighbour, the top starts flat at this point's height
				// from x 0.
				if (pre == null)
				{
					p.lineTo(0, ground);
					p.lineTo(0, point.y);
				}
				else
				{
					p.lineTo(pre.x - halfColumnWidth, ground);
					p.lineTo(pre.x - halfColumnWidth, pre.y);
				}

				p.lineTo(point.x, point.y);

				// Last column, index count - 1: the top runs flat at this point's height to the
				// right edge.
				if (post == null)
				{
					p.lineTo(halfColumnWidth, point.y);
					p.lineTo(halfColumnWidth, ground);
				}
				else
				{
					p.lineTo(post.x + halfColumnWidth, post.y);
					p.lineTo(post.x + halfColumnWidth, ground);
				}

				p.lineTo(point.x, ground);
				return p;
			}

			// Daily Only
			public static Path lowerCurvePath(int index, int count, float ground, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				// Same outline as temperatureCurvePath, built on lowY.
				Path p = new Path();

				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);

				if (index > 0) pre = points.get(index - 1); else pre = null;
				if (index < (count - 1)) post = points.get(index + 1); else post = null;

				p.reset();
				p.moveTo(point.x, ground);

				if (pre == null)
				{
					p.lineTo(0, ground);
					p.lineTo(0, point.lowY);
				}
				else
				{
					p.lineTo(pre.x - halfColumnWidth, ground);
					p.lineTo(pre.x - halfColumnWidth, pre.lowY);
				}

				p.lineTo(point.x, point.lowY);

				if (post == null)
				{
					p.lineTo(halfColumnWidth, point.lowY);
					p.lineTo(halfColumnWidth, ground);
				}
				else
				{
					p.lineTo(post.x + halfColumnWidth, post.lowY);
					p.lineTo(post.x + halfColumnWidth, ground);
				}

				p.lineTo(point.x, ground);
				return p;
			}

			// Daily Only
			public static Path upperCurvePath(int index, int count, float ground, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				// Same outline as temperatureCurvePath, built on highY.
				Path p = new Path();

				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);

				if (index > 0) pre = points.get(index - 1); else pre = null;
				if (index < (count - 1)) post = points.get(index + 1); else post = null;

				p.reset();
				p.moveTo(point.x, ground);

				if (pre == null)
				{
					p.lineTo(0, ground);
					p.lineTo(0, point.highY);
				}
				else
				{
					p.lineTo(pre.x - halfColumnWidth, ground);
					p.lineTo(pre.x - halfColumnWidth, pre.highY);
				}

				p.lineTo(point.x, point.highY);

				if (post == null)
				{
					p.lineTo(halfColumnWidth, point.highY);
					p.lineTo(halfColumnWidth, ground);
				}
				else
				{
					p.lineTo(post.x + halfColumnWidth, post.highY);
					p.lineTo(post.x + halfColumnWidth, ground);
				}

				p.lineTo(point.x, ground);
				return p;
			}

			// Hourly AND Daily
			public static Path comfortCurvePath(int index, int count, float ground, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				// Like the other outlines but built on comfortY. Without neighbours the top
				// extends past the bitmap, to -columnWidth on the left and 2*columnWidth on the
				// right. A failed lookup of the next point counts as no neighbour.
				Path p = new Path();

				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);

				if (index > 0)
				{
					pre = points.get(index - 1);
				}
				else
					pre = null;

				if (index < (count - 1))
				{
					try
					{
						post = points.get(index + 1);
					}
					catch (Exception e)
					{
						post = null;
					}
				}
				else
					post = null;

				p.reset();
				p.moveTo(point.x, ground);

				if (pre == null)
				{
					p.lineTo(0 - halfColumnWidth, ground);
					p.lineTo(0 - halfColumnWidth, point.comfortY);
				}
				else
				{
					p.lineTo(pre.x - halfColumnWidth, ground);
					p.lineTo(pre.x - halfColumnWidth, pre.comfortY);
				}

				p.lineTo(point.x, point.comfortY);

				if (post == null)
				{
					p.lineTo(halfColumnWidth + halfColumnWidth, point.comfortY);
					p.lineTo(halfColumnWidth, ground);
				}
				else
				{
					p.lineTo(post.x + halfColumnWidth, post.comfortY);
					p.lineTo(post.x + halfColumnWidth, ground);
				}

				p.lineTo(point.x, ground);
				return p;
			}

		} // end class AreaPaths

		/**
		 * Each builder makes the open stroke that sits on top of an area: the same three points as
		 * the matching area path, without the drop to ground.
		 */
		static class LinePaths {
			// Hourly only
			public static Path temperatureLinePath(int index, int count, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				Path l = new Path();

				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);
				if (index > 0) pre = points.get(index - 1); else pre = null;
				if (index < (count - 1)) post = points.get(index + 1); else post = null;

				if (pre == null)
					l.moveTo(0, point.y);
				else
					l.moveTo(pre.x - halfColumnWidth, pre.y);

				l.lineTo(point.x, point.y);

				if (post == null)
					l.lineTo(halfColumnWidth, point.y);
				else
					l.lineTo(post.x + halfColumnWidth, post.y);

				return l;
			}

			// Daily Only
			public static Path lowerLinePath(int index, int count, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				Path l = new Path();

				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);
				if (index > 0) pre = points.get(index - 1); else pre = null;
				if (index < (count - 1)) post = points.get(index + 1); else post = null;

				if (pre == null)
					l.moveTo(0, point.lowY);
				else
					l.moveTo(pre.x - halfColumnWidth, pre.lowY);

				l.lineTo(point.x, point.lowY);

				if (post == null)
					l.lineTo(halfColumnWidth, point.lowY);
				else
					l.lineTo(post.x + halfColumnWidth, post.lowY);

				return l;
			}

			// Daily Only
			public static Path upperLinePath(int index, int count, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points)
			{
				Path l = new Path();
				ChartPoint pre;
				ChartPoint post;

				ChartPoint point = points.get(index);
				if (index > 0) pre = points.get(index - 1); else pre = null;
				if (index < (count - 1))
				{
					try
					{
						post = points.get(index + 1);
					}
					catch (Exception e)
					{
						post = null;
					}
				}
				else
					post = null;

				if (pre == null)
					l.moveTo(0, point.highY);
				else
					l.moveTo(pre.x - halfColumnWidth, pre.highY);

				l.lineTo(point.x, point.highY);

				if (post == null)
					l.lineTo(halfColumnWidth, point.highY);
				else
					l.lineTo(post.x + halfColumnWidth, post.highY);

				return l;
			}

			// Hourly AND Daily
			public static Path comfortLinePath(int index, int count, float halfColumnWidth, CopyOnWriteArrayList<ChartPoint> points, float scale)
			{
				Path l = new Path();

				ChartPoint pre;
				ChartPoint post;

				// Half of the 10*scale stroke width.
				float verticalOffset = (10 * scale)/2;

				ChartPoint point = points.get(index);
				if (index > 0)
					pre = points.get(index - 1);
				else
					pre = null;

				if (index < (count - 1))
					post = points.get(index + 1);
				else
					post = null;

				// Every y is shifted down by the half stroke, so the stroke's upper edge lies on
				// comfortY, the top of the comfort area.
				if (pre == null)
					l.moveTo(0, point.comfortY + verticalOffset);
				else
					l.moveTo(pre.x - halfColumnWidth, pre.comfortY + verticalOffset);

				l.lineTo(point.x, point.comfortY + verticalOffset);

				// With no next point the line runs to 2*columnWidth, past the right edge, matching
				// comfortCurvePath.
				if (post == null)
					l.lineTo(halfColumnWidth + halfColumnWidth, point.comfortY + verticalOffset);
				else
					l.lineTo(post.x + halfColumnWidth, post.comfortY + verticalOffset);

				return l;
			}

		} // end class LinePaths

		/**
		 * Each method sets a vertical gradient from fully transparent at fromY to opaque at toY,
		 * clamped beyond them. Callers pass ground and lowerMargin, so the fills fade out toward
		 * the ground line. The paint alpha (128 for warm and cool, 32 for faint) is set before the
		 * shader.
		 */
		static class GradientPaints {
			static void applyWarmGradient(Paint paint, float fromY, float toY)
			{
				paint.setAlpha(128);

				paint.setShader(new LinearGradient(0, fromY, 0, toY, 0x00d0011b, 0xffd0011b, Shader.TileMode.CLAMP));
			}

			static void applyCoolGradient(Paint paint, float fromY, float toY)
			{
				int alpha = 128;
				paint.setAlpha(alpha);

				paint.setShader(new LinearGradient(0, fromY, 0, toY, 0x004990e2, 0xff4990e2, Shader.TileMode.CLAMP));
			}

			static void applyFaintGradient(Paint paint, float fromY, float toY) {
				int alpha = 32;
				paint.setAlpha(alpha);
				paint.setShader(new LinearGradient(0, fromY, 0, toY, 0x00ffffff, Color.WHITE, Shader.TileMode.CLAMP));
			}

		} // end class GradientPaints


		/**
		 * Returns 0 when getIconResId throws for the given code.
		 */
		public static int parseIconCode( String iconCode, Context c ) {
			int result = 0;
			try {
				result = DeviceUtils.getIconResId(iconCode, false, c);
			}
			catch( Exception e ) {}
			return result;
		}

		static class PaintStyles
		{
			/**
			 * lineSize is a twentieth of the column: at 135 px it is 6.75, giving 4.725 px dashes
			 * and 2.025 px gaps. Exactly 20 dash periods fit in each column, so the pattern lines
			 * up between adjacent bitmaps.
			 */
			static void applyDashedStroke(Paint paint, float columnWidth, float scale) {
				float lineSize = columnWidth/20;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2*scale);
				paint.setColor(translucentWhite);
				float[] intervals = {0.7f*lineSize, lineSize*0.3f};
				paint.setPathEffect(new DashPathEffect(intervals, 0));
			}

			static void applyFillStyle(Paint paint)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.clearShadowLayer();
			}

			/**
			 * Leaves the paint unchanged; callers set style, stroke width and color themselves
			 * right after it.
			 */
			static void applyNoStyle( Paint paint )
			{
			}
		}

		/**
		 * "42.6" gives 43 and "42.5" gives 43, because Math.round rounds half up; null or
		 * non-numeric text gives 0.
		 */
		public static int parseRounded( String round )
		{
			int result = 0;
			try
			{
				float parsed = Float.parseFloat(round);
				result = Math.round(parsed);
			}
			catch (Exception e)
			{

			}
			return result;
		}

		static class TimeLabelFormatter
		{
			/**
			 * Formats the hour in the ISO time's own offset rather than the device zone. "h a"
			 * yields, for example, "3 PM" after upper-casing, and timeFormat 0 yields "15:00". The
			 * locale comes from the device language, so the AM/PM text follows that language.
			 */
			static String formatHour( String isoTime, Context a ) {

				// 12-hour or 24-hour clock?
				int timeFormat = AppSettings.getTimeFormat(a);

				String language = DeviceUtils.getLanguage2();
				Locale locale = new Locale(language);

				String timeZoneOffset;
				Date date;
				SimpleDateFormat dateFormat;

				timeZoneOffset = Clock.extractOffset(isoTime);
				date = Clock.parseDate(isoTime);

				dateFormat = new SimpleDateFormat("h a", locale);

				// 0 selects the 24-hour format.
				if (timeFormat == 0) dateFormat = new SimpleDateFormat("HH:00", locale);

				// The offset string from extractOffset is appended to "GMT" to form the zone ID
				// for the formatter.
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneOffset));
				return dateFormat.format(date).toUpperCase();
			}
		}

	} // end class ChartDrawing

}
