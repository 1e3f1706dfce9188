/*
 * Paints a weather header bar straight onto the canvas: the current city's name, its temperature
 * in a colour taken from the temperature string, a weather icon, and three time strings set out as
 * a clock in differing type sizes. onAttachedToWindow runs refreshLayout, which loads width,
 * height and scale from ScreenScaler and sets the view height. Every draw method multiplies fixed
 * pixel numbers by scale, so nothing has size until refreshLayout has run. onDraw picks one of
 * three layouts by device form and orientation; each places items from the right edge inward so
 * the title gets whatever width is left, then reports where the clock ends to BarInfo's share
 * screen. All drawing shares one Paint and one Rect, and any exception silently ends that frame.
 */
package app.Screens.Items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ada.Addons.FontProvider;
import ada.graphics.DrawableLoader;
import app.RootActivity;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;

/**
 * onDraw below never calls super.onDraw, so an image drawable set on this view is not painted;
 * only the canvas drawing in this class appears.
 */
public class BarInfoImage extends AppCompatImageView
{

	public BarInfoImage(Context context)
	{
		super(context);
	}

	public static void prepare()
	{
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Sizes are read again on each attach, so a view that is attached again picks up whatever
		// ScreenScaler returns at that time.
		refreshLayout();
	}

	/**
	 * The three fields are assigned before the layout-params cast. If the parent is not a
	 * RelativeLayout (ClassCastException) or there are no params yet (NullPointerException), the
	 * sizes are still stored and only the height change is lost, with no error.
	 */
	void refreshLayout()
	{
		try
		{
			width = ScreenScaler.getScreenSize();
			height = ScreenScaler.getTopBarHeight();
			scale = ScreenScaler.getScale();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
			lp.height = height;
			// Setting the params again requests a layout pass, so the new height takes effect.
			setLayoutParams(lp);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Used when the view is inflated from XML; the superclass reads the attributes.
	 */
	public BarInfoImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BarInfoImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Filled by refreshLayout and read by every draw method; they stay 0 until then, which makes
	 * every scaled size and position 0.
	 */
	int width = 0, height = 0;
	float scale = 0;
	/**
	 * Scratch rectangle for measurements; each getTextBounds call overwrites it, so a value must
	 * be read before the next measurement.
	 */
	Rect textBounds = new Rect();

	/**
	 * Shared across all drawing. Alignment, colour, typeface and size persist between uses, so
	 * each block sets all four before it draws.
	 */
	Paint paint = new Paint();

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Tablets get drawDetailed in landscape and drawCompact in portrait; every other device
		// gets drawExpanded.
		if(DeviceUtils.isTablet())
		{
			if(DeviceUtils.isLandscapeOrientation())
				drawDetailed(canvas);
			else
				drawCompact(canvas);
		}
		else
			drawExpanded(canvas);
	}

	/**
	 * Draws from the right edge inward: temperature, degree mark, then the icon left of the
	 * temperature, which leaves titleEnd as the title's right limit. The flag and title follow at
	 * the left, then the clock beneath them.
	 */
	void drawExpanded(Canvas canvas)
	{
		try
		{
			RootActivity act = WeatherApp.getCurrentActivity();
			if(act != null)
			{
				// Activity and city are looked up on every draw; if either is null, the frame
				// stays empty.
				CityData city = CityStore.getCurrentCity(act);
				if(city != null)
				{
					FontProvider.getRegularFont(act);
					Typeface light = FontProvider.getLightFont(act);
					Typeface thin = FontProvider.getThinFont(act);
					Typeface medium = FontProvider.getMediumFont(act);

					canvas.drawColor(Color.TRANSPARENT);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);

					// right limit available for the city title
					float titleEnd = width / 2;
					// titleEnd above uses integer division (width 1081 gives 540). It keeps that
					// value when the temperature is empty, and the icon is then skipped too,
					// because it is drawn only inside this branch.
					String temperature = WeatherFormatter2.WeatherDisplay.temperatureFormatted(act, city, true);
					if(!DeviceUtils.isEmptyValue(temperature))
					{
						// The int returned for the temperature string is used directly as the
						// colour of both the number and its degree mark.
						int color = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(temperature, act);
						// Right alignment makes x the text's right end, so the temperature ends
						// 25*scale from the edge, on a baseline at 252*scale.
						paint.setTextAlign(Align.RIGHT);
						paint.setColor(color);
						paint.setTypeface(thin);
						paint.setTextSize((int)(156.0 * scale));
						paint.getTextBounds(temperature, 0, temperature.length(), textBounds);
						float right = width - 25 * scale;
						canvas.drawText(temperature, right, 252 * scale, paint);
						// Must be read now, before the degree-mark measurement overwrites
						// textBounds. Example at scale 1, width 1080, 200 px wide temperature:
						// right = 1055, titleEnd = 855.
						titleEnd = right - textBounds.width();

						paint.setTextAlign(Align.LEFT);
						paint.setColor(color);
						paint.setTypeface(light);
						paint.setTextSize((int)(72.0 * scale));
						paint.getTextBounds("\u00b0", 0, "\u00b0".length(), textBounds);
						right = width - 28 * scale;
						float top = 191 * scale;
						// Subtracting textBounds.left puts the glyph's visible left edge, not its
						// origin, at x. The mark uses a smaller size and a higher baseline, 191
						// against 252.
						canvas.drawText("\u00b0", right - textBounds.left, top, paint);

						// The resource name is the getIconSuffix string followed by the name for
						// current conditions. A null drawable skips the icon and leaves titleEnd
						// at the temperature's left end.
						String weather = DeviceUtils.getIconSuffix(act) + WeatherFormatter2.WeatherDisplay.iconNameForNow(city, act);
						Drawable d = DrawableLoader.load(act, weather);
						if(d != null)
						{
							float dw = 273 * scale;
							float dh = 156 * scale;
							// Moves left past the icon and a 26*scale gap. Continuing the example:
							// 855 - (273 + 26) = 556, so the icon spans x 556 to 829 and y 114 to
							// 270.
							titleEnd -= dw + 26 * scale;
							top = 114 * scale;
							right = titleEnd - 12 * scale;
							d.setBounds((int)titleEnd, (int)top, (int)(titleEnd + dw), (int)(top + dh));
							d.draw(canvas);
							// The title must stop 12*scale short of the icon: 556 - 12 = 544 in
							// the example, leaving 544 - 12 = 532 px for the title.
							titleEnd = right;
						}
					}

					// A location flag, when present, pushes the title right by the marker's ink
					// width plus 7*scale.
					float left = 12 * scale;
					if(CityStore.isLocationFlagged(city))
					{
						String flag = FontProvider.getAccentMarker(true);
						paint.setTextAlign(Align.LEFT);
						paint.setColor(Color.WHITE);
						paint.setTypeface(FontProvider.getDefaultFont(act));
						paint.setTextSize((int)(42.0 * scale));
						paint.getTextBounds(flag, 0, flag.length(), textBounds);
						float top = 114 * scale;
						canvas.drawText(flag, left - textBounds.left, top, paint);
						left += textBounds.width() + 7 * scale;
					}

					String title = city.getName();
					paint.setTextAlign(Align.LEFT);
					paint.setColor(Color.WHITE);
					paint.setTypeface(medium);
					paint.setTextSize((int)(42.0 * scale));
					// ellipsize needs a TextPaint. The copy carries the same typeface and size,
					// with linear text set, and the title is cut with an ellipsis at its end to
					// fit titleEnd - left.
					TextPaint textPaint = new TextPaint(paint);
					textPaint.setLinearText(true);
					String ellip = TextUtils.ellipsize(title, textPaint, titleEnd - left, TruncateAt.END).toString();
					paint.getTextBounds(ellip, 0, ellip.length(), textBounds);
					float top = 114 * scale;
					// Same 114*scale baseline as the flag marker.
					canvas.drawText(ellip, left - textBounds.left, top, paint);

					// Indexes 0, 1 and 2 give the clock's pieces. s1 is large and thin, a colon
					// follows, then s2 and s3 in falling sizes, each on its own baseline.
					String s1 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 0);
					String s2 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 1);
					String s3 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 2);

					float bigColonTextSize = (float)(156 * scale);
					float bigColonTextSize2 = (float)(60 * scale);
					float smallColonTextSize = (float)(60 * scale);
					float smallColonTextSize2 = (float)(36 * scale);

					// Four rects are needed because every piece is measured first, then positioned
					// from the others' widths.
					Rect bounds1 = new Rect();
					Rect bounds2 = new Rect();
					Rect bounds3 = new Rect();
					Rect bounds32 = new Rect();

					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.WHITE);
					paint.setTypeface(thin);
					paint.setTextSize(bigColonTextSize);
					// Each piece is measured with the same typeface and size it is drawn with
					// below. Changing one without the other misplaces the clock.
					paint.getTextBounds(s1, 0, s1.length(), bounds1);
					paint.setTypeface(light);
					paint.setTextSize(bigColonTextSize2);
					paint.getTextBounds(":", 0, ":".length(), bounds2);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize);
					paint.getTextBounds(s2, 0, s2.length(), bounds3);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize2);
					paint.getTextBounds(s3, 0, s3.length(), bounds32);

					// clock layout: baselines and gaps are fractions of the clock height
					int clockHeight = (int)(180 * scale);
					// At scale 1: clockHeight 180, space 21 (21.6 truncated), padding 12, offset
					// 140, and baselines pt_y1 252, pt_y2 180, pt_y3 183, pt_y4 166. pt_y1 thus
					// matches the temperature's baseline.
					int space = (int)((float)clockHeight * 0.12);
					int clockPadding = (int)(12 * scale);
					float clockYOffset = 140 * scale;
					int pt_y1 = (int)((float)clockHeight * 0.625 + clockYOffset);
					int pt_y2 = (int)((float)clockHeight * 0.225 + clockYOffset);
					int pt_y3 = (int)((float)clockHeight * 0.243 + clockYOffset);
					int pt_y4 = (int)((float)clockHeight * 0.145 + clockYOffset);

					// Gap between s2 and s3, 14 px at scale 1.
					int clockKerning = (int)((float)clockHeight * 0.08);

					new Paint();
					// Each Rect keeps the baseline in its top field, with bottom above it, and
					// drawing reads only left and top. r2 starts after s1 plus space, r3 after the
					// colon plus 0.09 of clockHeight (16 px at scale 1), and r4 after s2 plus
					// clockKerning.
					Rect r1 = new Rect(clockPadding, pt_y1, clockPadding + bounds1.width(), pt_y1 - bounds1.height());
					Rect r2 = new Rect(clockPadding + bounds1.width() + space, pt_y2, clockPadding + bounds1.width() + space + bounds2.width(), pt_y2 - bounds2.height());
					Rect r3 = new Rect(clockPadding + bounds1.width() + space + bounds2.width() + (int)((float)clockHeight * 0.09), pt_y3, clockPadding + bounds1.width() + space + bounds2.width() + (int)((float)clockHeight * 0.09) + bounds3.width(), pt_y3 - bounds3.height());
					Rect r4 = new Rect(r3.left + bounds3.width() + clockKerning, pt_y4, r3.left + bounds3.width() + clockKerning + bounds32.width(), pt_y4 - bounds32.height());
					int finalWidth = r4.left + bounds32.width();

					paint.setTypeface(thin);
					paint.setTextSize(bigColonTextSize);
					// Subtracting each measured left offset aligns the piece's ink to the computed
					// left; y is the baseline held in the rect's top.
					canvas.drawText(s1, (float)r1.left - bounds1.left, (float)r1.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(bigColonTextSize2);
					canvas.drawText(":", (float)r2.left - bounds2.left, (float)r2.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize);
					canvas.drawText(s2, (float)r3.left - bounds3.left, (float)r3.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize2);
					canvas.drawText(s3, (float)r4.left - bounds32.left, (float)r4.top, paint);

					// Reports the x where s3 ends, its draw origin plus its measured width, to
					// BarInfo's share screen once the clock is painted.
					BarInfo.getShareScreen().updateMargins(r4.left - bounds32.left + bounds32.width());
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Same right-to-left order and clock construction as drawExpanded, with smaller sizes: a
	 * 72*scale temperature, a 24*scale title in the light face rather than medium, and an 83*scale
	 * clock.
	 */
	void drawCompact(Canvas canvas)
	{
		try
		{
			RootActivity act = WeatherApp.getCurrentActivity();
			if(act != null)
			{
				CityData city = CityStore.getCurrentCity(act);
				if(city != null)
				{
					Typeface light = FontProvider.getLightFont(act);
					Typeface thin = FontProvider.getThinFont(act);

					canvas.drawColor(Color.TRANSPARENT);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);

					// right limit available for the city title
					float titleEnd = width / 2;
					String temperature = WeatherFormatter2.WeatherDisplay.temperatureFormatted(act, city, true);
					if(!DeviceUtils.isEmptyValue(temperature))
					{
						int color = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(temperature, act);
						paint.setTextAlign(Align.RIGHT);
						paint.setColor(color);
						paint.setTypeface(thin);
						paint.setTextSize((int)(72.0 * scale));
						paint.getTextBounds(temperature, 0, temperature.length(), textBounds);
						float right = width - 16 * scale;
						canvas.drawText(temperature, right, 98 * scale, paint);
						// Example at scale 1, width 1536, 100 px wide temperature: right = 1520,
						// titleEnd = 1420.
						titleEnd = right - textBounds.width();

						paint.setTextAlign(Align.LEFT);
						paint.setColor(color);
						paint.setTypeface(thin);
						paint.setTextSize((int)(36.0 * scale));
						paint.getTextBounds("\u00b0", 0, "\u00b0".length(), textBounds);
						right = width - 13 * scale;
						float top = 72 * scale;
						canvas.drawText("\u00b0", right - textBounds.left, top, paint);

						String weather = DeviceUtils.getIconSuffix(act) + WeatherFormatter2.WeatherDisplay.iconNameForNow(city, act);
						Drawable d = DrawableLoader.load(act, weather);
						if(d != null)
						{
							float dw = 163 * scale;
							// Height follows width in a 420:240 ratio. At scale 1, dw 163 gives dh
							// ≈ 93.1, so the bottom is (int)(27 + 93.1) = 120.
							float dh = 240 * dw / 420;
							// The icon's right edge sits 33*scale left of the temperature.
							// Continuing the example: 1420 - 196 = 1224 is the icon's left, and
							// the title limit becomes 1212.
							titleEnd -= dw + 33 * scale;
							top = 27 * scale;
							right = titleEnd - 12 * scale;
							d.setBounds((int)titleEnd, (int)top, (int)(titleEnd + dw), (int)(top + dh));
							d.draw(canvas);
							titleEnd = right;
						}
					}

					// Flag and title start 10*scale from the left and share the 27*scale baseline.
					float left = 10 * scale;
					if(CityStore.isLocationFlagged(city))
					{
						String flag = FontProvider.getAccentMarker(true);
						paint.setTextAlign(Align.LEFT);
						paint.setColor(Color.WHITE);
						paint.setTypeface(FontProvider.getDefaultFont(act));
						paint.setTextSize((int)(24.0 * scale));
						paint.getTextBounds(flag, 0, flag.length(), textBounds);
						float top = 27 * scale;
						canvas.drawText(flag, left - textBounds.left, top, paint);
						left += textBounds.width() + 7 * scale;
					}

					String title = city.getName();
					paint.setTextAlign(Align.LEFT);
					paint.setColor(Color.WHITE);
					paint.setTypeface(light);
					paint.setTextSize((int)(24.0 * scale));
					TextPaint textPaint = new TextPaint(paint);
					textPaint.setLinearText(true);
					String ellip = TextUtils.ellipsize(title, textPaint, titleEnd - left, TruncateAt.END).toString();
					paint.getTextBounds(ellip, 0, ellip.length(), textBounds);
					float top = 27 * scale;
					canvas.drawText(ellip, left - textBounds.left, top, paint);

					String s1 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 0);
					String s2 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 1);
					String s3 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 2);

					float bigColonTextSize = (float)(72 * scale);
					float bigColonTextSize2 = (float)(24 * scale);
					float smallColonTextSize = (float)(36 * scale);
					float smallColonTextSize2 = (float)(20 * scale);

					Rect bounds1 = new Rect();
					Rect bounds2 = new Rect();
					Rect bounds3 = new Rect();
					Rect bounds32 = new Rect();

					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.WHITE);
					paint.setTypeface(thin);
					paint.setTextSize(bigColonTextSize);
					paint.getTextBounds(s1, 0, s1.length(), bounds1);
					paint.setTypeface(light);
					paint.setTextSize(bigColonTextSize2);
					paint.getTextBounds(":", 0, ":".length(), bounds2);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize);
					paint.getTextBounds(s2, 0, s2.length(), bounds3);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize2);
					paint.getTextBounds(s3, 0, s3.length(), bounds32);

					// clock layout: baselines and gaps are fractions of the clock height
					int clockHeight = (int)(83 * scale);
					// At scale 1: clockHeight 83, padding 10, offset 46, baselines pt_y1 97, pt_y2
					// 66, pt_y3 72, pt_y4 60, and kerning 9.
					int clockPadding = (int)(10 * scale);
					float clockYOffset = 46 * scale;
					int pt_y1 = (int)((float)clockHeight * 0.625 + clockYOffset);
					int pt_y2 = (int)((float)clockHeight * 0.245 + clockYOffset);
					int pt_y3 = (int)((float)clockHeight * 0.315 + clockYOffset);
					int pt_y4 = (int)((float)clockHeight * 0.18 + clockYOffset);
					int clockKerning = (int)((float)clockHeight * 0.11);

					Rect r1 = new Rect(clockPadding, pt_y1, clockPadding + bounds1.width(), pt_y1 - bounds1.height());
					// There is no space variable here. The gap before the colon is 0.08 of
					// clockHeight and after it 0.11, that is 6 and 9 px at scale 1.
					Rect r2 = new Rect(clockPadding + bounds1.width() + (int)((float)clockHeight * 0.08), pt_y2, clockPadding + bounds1.width() + (int)((float)clockHeight * 0.08) + bounds2.width(), pt_y2 - bounds2.height());
					Rect r3 = new Rect(clockPadding + bounds1.width() + (int)((float)clockHeight * 0.08) + bounds2.width() + (int)((float)clockHeight * 0.11), pt_y3, clockPadding + bounds1.width() + (int)((float)clockHeight * 0.08) + bounds2.width() + (int)((float)clockHeight * 0.11) + bounds3.width(), pt_y3 - bounds3.height());
					Rect r4 = new Rect(r3.left + bounds3.width() + clockKerning, pt_y4, r3.left + bounds3.width() + clockKerning + bounds32.width(), pt_y4 - bounds32.height());

					paint.setTypeface(thin);
					paint.setTextSize(bigColonTextSize);
					canvas.drawText(s1, (float)r1.left - bounds1.left, (float)r1.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(bigColonTextSize2);
					canvas.drawText(":", (float)r2.left - bounds2.left, (float)r2.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize);
					canvas.drawText(s2, (float)r3.left - bounds3.left, (float)r3.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize2);
					canvas.drawText(s3, (float)r4.left - bounds32.left, (float)r4.top, paint);

					// Same right-end report as drawExpanded, taken from the compact clock.
					BarInfo.getShareScreen().updateMargins(r4.left - bounds32.left + bounds32.width());
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Used for tablets in landscape. It repeats drawExpanded's sizes and positions value for
	 * value, as separate code, so a change to one layout does not reach the other.
	 */
	void drawDetailed(Canvas canvas)
	{
		try
		{
			RootActivity act = WeatherApp.getCurrentActivity();
			if(act != null)
			{
				CityData city = CityStore.getCurrentCity(act);
				if(city != null)
				{
					FontProvider.getRegularFont(act);
					Typeface light = FontProvider.getLightFont(act);
					Typeface thin = FontProvider.getThinFont(act);
					Typeface medium = FontProvider.getMediumFont(act);

					canvas.drawColor(Color.TRANSPARENT);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);

					// right limit available for the city title
					float titleEnd = width / 2;
					String temperature = WeatherFormatter2.WeatherDisplay.temperatureFormatted(act, city, true);
					if(!DeviceUtils.isEmptyValue(temperature))
					{
						int color = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(temperature, act);
						paint.setTextAlign(Align.RIGHT);
						paint.setColor(color);
						paint.setTypeface(thin);
						paint.setTextSize((int)(156.0 * scale));
						paint.getTextBounds(temperature, 0, temperature.length(), textBounds);
						float right = width - 25 * scale;
						canvas.drawText(temperature, right, 252 * scale, paint);
						// Read before textBounds is reused for the degree mark, as in
						// drawExpanded.
						titleEnd = right - textBounds.width();

						paint.setTextAlign(Align.LEFT);
						paint.setColor(color);
						paint.setTypeface(light);
						paint.setTextSize((int)(72.0 * scale));
						paint.getTextBounds("\u00b0", 0, "\u00b0".length(), textBounds);
						right = width - 28 * scale;
						float top = 191 * scale;
						canvas.drawText("\u00b0", right - textBounds.left, top, paint);

						String weather = DeviceUtils.getIconSuffix(act) + WeatherFormatter2.WeatherDisplay.iconNameForNow(city, act);
						Drawable d = DrawableLoader.load(act, weather);
						if(d != null)
						{
							// Icon box is 273 by 156 at scale 1, with a 26*scale gap to the
							// temperature and 12*scale to the title.
							float dw = 273 * scale;
							float dh = 156 * scale;
							titleEnd -= dw + 26 * scale;
							top = 114 * scale;
							right = titleEnd - 12 * scale;
							d.setBounds((int)titleEnd, (int)top, (int)(titleEnd + dw), (int)(top + dh));
							d.draw(canvas);
							titleEnd = right;
						}
					}

					float left = 12 * scale;
					if(CityStore.isLocationFlagged(city))
					{
						String flag = FontProvider.getAccentMarker(true);
						paint.setTextAlign(Align.LEFT);
						paint.setColor(Color.WHITE);
						paint.setTypeface(FontProvider.getDefaultFont(act));
						paint.setTextSize((int)(42.0 * scale));
						paint.getTextBounds(flag, 0, flag.length(), textBounds);
						float top = 114 * scale;
						canvas.drawText(flag, left - textBounds.left, top, paint);
						left += textBounds.width() + 7 * scale;
					}

					String title = city.getName();
					paint.setTextAlign(Align.LEFT);
					paint.setColor(Color.WHITE);
					paint.setTypeface(medium);
					paint.setTextSize((int)(42.0 * scale));
					TextPaint textPaint = new TextPaint(paint);
					textPaint.setLinearText(true);
					// The title uses the medium face at 42*scale and is cut to end at titleEnd.
					String ellip = TextUtils.ellipsize(title, textPaint, titleEnd - left, TruncateAt.END).toString();
					paint.getTextBounds(ellip, 0, ellip.length(), textBounds);
					float top = 114 * scale;
					canvas.drawText(ellip, left - textBounds.left, top, paint);

					String s1 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 0);
					String s2 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 1);
					String s3 = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 2);

					float bigColonTextSize = (float)(156 * scale);
					float bigColonTextSize2 = (float)(60 * scale);
					float smallColonTextSize = (float)(60 * scale);
					float smallColonTextSize2 = (float)(36 * scale);

					Rect bounds1 = new Rect();
					Rect bounds2 = new Rect();
					Rect bounds3 = new Rect();
					Rect bounds32 = new Rect();

					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.WHITE);
					paint.setTypeface(thin);
					paint.setTextSize(bigColonTextSize);
					paint.getTextBounds(s1, 0, s1.length(), bounds1);
					paint.setTypeface(light);
					paint.setTextSize(bigColonTextSize2);
					paint.getTextBounds(":", 0, ":".length(), bounds2);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize);
					paint.getTextBounds(s2, 0, s2.length(), bounds3);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize2);
					paint.getTextBounds(s3, 0, s3.length(), bounds32);

					// clock layout: baselines and gaps are fractions of the clock height
					int clockHeight = (int)(180 * scale);
					// Same clock geometry as drawExpanded: at scale 1, space 21 and baselines 252,
					// 180, 183 and 166.
					int space = (int)((float)clockHeight * 0.12);
					int clockPadding = (int)(12 * scale);
					float clockYOffset = 140 * scale;
					int pt_y1 = (int)((float)clockHeight * 0.625 + clockYOffset);
					int pt_y2 = (int)((float)clockHeight * 0.225 + clockYOffset);
					int pt_y3 = (int)((float)clockHeight * 0.243 + clockYOffset);
					int pt_y4 = (int)((float)clockHeight * 0.145 + clockYOffset);

					int clockKerning = (int)((float)clockHeight * 0.08);

					new Paint();
					Rect r1 = new Rect(clockPadding, pt_y1, clockPadding + bounds1.width(), pt_y1 - bounds1.height());
					Rect r2 = new Rect(clockPadding + bounds1.width() + space, pt_y2, clockPadding + bounds1.width() + space + bounds2.width(), pt_y2 - bounds2.height());
					Rect r3 = new Rect(clockPadding + bounds1.width() + space + bounds2.width() + (int)((float)clockHeight * 0.09), pt_y3, clockPadding + bounds1.width() + space + bounds2.width() + (int)((float)clockHeight * 0.09) + bounds3.width(), pt_y3 - bounds3.height());
					// r4 follows s2 by clockKerning, 14 px at scale 1.
					Rect r4 = new Rect(r3.left + bounds3.width() + clockKerning, pt_y4, r3.left + bounds3.width() + clockKerning + bounds32.width(), pt_y4 - bounds32.height());
					int finalWidth = r4.left + bounds32.width();

					paint.setTypeface(thin);
					paint.setTextSize(bigColonTextSize);
					canvas.drawText(s1, (float)r1.left - bounds1.left, (float)r1.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(bigColonTextSize2);
					canvas.drawText(":", (float)r2.left - bounds2.left, (float)r2.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize);
					canvas.drawText(s2, (float)r3.left - bounds3.left, (float)r3.top, paint);
					paint.setTypeface(light);
					paint.setTextSize(smallColonTextSize2);
					canvas.drawText(s3, (float)r4.left - bounds32.left, (float)r4.top, paint);

					// Reports where s3 ends to BarInfo's share screen after painting.
					BarInfo.getShareScreen().updateMargins(r4.left - bounds32.left + bounds32.width());
				}
			}
		}
		catch(Exception e)
		{
		}
	}
}
