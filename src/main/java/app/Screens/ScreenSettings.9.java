package app.Screens;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ada.Addons.AdManager;
import ada.Addons.BlurImagePicker;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.util.ScreenScaler;
import app.weather.AppSettings;

public class ScreenSettings extends BaseScreen {
	/**
	 * Fills the option menus of the graphics settings rows
	 */
	public class GraphicsSection {
		TextView alphaText;
		TextView animationText;
		TextView atmosphereText;
		TextView backgroundText;
		TextView globeText;
		TextView iconsText;
		TextView texturesText;
		TextView qualityText;

		final int backgroundTextId = 0;
		final int qualityMed = 1;
		final int atmosphereOn = 0;

		final int animOff = 1;

		/**
		 * Returns the position of the current value within the menu it just filled, or -1 when the
		 * id matches no graphics row. Each stored setting is used directly as a menu position, so
		 * the order of the addItem calls in each branch must match the numbering of that setting.
		 */
		public int selectOption(ScreenSettingsContext screenSettings, RootActivity activity, int singleItemId) {
			Resources t = activity.getResources();

			int selectedOption = -1;
			// Runs before any branch so that each branch starts from the state prepareOptions sets
			// up before it adds its own items.
			prepareOptions(activity);

			// Background
			if (singleItemId == ResourceLookup.getIdId("item_layer_background")) {
				ScreenSettings.setHighlighted(backgroundText, false);
				BlurImagePicker.pickImage(WeatherApp.getCurrentActivity());
				selectedOption = 0;
			}

			// Textures
			else if (singleItemId == ResourceLookup.getIdId("item_layer_texture")) {
				ScreenSettings.setHighlighted(texturesText, true);
				screenSettings.addItem(0, 260, 0,
						ResourceLookup.getStringId("textures_off"));
				screenSettings.addItem(0, 261, 0,
						ResourceLookup.getStringId("textures_wifi"));
				screenSettings.addItem(0, 262, 0,
						ResourceLookup.getStringId("textures_request"));
				// A stored value of 0, 1 or 2 maps to off, wifi or request, in the order the items
				// were added above. Any other value marks no item as enabled.
				selectedOption = AppSettings.getLoadingTexture(activity);
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("textures_off")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("textures_wifi")));
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("textures_request")));
				}
			}

			// Fix globe
			else if (singleItemId == ResourceLookup.getIdId("item_layer_globefix")) {
				ScreenSettings.setHighlighted(globeText, true);
				screenSettings.addItem(0, 250, 0, ResourceLookup.getStringId("anim_off"));
				screenSettings.addItem(0, 251, 0, ResourceLookup.getStringId("anim_on"));
				// Unlike the animation row, this row adds off before on, so a stored 0 here means
				// off.
				selectedOption = AppSettings.getGlobeFix(activity);
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_off")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_on")));
				}
			}

			// Animation
			else if (singleItemId == ResourceLookup.getIdId("item_layer_animation")) {
				ScreenSettings.setHighlighted(animationText, true);
				screenSettings.addItem(0, 240, 0, ResourceLookup.getStringId("anim_on"));
				screenSettings.addItem(0, 241, 0, ResourceLookup.getStringId("anim_off"));
				// Here on is added first, so a stored 0 means on. This is the reverse of the
				// globe-fix row.
				selectedOption = AppSettings.getAnimation(activity);
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_on")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_off")));
				}
			}

			// Quality
			else if (singleItemId == ResourceLookup.getIdId("item_layer_quality")) {
				ScreenSettings.setHighlighted(qualityText, true);
				screenSettings.addItem(0, 200, 0, ResourceLookup.getStringId("settings_quality_low"));
				screenSettings.addItem(0, 201, 0, ResourceLookup.getStringId("settings_quality_med"));
				screenSettings.addItem(0, 202, 0, ResourceLookup.getStringId("settings_quality_hi"));
				// Stored quality 0, 1 and 2 map to low, medium and high. The qualityMed field
				// holds 1, the medium position.
				selectedOption = AppSettings.getQuality(activity);
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_quality_low")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_quality_med")));
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_quality_hi")));
				}
			}

			// Atmosphere
			else if (singleItemId == ResourceLookup.getIdId("item_layer_atmosphere")) {
				ScreenSettings.setHighlighted(atmosphereText, true);
				screenSettings.addItem(0, 210, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
				screenSettings.addItem(0, 211, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				// Stored 0 means on, matching the atmosphereOn field.
				selectedOption = AppSettings.getAtmosphere(activity);
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
				}
			}

			// Icon Packs
			else if (singleItemId == ResourceLookup.getIdId("item_layer_icons")) {
				ScreenSettings.setHighlighted(iconsText, true);

				// Icon resources shown beside each pack option
				int[] blankRes = {ResourceLookup.getDrawableId("pack3")};
				int[] lightRes = {ResourceLookup.getDrawableId("pack1")};
				int[] darkRes = {ResourceLookup.getDrawableId("pack2")};

				// Items are added in the order 221, 222, 220, not by id. The stored icons value is
				// a position in this list, so 0 selects 221, 1 selects 222 and 2 selects 220 with
				// the blank pack icon. Reordering these calls changes which pack an existing
				// setting shows.
				screenSettings.addItem(0, 221, 0, getIconsPackName(221), lightRes);
				screenSettings.addItem(0, 222, 0, getIconsPackName(222), darkRes);
				screenSettings.addItem(0, 220, 0, getIconsPackName(220), blankRes);
				selectedOption = AppSettings.getIcons(activity);
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, getIconsPackName(221));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, getIconsPackName(222));
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, getIconsPackName(220));
				}
			}

			// Alpha
			else if (singleItemId == ResourceLookup.getIdId("item_layer_alpha")) {
				ScreenSettings.setHighlighted(alphaText, true);
				screenSettings.addItem(0, 230, 0, "25%");
				screenSettings.addItem(0, 231, 0, "50%");
				screenSettings.addItem(0, 232, 0, "75%");
				screenSettings.addItem(0, 233, 0, "100%");
				// The alpha setting is stored as a percentage, not as a position, so it is
				// translated here. Any value other than 25, 50, 75 or 100 falls back to position
				// 2, which shows 75% as selected.
				switch (AppSettings.getLayerAlpha(activity)) {
				case 25:
					selectedOption = 0;
					break;
				case 50:
					selectedOption = 1;
					break;
				case 75:
					selectedOption = 2;
					break;
				case 100:
					selectedOption = 3;
					break;
				default:
					selectedOption = 2;
					break;
				}
				ContextMenuItem contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, "25%");
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, "50%");
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, "75%");
				}
				if (selectedOption == 3) {
					ScreenSettings.enableOption(contextItem, "100%");
				}
			}

			return selectedOption;
		}

	}

	/**
	 * Lays out the rows of the information screen
	 */
	public class InfoPanel {
		/**
		 * Finds each row of the info layout by id, sizes and styles it with the scale factor, and
		 * hides rows whose resource text is empty. Every id looked up here must exist in
		 * layoutBase, because the results are used without null checks.
		 */
		public InfoPanel(RootActivity activity, LinearLayout layoutBase) {
			final Resources t = activity.getResources();
			// The scale factor comes from the current activity rather than the activity parameter.
			// Every row below uses this same value.
			final float sc = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

			layoutBase.setBackgroundColor(Color.TRANSPARENT);

			// add the layout
			RelativeLayout layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("header_layout"));
			ScreenSettings.applyScaledSize(layout, sc);
			TextView persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_text"));
			// The typeface field is still null unless it was set before this constructor runs, and
			// that null is what gets passed on here.
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			String optionText = t.getString(ResourceLookup.getStringId(activity, "settings_info"));
			// The heading is shown without colons and in upper case. The other rows only have
			// their colons stripped.
			optionText = ScreenSettings.stripColons(optionText).toUpperCase();
			persistentOption.setText(optionText);

			// add empty layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_empty"));
			ScreenSettings.applyScaledSize(layout, sc);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));

			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			persistentOption.setText("");
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			persistentOption.setText("");

			// hide the empty layer unless the run count has expired
			// and a banner is available
			if (!(WeatherApp.checkRunCountExpired(WeatherApp.getCurrentActivity()) && AdManager.hasBanner())) {
				layout.setVisibility(View.GONE);
			}

			// add version layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_version"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "settings_info_version"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = "1.0.0.4";
			persistentOption.setText(optionText);

			// add privacy layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_privacy"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The link text is read again from resources on every click rather than
						// captured at build time. Any exception, such as no app being able to
						// handle the URI, is ignored, so a failed click does nothing instead of
						// crashing the screen.
						String optionLink = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_privacy"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_privacy"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "open"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);

			// add terms layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_term"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String optionLink = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_term"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_term"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			// The terms link resource controls this row twice: it is the target of the click, and
			// when it is empty the whole row is hidden instead of showing the "open" label.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_term"));

			if (!(optionText == null || optionText.equalsIgnoreCase(""))) {
				optionText = t.getString(ResourceLookup.getStringId(activity, "open"));
				optionText = ScreenSettings.stripColons(optionText);
				persistentOption.setText(optionText);
			} else {
				layout.setVisibility(View.GONE);
			}

			// add site layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_site"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String optionLink = "http://" + WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_site_value"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_site"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			// The same site value is shown as the lower text and used for the click. When it is
			// empty, the row is hidden.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_site_value"));
			if (!(optionText == null || optionText.equalsIgnoreCase(""))) {
				persistentOption.setText(optionText);
			} else {
				layout.setVisibility(View.GONE);
			}

			// add maps layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_maps"));
			ScreenSettings.applyScaledSize(layout, sc);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_maps"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			// The maps row gets no click listener. It only shows the maps value, or is hidden when
			// that value is empty.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_maps_value"));
			if (!(optionText == null || optionText.equalsIgnoreCase(""))) {
				persistentOption.setText(optionText);
			} else {
				layout.setVisibility(View.GONE);
			}

			// add support layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_support"));
			ScreenSettings.applyScaledSize(layout, sc);
			// The support row is hidden when its resource is empty. The listener and texts below
			// are still set on it, so making it visible again needs no other change.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_support"));
			if (optionText == null || optionText.equalsIgnoreCase("")) {
				layout.setVisibility(View.GONE);
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String optionLink = "http://" + WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_support"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_support"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "open"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
		}
	}

	/**
	 * Starts at zero and is public and static, so any code can change it, and every user of this
	 * class sees that change.
	 */
	public static float dimAmount = 0.0F;

	Typeface typeface = null;

}
