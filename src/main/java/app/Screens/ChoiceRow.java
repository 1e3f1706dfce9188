/*
 * Holds one selectable row of a settings popup: its title, its position and up to three image
 * resource ids, stored by the constructor before any views exist. bindViews then attaches the row
 * to an inflated layout, fills in the text and first image, and applies the app font and screen
 * scaling. setSelected, setText and applyBackground all work on those bound views, so bindViews
 * must run first. applyBackground finds the row through ScreenSettingsContext by position, so the
 * row does not need to be reachable by the caller.
 */
package app.Screens;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;
import app.util.ScreenScaler;

import ada.Addons.FontProvider;
import app.log.Log2;

public class ChoiceRow {
	
	/**
	 * Text colour of the chosen row; unselected rows use plain white.
	 */
	final int selectedColor = AppConstants.colorIosBlue;
	final int unselectedColor = Color.WHITE;
	/**
	 * A translucent white used for the highlight; noColor clears it back to fully transparent.
	 */
	final int backgroundColor = Color.parseColor("#44ffffff");
	final int noColor = Color.TRANSPARENT;
	
	SpannableStringBuilder text = null;
	int position = -1;
	/**
	 * Always three slots; slots the constructor leaves unfilled stay 0.
	 */
	int[] imageResIds = new int[]{ 0, 0, 0 };
	
	TextView textView = null;
	RadioButton radioButton = null;
	ImageView[] imageViews = new ImageView[]{ null, null, null };
	FrameLayout background = null;
	
	/**
	 * Looks the row up by position in the current settings context and toggles its highlight. The
	 * row must already be bound; nothing happens when no popup is open.
	 */
	static void applyBackground(boolean b, int position) {
		
		ScreenSettingsContext ctrl = ScreenSettingsContext.get();
		if (ctrl == null) return;
		ChoiceRow obj = ctrl.getItem(position);
		
		obj.background.setBackgroundColor(b ? obj.backgroundColor : obj.noColor);
	}
	
	/**
	 * Copies only the first three ids. A null array leaves all slots at 0, and {a, b} gives {a, b,
	 * 0}; extra ids are dropped. The title is copied into a new builder so later edits to the
	 * caller's text do not reach the row.
	 */
	public ChoiceRow(int pos, CharSequence title, int[] img_res_ids) {
		
		position = pos;
		text = new SpannableStringBuilder(title);
		
		if (img_res_ids != null) {
	
			if (img_res_ids.length > 0) { imageResIds[0] = img_res_ids[0]; }
			if (img_res_ids.length > 1) { imageResIds[1] = img_res_ids[1]; }
			if (img_res_ids.length > 2) { imageResIds[2] = img_res_ids[2]; }
		}
	}
	
	public int getPosition() { return position; }
	
	/**
	 * Needs bindViews first, since it writes straight to the bound text view and radio button.
	 */
	public void setSelected(boolean isSelected) {
		
		textView.setTextColor(isSelected ? selectedColor : unselectedColor);
		radioButton.setChecked(isSelected);
	}
	
	public void bindViews(RelativeLayout layout) {
	
		background = (FrameLayout) layout.findViewById(ResourceLookup.getIdId("bg"));
		
		textView = (TextView) layout.findViewById(ResourceLookup.getIdId("text"));
		textView.setText(text);
		textView.setTextColor(unselectedColor);
		
		// The radio button only mirrors the state set by setSelected; it has no label and ignores
		// taps, so taps reach the row instead.
		radioButton = (RadioButton) layout.findViewById(ResourceLookup.getIdId("radioButton"));
		radioButton.setChecked(false);
		radioButton.setText("");
		radioButton.setClickable(false);
		
		imageViews[0] = (ImageView) layout.findViewById(ResourceLookup.getIdId("image1"));
		
		if (imageResIds != null && imageResIds.length > 0) {
			imageViews[0].setImageResource(imageResIds[0]);
		}
		
		// If scaling fails, the error is only logged; the row keeps its text and image but stays
		// at unscaled size.
		try {

			RootActivity rootActivity = WeatherApp.getCurrentActivity();
			Typeface regularFont = FontProvider.getRegularFont(rootActivity);
			float scale = ScreenScaler.getScaledDensity(rootActivity);
			
			ScreenScaler.applyFontScale(textView, regularFont, scale);
			ScreenScaler.scaleRelativeLayout(layout, scale);
			ScreenScaler.scaleImageRelative(imageViews[0], scale);
			
		} catch (Exception e) { Log2.log("e:" + e.getMessage()); }
	}
	
	/**
	 * Stores a copy, then shows it; the view must already be bound.
	 */
	public void setText(SpannableStringBuilder newText) {
		
		text = new SpannableStringBuilder(newText);
		textView.setText(text);
	}
	
	public void setText(String newText) {
		
		text = new SpannableStringBuilder(newText);
		textView.setText(text);
	}
	
	public SpannableStringBuilder getText() { return text; }
}
