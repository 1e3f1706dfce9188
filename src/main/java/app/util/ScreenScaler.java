/*
 * Computes screen-dependent factors from the default display and uses them to resize views: fixed
 * pixel heights, layout sizes, margins and text sizes. State is shared through static fields.
 * initMetrics fills the side lengths and ratios read by getScale, getScreenSize, scaleDp and the
 * height getters; initFontScale sets textScale for the text methods; initScreenScale picks
 * sizeScale and marginScale from the layout and density indices. Each scale method divides a
 * dimension by the caller's factor fs and multiplies it by one of these fields, so until
 * initScreenScale has run they are 0 and scaled sizes come out as 0.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.FontProvider;
import app.log.Log2;
import app.RootActivity;
import app.ResourceLookup;
import app.WeatherApp;

	public class ScreenScaler
	{
		
	/**
	 * Short side over 1080, set by initMetrics; stays 1.0 if initMetrics never ran or failed.
	 */
	static float scale1080 = 1.0f;
	static float shortSide = 1.0f;

	/**
	 * Short side over 768; shortSidePx always holds the same length as shortSide.
	 */
	static float scale768 = 1.0f;
	static float shortSidePx = 1.0f;

	/**
	 * Long side over 1024, used for tablets in landscape.
	 */
	static float scale1024 = 1.0f;
	static float longSide = 1.0f;

	/**
	 * Current display width over 1440, set by initFontScale; scaleBase copies it as the numerator
	 * of textScale.
	 */
	private static float scale1440 = 1.0f;
	private static float scaleBase = 1.0f;
	/**
	 * Multiplier applied to every text size the text methods set; 1.0 until initFontScale runs.
	 */
	private static float textScale = 1.0f;
	
	
	/**
	 * 0 marks the size scale as not yet chosen: initScreenScale only works while it is 0, and
	 * initFontScale resets it to 0 so the next call chooses it again.
	 */
	public static float sizeScale = 0f;
	public static float marginScale = 0f;
	/**
	 * Short display side in pixels, passed to the scale tables by initScreenScale.
	 */
	public static float screenShortPx = 0f;
	
	
	/**
	 * Reads the default display's pixel size and stores short- and long-side ratios. A 1080×1920
	 * screen gives scale1080 1.0, scale768 1.40625 and scale1024 1.875. Any exception is
	 * swallowed, leaving the previous values in place.
	 */
	public static void initMetrics(RootActivity act)
	{
	try
	{
			WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		
			DisplayMetrics displaMetrics = new DisplayMetrics();
		
			Display display = windowManager.getDefaultDisplay();
		
			display.getMetrics(displaMetrics);
		
			// Taking the minimum of the two dimensions makes the short side independent of the
			// current orientation.
			shortSide = Math.min(displaMetrics.widthPixels, displaMetrics.heightPixels);
			scale1080 = (float) shortSide / 1080.0f;
		
		
			shortSidePx = Math.min(displaMetrics.widthPixels, displaMetrics.heightPixels);
			scale768  = (float) shortSidePx / 768.0f;
		
			longSide = Math.max(displaMetrics.widthPixels, displaMetrics.heightPixels);
		
			scale1024 = (float) longSide / 1024.0f;
			
	}
	 catch (Exception e)
	 {
	
	 }
	}
		
	
	/**
	 * Phones use the 1080 ratio; tablets use the 1024 ratio in landscape and the 768 ratio in
	 * portrait, the same branches scaleDp uses.
	 */
	public static float getScale()
	{
		float scale = scale1080;

		if (!DeviceUtils.isTablet())
		{
					scale = scale1080;
		}
		else
		{
			if (DeviceUtils.isLandscapeOrientation())
			{
				scale = scale1024;
			}
			else
			{
				scale = scale768;
			}
		}

		return scale;
	}
	
	
	/**
	 * Returns the pixel side matching getScale's choice, truncated to int: the short side for
	 * phones and portrait tablets, the long side for landscape tablets.
	 */
	public static int getScreenSize()
	{
		int currentSize = (int) shortSide;

		if (!DeviceUtils.isTablet()) 
		{
			currentSize = (int) shortSide;
		}
		else
		{
			if (DeviceUtils.isLandscapeOrientation()) 
			{
				currentSize = (int) longSide;
			}
			else
			{
				currentSize = (int) shortSidePx;
			}
		}

		return currentSize;
	}
	
	

	/**
	 * Converts a phone-based size to pixels as dpPhone × 3 × the ratio getScale would pick,
	 * truncated. On a phone with a 720 px short side, 110 gives about 220; with a 1080 px short
	 * side it gives 330.
	 */
	public static int scaleDp(float dpPhone)
	{

		int height = (int) (dpPhone * 3.0f * scale1080);

		if (!DeviceUtils.isTablet()) 
		{
			height = (int) (dpPhone * 3.0f * scale1080);
		}
		else
		{
			if (DeviceUtils.isLandscapeOrientation()) 
			{
				height = (int) (dpPhone * 3.0f * scale1024);
			}
			else
			{
				height = (int) (dpPhone * 3.0f * scale768);
			}
		}

		return height;
	}

	
	/**
	 * Portrait tablets use a smaller base (40 instead of 110); a portrait tablet with a 1536 px
	 * short side gets 40 × 3 × 2 = 240.
	 */
	public static int getTopBarHeight()
	{
		int height = scaleDp(110f);

		if (DeviceUtils.isTablet()) 
		{
			if (DeviceUtils.isLandscapeOrientation()) {
				height = scaleDp(110f);
			}
			else
			{
				height = scaleDp(40f);
			}
		}

		return height;
	}

	/**
	 * Same pattern as getTopBarHeight: 79 everywhere except 38 on portrait tablets.
	 */
	public static int getRowHeight()
	{
		int height = scaleDp(79f);

		if (DeviceUtils.isTablet()) 
		{
			if (DeviceUtils.isLandscapeOrientation()) {
				height = scaleDp(79f);
			}
			else
			{
				height = scaleDp(38f);
			}
		}

		return height;
	}

	
	/**
	 * Base 65.5, or 27.8 on portrait tablets; the int cast in scaleDp drops the fraction.
	 */
	public static int getThumbHeight() 
	{
		int height = scaleDp(65.5f);

		if (DeviceUtils.isTablet())
		{
			if (DeviceUtils.isLandscapeOrientation())
			{
				height = scaleDp(65.5f);
			}
			else
			{
				height = scaleDp(27.8f);
			}
		}

		return height;
	}

	
	/**
	 * No orientation branch: always 43 through scaleDp, whose own ratio still differs by device
	 * class.
	 */
	public static int getIconSize()
	{
		int height = scaleDp(43f);
		return height;
	}

	

	/**
	 * Base 64, halved to 32 on portrait tablets.
	 */
	public static int getBadgeHeight()
	{
		int height = scaleDp(64f);

		if (DeviceUtils.isTablet()) 
		{
			if (DeviceUtils.isLandscapeOrientation())
			{
				height = scaleDp(64f);
			}
			else
			{
				height = scaleDp(32f);
			}
		}

		return height;
	}
	

	/**
	 * Fixed base of 60 for every device class.
	 */
	public static int getFooterHeight() 
	{
		int height = scaleDp(60f);
		return height;
	}
	

	/**
	 * Base 108, or 52 on portrait tablets.
	 */
	public static int getPanelHeight()
	{
		int height = scaleDp(108f);

		if (DeviceUtils.isTablet())
		{
			if (DeviceUtils.isLandscapeOrientation()) 
			{
				height = scaleDp(108f);
			}
			else
			{
				height = scaleDp(52f);
			}
		}

		return height;
	}
	

	/**
	 * Base 149, or 93 on portrait tablets.
	 */
	public static int getBannerHeight()
	{
		int height = scaleDp(149f);

		if (DeviceUtils.isTablet())
		{
			if (DeviceUtils.isLandscapeOrientation()) 
			{
				height = scaleDp(149f);
			} 
			else 
			{
				height = scaleDp(93f);
			}
		}

		return height;
	}
	

	/**
	 * Derives textScale as (display width / 1440) / scaledDensity / fontScale. With width 1080,
	 * scaledDensity 3 and fontScale 1 the result is 0.75 / 3 = 0.25. It uses the width at call
	 * time, so the value depends on the orientation then. Errors, including OutOfMemoryError, are
	 * swallowed.
	 */
	public static void initFontScale(Context act)
	{
		try
		{
				// Clearing sizeScale first forces the next initScreenScale call to choose the
				// scales again, even when the metrics below fail.
				sizeScale = 0f;
				
				WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);

				DisplayMetrics displaMetrics = new DisplayMetrics();
		
				Display display = windowManager.getDefaultDisplay();

				display.getMetrics(displaMetrics);
			
				Resources resources = act.getResources();


				scale1440 = (float) displaMetrics.widthPixels / 1440.0f;
				scaleBase = scale1440;


				textScale = scaleBase / displaMetrics.scaledDensity;

				float fontScale2 = resources.getConfiguration().fontScale;
				// A larger system font scale shrinks textScale proportionally; fontScale 1.3 turns
				// 0.25 into about 0.192.
				textScale = textScale / fontScale2;
			}
			catch (Exception | OutOfMemoryError e)
			{

			}
		
	}
	
	
	/**
	 * Replaces only the left padding with the measured value; the other three sides keep their
	 * current padding.
	 */
	public static void applyPadding(TextView textView)
	{
		setPaddingFlags(textView, true, false, false, false);
	}
	
	
	/**
	 * Each flag chooses, per side, between the measured padding and the view's current one, then
	 * all four are applied in a single setPadding call. Exceptions are swallowed.
	 */
	public static void setPaddingFlags(final TextView textView, final boolean left, final boolean top, final boolean right, final boolean bottom)
	{
		try
		{
			
			int leftPad   = left   ? getLeftPadding(textView)   : textView.getPaddingLeft();
			int topPad    = top    ? getTopPadding(textView)    : textView.getPaddingTop();
			int rightPad  = right  ? getRightPadding(textView)  : textView.getPaddingRight();
			int bottomPad = bottom ? getBottomPadding(textView) : textView.getPaddingBottom();
	  
			textView.setPadding(leftPad, topPad, rightPad, bottomPad);

	  	}
	  	catch (Exception e) {}
	}
		
	
	/**
	 * Each of these four getters asks getPadding for exactly one side.
	 */
	public static int getLeftPadding(TextView textView) 
	{
		return getPadding(textView,true,false,false,false);
	}

	
	public static int getTopPadding(TextView textView) 
	{
		return getPadding(textView,false,true,false,false);
	}

	
	public static int getRightPadding(TextView textView)
	{
		return getPadding(textView,false,false,true,false);
	}

	
	public static int getBottomPadding(TextView textView) 
	{
		return getPadding(textView,false,false,false,true);
	}


	// Measures the text bounds and returns the padding of the first side whose flag is set
	public static int getPadding(TextView textView, boolean leftPad, boolean topPad, boolean rightPad, boolean bottomPad)
	{
		try
		{
			// A fresh Paint with the view's text size and typeface measures the ink bounds of the
			// whole current text.
			final Paint 	  mTextPaint = new Paint();
			final Rect 	  	  mTextBounds = new Rect();
			final String      text = textView.getText().toString();
			final int         textLength = text.length();

		
			mTextPaint.setTextSize(textView.getTextSize());
			mTextPaint.setTypeface(textView.getTypeface());
			mTextPaint.getTextBounds(text, 0, textLength, mTextBounds);

			// All four values are derived, but only the first flagged one is returned. leftPadding
			// negates the ink's left offset, so a bounds.left of 4 gives -4.
			int leftPadding    = -mTextBounds.left;
			int rightPadding   = mTextBounds.right - textView.getWidth();
			// topPadding subtracts the baseline and the ink's bottom offset from the ink height;
			// bottomPadding then subtracts topPadding and the view height from the ink height.
			int topPadding     = mTextBounds.height() - textView.getBaseline() - mTextBounds.bottom;
			int bottomPadding  = mTextBounds.height() - topPadding - textView.getHeight();

			if (leftPad)   	return leftPadding;
			if (topPad)		return topPadding;
			if (rightPad)  	return rightPadding;
			if (bottomPad) 	return bottomPadding;
		}
		catch (Exception e) 
		{
			return 0;
		}
		
		// Reached when no flag is set, so the result is 0.
		return 0;

	}

	
	/**
	 * Scales one search-result row. It makes sure the scales are chosen, then resizes the row,
	 * applies fonts and sizes to the four labels (regular font for city, light for the rest) and
	 * resizes three sub-layouts.
	 */
	public static void scaleSearchItem(RelativeLayout view)
	{
		initScreenScale();
		
		RootActivity act = WeatherApp.getCurrentActivity();
		
		Typeface tf = FontProvider.getRegularFont(act);
		Typeface tfLight =  FontProvider.getLightFont(act);


		// fs is the scaledDensity, so each pixel dimension is divided by it before being
		// multiplied by sizeScale or marginScale.
		float scale = getScaledDensity(act);


		ScreenScaler.scaleListLayout(view, scale);

		TextView city = (TextView) view.findViewById(ResourceLookup.getIdId("search_table_item_city"));
		// The text size and the layout params are independent values, so the order of these two
		// calls does not change the result.
		ScreenScaler.applyFontScale(city, tf, scale);
		ScreenScaler.scaleTextView(city, scale);

		TextView country = (TextView) view.findViewById(ResourceLookup.getIdId("search_table_item_country"));
		ScreenScaler.applyFontScale(country, tfLight, scale);
		ScreenScaler.scaleTextView(country, scale);

		TextView state = (TextView) view.findViewById(ResourceLookup.getIdId("search_table_item_state"));
		ScreenScaler.applyFontScale(state, tfLight, scale);
		ScreenScaler.scaleTextView(state, scale);

		TextView distance = (TextView) view.findViewById(ResourceLookup.getIdId("search_table_item_distance"));
		ScreenScaler.applyFontScale(distance, tfLight, scale);
		ScreenScaler.scaleTextView(distance, scale);				


		RelativeLayout angleLayout = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("search_table_item_button_add_root"));
		ScreenScaler.scaleRelativeLayout(angleLayout, scale);


		RelativeLayout flagRoot = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("flag_root"));
		ScreenScaler.scaleRelativeLayout(flagRoot, scale);

		RelativeLayout textRoot = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("text_root"));
		ScreenScaler.scaleRelativeLayout(textRoot, scale);
	}

	
	  /**
	   * Returns the default display's scaledDensity; the initial 1.0 is always overwritten. Unlike
	   * the init methods, this method does not catch exceptions.
	   */
	  public static float getScaledDensity(Context act)
	  {
		  
		  float scale = 1.0f;
		  
		  WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);

			DisplayMetrics displaMetrics = new DisplayMetrics();
		
		  Display display = windowManager.getDefaultDisplay();

		  display.getMetrics(displaMetrics);

		  scale = displaMetrics.scaledDensity;

	      return scale;
	  }
	 

	/**
	 * Reduces the configuration's screen size bits to 0 (small) through 3 (xlarge); any other
	 * masked value, such as undefined, gives 4.
	 */
	public static int getScreenLayoutIndex()
	{
	    RootActivity act = WeatherApp.getCurrentActivity();
		int layout = act.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (layout) 
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			{
			  return 0;
			}
		
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			{
			  return 1;
			}
		   
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			{
			  return 2;
			}
		   
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			{
			  return 3;
			}
		
		}
		
		
		return 4;
	  
	 }
	
	
	/**
	 * Logs densityDpi, then maps its exact value to an index from 0 to 16 in ascending dpi order.
	 * A density without its own case, such as 440, gives 20. ScaleCompact and ScaleTable switch on
	 * these indices.
	 */
	public static int getDpiIndex()
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    
	    RootActivity act = WeatherApp.getCurrentActivity();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;
		
		Log2.log("screen dpi:"+density);
			
		switch (density) 
		{
			case 120: // DisplayMetrics.DENSITY_LOW:
			{
				return 0;
			}
			
			case 160: // DisplayMetrics.DENSITY_MEDIUM:
			{
				return 1;
			}
		
			case 213:
			{
				return 2;
			}

			case 240: // DisplayMetrics.DENSITY_HIGH:
			{
				return 3;
			}
			 
			case 260:
			{
				return 4;
			}
			
			case 280:
			{
				return 5;
			}
			
			case 300:
			{
				return 6;
			}
			
			case 320: // DisplayMetrics.DENSITY_XHIGH:
			{
				return 7;
			}
			
			case 340:
			{
				return 8;
			}
			
			case 360:
			{
				return 9;
			}
			
			case 400:
			{
				return 10;
			}
			
			case 420:
			{
				return 11;
			}

			case 480: // DisplayMetrics.DENSITY_XXHIGH:
			{
				return 12;
			}

			case 540:
			{
				return 13;
			}
			
			case 560:
			{
				return 14;
			}

			case 640: // DisplayMetrics.DENSITY_XXXHIGH:
			{
				return 15;
			}

			case 720:
			{
				return 16;
			}
		   
		}

		return 20;
	}
	
	
	// Picks the size and margin scale from the screen layout and density once, falling back to the check_screen resource
	public static void initScreenScale()
	{
		
		// A nonzero sizeScale means a scale was already chosen; this block runs again only after
		// initFontScale resets it.
		if (sizeScale == 0)
		{
		  	// If reading the display fails, screenShortPx keeps its last value. While that value
		  	// is 0, every table returns 0 and the code falls through to the resource.
		  	try
		  	{
		      	 WindowManager windowManager = (WindowManager) WeatherApp.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);

		      	 DisplayMetrics displaMetrics = new DisplayMetrics();
  		  	  
		      	 Display display = windowManager.getDefaultDisplay();
		   			
		      	 display.getMetrics(displaMetrics);
			 
			 
		      	 screenShortPx = Math.min(displaMetrics.widthPixels, displaMetrics.heightPixels); 
		  	}
		  	catch (Exception e)
		  	{
		  	}
	 
			
		  	// The layout index picks the table: 0 the compact table, 1 the per-density table, 2
		  	// and 3 the fixed formula; 4 goes straight to the resource.
		  	int layout = ScreenScaler.getScreenLayoutIndex();
			 
		  	int dpiIndex = ScreenScaler.getDpiIndex();
			 
		  	switch (layout) 
		  	{
				case 0:
					Log2.log("screen_small");
					break;
			
				case 1:
					Log2.log("screen_normal");
					break;
			   
				case 2:
					Log2.log("screen_large");
					break;
			   
				case 3:
					Log2.log("screen_xlarge");
					break;
			   
				case 4:
					Log2.log("screen_xz");
					break;
			}
		  	
		  	// Logging only; it does not affect the chosen scale.
		  	switch (dpiIndex) 
		  	{
				case 0:
					Log2.log("screen_dpi_120_ldpi");
					break;
			
				case 1:
					Log2.log("screen_dpi_160_mdpi");
					break;
			   
				case 2:
					Log2.log("screen_dpi_tv");
					break;
			   
				case 3:
					Log2.log("screen_dpi_240_hdpi");
					break;

				case 4:
					Log2.log("screen_dpi_260");
					break;
				
				case 5:
					Log2.log("screen_dpi_280");
					break;
				
				case 6:
					Log2.log("screen_dpi_300");
					break;
				
				case 7:
					Log2.log("screen_dpi_320_xdpi");
					break;
				
				case 8:
					Log2.log("screen_dpi_340");
					break;
				
				case 9:
					Log2.log("screen_dpi_360");
					break;
				
				case 10:
					Log2.log("screen_dpi_400");
					break;
				
				case 11:
					Log2.log("screen_dpi_420");
					break;
				
				case 12:
					Log2.log("screen_dpi_480_xxdpi");
					break;

				case 14:
					Log2.log("screen_dpi_560");
					break;

				case 15:
					Log2.log("screen_dpi_640_xxxdpi");
					break;

				case 20:
					Log2.log("screen_dpi_xz");
					break;
			}
		  	
		  	// In every branch below both fields get the same value. A normal layout at 480 dpi
		  	// (index 12) with a 1080 px short side gives 3 × 1080 / 1080 = 3.0.
		  	if (layout == 0)
		  	{
		  		float scale = ScaleCompact.scaleCompact(dpiIndex, screenShortPx);
		  			
		  		// A zero result occurs when screenShortPx is 0; then the method does not return
		  		// and falls through to the resource values.
		  		if (scale != 0)
		  		{
		  			marginScale = scale;
		  			sizeScale = scale;
		  			return;
		  		}
		  	}
		  			
		  			
		  	if (layout == 1)
		  	{
		  		float scale = ScaleTable.scaleTable(dpiIndex, screenShortPx);

		  		if (scale != 0)
		  		{
		  			marginScale = scale;
		  			sizeScale = scale;
		  			return;
		  		}
		  	}
		  			
		  			
		  	if (layout == 2)
		  	{
		  		  float scale = ScaleDefault.scaleDefault(dpiIndex, screenShortPx);
		  			
		  		  if (scale != 0)
		  		  {
		  			  marginScale = scale;
		  			  sizeScale = scale;
		  			  return;
		  		  }
		  	}
		  			
		  			
		  	if (layout == 3) 
		  	{
		  		float scale = ScaleFixed.scaleFixed(dpiIndex, screenShortPx);
		  			
		  		if (scale != 0)
		  		{
		  			marginScale = scale;
		  			sizeScale = scale;
		  			return;
		  		}
		  	}
		  			
		  			

		  	// Fallback: the integer resource check_screen maps 0 and unlisted values to 3, 1 and 3
		  	// to 2, and 2 to 4.
		  	RootActivity act = WeatherApp.getCurrentActivity();
			 
		  	int id = ResourceLookup.getIntegerId(act, "check_screen");
			 
		  	int t = act.getResources().getInteger(id);

		  	switch (t)
		  	{
				case 0:
				{
					sizeScale = 3.0f;
					marginScale = 3.0f;
					Log2.log("screen: normal "+textScale);
					break;
				}
				
				case 1:
				{
					sizeScale = 2.0f;
					marginScale = 2.0f;
					Log2.log("screen: large "+textScale);
					break;
				}
				
				case 2:
				{
					sizeScale = 4.0f;
					marginScale = 4.0f;
					Log2.log("screen: xlarge "+textScale);
					break;
				}
				
				case 3:
				{
					sizeScale = 2.0f;
					marginScale = 2.0f;
					Log2.log("screen: large "+textScale);
					break;
				}

				default:
					sizeScale = 3.0f;
					marginScale = 3.0f;
					break;
				
		  	}
		  			
		}

	}
			
	
	/**
	 * Scales a list header or item. If header_layer is present it takes that branch, otherwise the
	 * item_layer branch; if neither exists nothing changes. Text views get a new text size plus
	 * scaled sizes and margins, while item_text, item_up and item_down get margins only.
	 */
	public static void scaleHeaderLayout(RelativeLayout view, float fs)
	{
		
		// initScreenScale runs before the null check, so the scales are chosen even when the view
		// is null.
		initScreenScale();
		
		if (view == null) return;
		
		RelativeLayout headerLayer = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("header_layer"));
		
		if (headerLayer != null)
		{
		
			scaleRelativeLayout(headerLayer,fs);
		
			TextView text = (TextView) view.findViewById(ResourceLookup.getIdId("item_text_0"));
			scaleTextSize(text, fs);
			scaleTextView(text, fs);
		
			TextView textD = (TextView) view.findViewById(ResourceLookup.getIdId("item_text"));
			scaleMargins(textD, fs);
			
		}
		else
		{
			RelativeLayout itemLayer = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("item_layer"));
			
			if (itemLayer != null)
			{
			
				scaleRelativeLayout(itemLayer,fs);
			
				TextView up = (TextView) view.findViewById(ResourceLookup.getIdId("up"));
				scaleTextSize(up, fs);
				scaleTextView(up, fs);
			
				TextView down = (TextView) view.findViewById(ResourceLookup.getIdId("down"));
				scaleTextSize(down, fs);
				scaleTextView(down, fs);
				
				
				TextView item_up = (TextView) view.findViewById(ResourceLookup.getIdId("item_up"));
				scaleMargins(item_up, fs);
				
				
				TextView item_down = (TextView) view.findViewById(ResourceLookup.getIdId("item_down"));
				scaleMargins(item_down, fs);
			
			}
		}
	}
		
	
	/**
	 * The new size is px size / fs × 4 × textScale, set in sp. With 48 px, fs 3 and textScale
	 * 0.25: 48 / 3 × 4 × 0.25 = 16 sp, which is again 48 px at scaledDensity 3.
	 */
	public static void scaleTextSize(TextView textView, float fs)
	{
		if (textView != null)
		{
			float textSize = (textView.getTextSize() / fs) * 4;
		    textView.setTextSize(textSize * textScale);
		}
	}
	
	
	/**
	 * Expects RelativeLayout params; each margin becomes margin / fs × marginScale, truncated. A
	 * 30 px margin with fs 3 stays 30 when marginScale is 3 and becomes 20 when it is 2.
	 */
	public static void scaleMargins(TextView textView, float fs)
	{
		if (textView != null)
		{
			RelativeLayout.LayoutParams marginLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			marginLayout.topMargin = (int) ((marginLayout.topMargin / fs) * marginScale);
			marginLayout.bottomMargin = (int) ((marginLayout.bottomMargin / fs) * marginScale);
			marginLayout.rightMargin = (int) ((marginLayout.rightMargin / fs) * marginScale);
			marginLayout.leftMargin = (int) ((marginLayout.leftMargin / fs) * marginScale);
		}
	}
	
	
	public static void scaleTextView(TextView textView, float fs)
	{
		if (textView != null)
		{
			RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
    	
			// Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
			// constants, keep their meaning.
			if (textParams.height > 0) textParams.height = (int) ((textParams.height / fs) * sizeScale);
			if (textParams.width > 0) 	textParams.width = (int) ((textParams.width / fs) * sizeScale);
			scaleMargins(textView, fs);
		}
    }	
		  
	
	/**
	 * Despite the parameter type, this expects LinearLayout params; if the cast fails it logs and
	 * leaves the view unchanged.
	 */
	public static void scaleLinearLayout(RelativeLayout view, float fs)
	{
		if (view != null)
		{
			android.widget.LinearLayout.LayoutParams textParams;
		
			try
			{
				textParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			}
			catch (Exception e)
			{
				Log2.log("e:"+e.getMessage());
				return;
			}
	    	
			if (textParams.height > 0) textParams.height = (int) ((textParams.height / fs) * sizeScale);
			if (textParams.width > 0) 	textParams.width = (int) ((textParams.width / fs) * sizeScale);
			
			textParams.topMargin = (int) ((textParams.topMargin / fs) * marginScale);
			textParams.bottomMargin = (int) ((textParams.bottomMargin / fs) * marginScale);
			textParams.rightMargin = (int) ((textParams.rightMargin / fs) * marginScale);
			textParams.leftMargin = (int) ((textParams.leftMargin / fs) * marginScale);
		}
	}
	
	
	/**
	 * Tries RecyclerView params first, and on a failed cast hands the view to scaleLinearLayout.
	 */
	public static void scaleRecyclerLayout(RelativeLayout view, float fs)
	{
		if (view != null)
		{
			RecyclerView.LayoutParams textParams;
		
			try
			{
				textParams = (RecyclerView.LayoutParams) view.getLayoutParams();
			}
			catch (Exception ex)
			{
				scaleLinearLayout(view, fs);
				Log2.log("e:"+ex.getMessage());
				return;
			}	
	    	
			if (textParams.height > 0) textParams.height = (int) ((textParams.height / fs) * sizeScale);
			if (textParams.width > 0) 	textParams.width = (int) ((textParams.width / fs) * sizeScale);
			
			textParams.topMargin = (int) ((textParams.topMargin / fs) * marginScale);
			textParams.bottomMargin = (int) ((textParams.bottomMargin / fs) * marginScale);
			textParams.rightMargin = (int) ((textParams.rightMargin / fs) * marginScale);
			textParams.leftMargin = (int) ((textParams.leftMargin / fs) * marginScale);
		}
    }
	
    
    /**
     * First link of a fallback chain: RelativeLayout params, then RecyclerView params, then
     * LinearLayout params. If none fits, scaleLinearLayout logs and stops.
     */
    public static void scaleRelativeLayout(RelativeLayout view, float fs)
    {
		if (view != null)
		{
			RelativeLayout.LayoutParams textParams;
		
			try
			{
				textParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			}
			catch (Exception e)
			{
				scaleRecyclerLayout(view, fs);
				return;
			}	
	    	
			if (textParams.height > 0) textParams.height = (int) ((textParams.height / fs) * sizeScale);
			if (textParams.width > 0) 	textParams.width = (int) ((textParams.width / fs) * sizeScale);
			
			textParams.topMargin = (int) ((textParams.topMargin / fs) * marginScale);
			textParams.bottomMargin = (int) ((textParams.bottomMargin / fs) * marginScale);
			textParams.rightMargin = (int) ((textParams.rightMargin / fs) * marginScale);
			textParams.leftMargin = (int) ((textParams.leftMargin / fs) * marginScale);
			
		}
    }
    
    
	/**
	 * AbsListView params carry no margins, so only width and height are scaled. A failed cast is
	 * logged and the view is left alone. Unlike scaleImageRelative, this method does not call
	 * initScreenScale itself.
	 */
	public static void scaleListLayout(RelativeLayout view, float fs)
	{
		if (view != null)
		{
			android.widget.AbsListView.LayoutParams itemParams;
		
			try
			{
				itemParams = (AbsListView.LayoutParams) view.getLayoutParams();
			}
			catch (Exception e)
			{
				Log2.log("e:"+e.getMessage());
				return;
			}
	    	
			if (itemParams.height > 0) itemParams.height = (int) ((itemParams.height / fs) * sizeScale);
			if (itemParams.width > 0) 	itemParams.width = (int) ((itemParams.width / fs) * sizeScale);			
		}
	}
		
	
	/**
	 * LinearLayout variant for images, reached when scaleImageRelative's cast fails; it uses the
	 * same size and margin formulas, and a failed cast here is not caught.
	 */
	public static void scaleImageView(ImageView img, float fs)
	{    
		LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
	 
		if (imgParams.height > 0) imgParams.height = (int) ((imgParams.height / fs) * sizeScale);
		if (imgParams.width > 0) 	imgParams.width = (int) ((imgParams.width / fs) * sizeScale);
		
		imgParams.topMargin = (int) ((imgParams.topMargin / fs) * marginScale);
		imgParams.bottomMargin = (int) ((imgParams.bottomMargin / fs) * marginScale);
		imgParams.rightMargin = (int) ((imgParams.rightMargin / fs) * marginScale);
		imgParams.leftMargin = (int) ((imgParams.leftMargin / fs) * marginScale);
	}
	
	
	public static void scaleImageRelative(ImageView img, float fs)
	{
		initScreenScale();
		
		// Skipped when fs is 0, where the float divisions would give infinity or NaN before the
		// int cast.
		if (img != null && fs != 0)
		{
			RelativeLayout.LayoutParams imgParams;
		
			try
			{
				imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
			}
			catch (Exception e)
			{
				scaleImageView(img, fs);
				return;
			}
	 
			if (imgParams.height > 0) imgParams.height = (int) ((imgParams.height / fs) * sizeScale);
			if (imgParams.width > 0) 	imgParams.width = (int) ((imgParams.width / fs) * sizeScale);
		
			imgParams.topMargin = (int) ((imgParams.topMargin / fs) * marginScale);
			imgParams.bottomMargin = (int) ((imgParams.bottomMargin / fs) * marginScale);
			imgParams.rightMargin = (int) ((imgParams.rightMargin / fs) * marginScale);
			imgParams.leftMargin = (int) ((imgParams.leftMargin / fs) * marginScale);
			
		}
	}
		
	
	/**
	 * Sets the typeface unless it is null, then applies the scaleTextSize formula; an fs of 0
	 * keeps the current size.
	 */
	public static void applyFontScale(TextView textView, Typeface tf, float fs)
    {
	  if (tf != null) textView.setTypeface(tf);
	  
	  if (fs != 0)
	  {
		  float textSize = (textView.getTextSize() / fs) * 4;
		  textView.setTextSize(textSize * textScale);
	  }
	  
    }
	
	 
	/**
	 * Unlike applyFontScale, fs is the base size itself rather than a divisor: 64 with a textScale
	 * of 0.25 gives 16 sp. The view must be a TextView.
	 */
	public static void applyViewFont(View view, Typeface tf, float fs)
    {
		
	  if (tf != null) ((TextView) view).setTypeface(tf);
	  
	  if (fs != 0)
	  {
		  float textSize = fs * textScale;
		  ((TextView) view).setTextSize(textSize);
	  }
	  
    }
		
	}
