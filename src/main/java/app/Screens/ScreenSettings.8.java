package app.Screens;

import ada.Addons.AddonManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.DataUpdate.DataUpdateHelper;
import app.ResourceLookup;
import app.RootActivity;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.WeatherApp;
import app.util.ScreenScaler;
import app.weather.AppSettings;

public class ScreenSettings extends BaseScreen {

	
	public static float dimAmount = 0.0f;
	public static float currentTimeStep = 66;
	
	/**
	 * Highlights a row on touch-down and returns false, so the event still reaches the click and
	 * long-press handling that opens the context menu.
	 */
	static View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setHighlighted(v,true);
			}
			return false;
		}
	};
	
	Typeface typeface = null;
	InfoPanel alertsItem = null;
	ForecastSection dataHolder = null;
	
	/**
	 * The int constants are context-menu item ids, grouped by tens per setting. They must stay
	 * unique across all groups, because applyOption switches on the id alone.
	 */
	public class GraphicsSection {

		final int qualityLow = 200;
		final int qualityMed = 201;
		final int qualityHi = 202;
		
		final int atmosphereOn = 210;
		final int atmosphereOff = 211;
		
		final int iconsClassic = 220;
		final int iconsPack1 = 221;
		final int iconsPack2 = 222;
		
		final int alpha25 = 230;
		final int alpha50 = 231;
		final int alpha75 = 232;
		final int alpha100 = 233;
		
		final int animOn = 240;
		final int animOff = 241;
		
		final int globeOff = 250;
		final int globeOn = 251;
		
		final int texturesOff = 260;
		final int texturesWifi = 261;
		final int texturesRequest = 262;
		
		TextView qualityText = null;
		TextView atmosphereText = null;
		TextView iconsText = null;
		TextView alphaText = null;
		TextView animationText = null;
		TextView globeText = null;
		TextView texturesText = null;
		TextView backgroundText = null;
		
		/**
		 * Turns off the highlight on every value text, so at most one row looks selected at a
		 * time.
		 */
		public void hideTexts(Context appC)
		{
			setHighlighted(qualityText,false);
			setHighlighted(atmosphereText,false);
			setHighlighted(iconsText,false);
			setHighlighted(alphaText,false);
			setHighlighted(animationText,false);
			setHighlighted(globeText, false);
			setHighlighted(texturesText,false);
			setHighlighted(backgroundText,false);
		}
		
		/**
		 * Binds every settings row in info: scales it, sets its label, shows the stored value, and
		 * registers it for a context menu. Each row is looked up by id and expects "item_up" and
		 * "item_down" children.
		 */
		public GraphicsSection(RootActivity c,LinearLayout info)
		{
			Resources resources = c.getResources();
			
			float density = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());
			
			// Fully transparent, so whatever is behind the panel shows through.
			info.setBackgroundColor(0x00000000);
			
			// header
			RelativeLayout rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("header_layout"));
			applyScaledSize(rl,density);
			TextView tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_text"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_gr_text"))).toUpperCase());
			
			// background
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_background"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_background"))));
			
			backgroundText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(backgroundText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// background text
			backgroundText.setText("");
			// The background row is wired for the menu but then hidden, and its value text is left
			// empty.
			rl.setVisibility(View.GONE);
			
			// texture layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_texture"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"textures_header"))));
			
			texturesText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(texturesText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// texture texts
			switch (AppSettings.getLoadingTexture(c)) { 
			case 0:
				texturesText.setText(ResourceLookup.getStringId("textures_off")); break;
				case 1:
					texturesText.setText(ResourceLookup.getStringId("textures_wifi")); break;
				case 2:
					texturesText.setText(ResourceLookup.getStringId("textures_request"));
				break;
			}
			
			// quality layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_quality"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_gr_quality"))));
			
			qualityText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(qualityText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// quality texts
			switch (AppSettings.getQuality(c)) { 
			case 0:
				qualityText.setText(ResourceLookup.getStringId("settings_quality_low")); break;
			case 1:
				qualityText.setText(ResourceLookup.getStringId("settings_quality_med")); break;
			case 2:
				qualityText.setText(ResourceLookup.getStringId("settings_quality_hi")); break;
		    }
		
			// atmosphere layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_atmosphere"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_gr_Atmosphere"))));
			
			atmosphereText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(atmosphereText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// atmosphere texts
			switch (AppSettings.getAtmosphere(c)) {
			case 0:
				atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_on")); break;
			case 1:
				atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_off")); break;
			}
			
			// globe layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_globefix"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"key_globe_rotate"))));
			
			globeText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(globeText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// The globe row reuses the atmosphere on/off strings here, while applyOption and the
			// menu use the animation strings for the same values.
			switch (AppSettings.getGlobeFix(c)) { 
			case 0:
				globeText.setText(ResourceLookup.getStringId("settings_atmosphere_off")); break;
			case 1:
				globeText.setText(ResourceLookup.getStringId("settings_atmosphere_on")); break;
		    }
			
			// icons layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_icons"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_icons"))));
			
			iconsText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(iconsText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
	
			// icons texts
			switch (AppSettings.getIcons(c)) {
			// The stored icons index maps 0 to pack 1, 1 to pack 2, and 2 to classic, the same
			// mapping applyOption writes.
			case 0:
				iconsText.setText(getIconsPackName(iconsPack1)); break;
			case 1:
				iconsText.setText(getIconsPackName(iconsPack2)); break;
			case 2:
				iconsText.setText(getIconsPackName(iconsClassic)); break;
			}
			
			// animation layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_animation"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"anim_header"))));
			
			animationText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(animationText, typeface,density);

			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// animation texts
			switch (AppSettings.getAnimation(c)) {
			case 0:
				animationText.setText(ResourceLookup.getStringId("anim_on")); break;
			case 1:
				animationText.setText(ResourceLookup.getStringId("anim_off")); break;
		    }
			
			// alpha layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_alpha"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_5_item_1"))));
			
			alphaText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(alphaText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// Alpha is stored as a percentage, so a stored 50 shows as "50%".
			updateAlphaText(c);
		}

		public void updateAlphaText(Context context) {
			int a = AppSettings.getLayerAlpha(context);
			alphaText.setText(a+"%");
		}

		/**
		 * The id is a menu item id from fillContextMenu, one of the constants above. It is saved
		 * as the matching stored index, and the visible text is updated first.
		 */
		public void applyOption(int id, RootActivity c) {

			// Clears the highlight that fillContextMenu set on the row when the menu opened.
			hideTexts(c); // clear all highlights
			
			switch(id) {

		case alpha25:
			alphaText.setText("25%");
			AppSettings.setLayerAlpha(c, 25);
			break;
		case alpha50:
			alphaText.setText("50%");
			AppSettings.setLayerAlpha(c, 50);
			break;
		case alpha75:
			alphaText.setText("75%");
			AppSettings.setLayerAlpha(c, 75);
			break;
		case alpha100:
			alphaText.setText("100%");
			AppSettings.setLayerAlpha(c, 100);
			break;
		case qualityLow:
			qualityText.setText(ResourceLookup.getStringId("settings_quality_low"));
			AppSettings.setQuality(c, 0);
			break;
		case qualityMed:
			qualityText.setText(ResourceLookup.getStringId("settings_quality_med"));
			AppSettings.setQuality(c, 1);
			break;
		case qualityHi:
			qualityText.setText(ResourceLookup.getStringId("settings_quality_hi"));
			AppSettings.setQuality(c, 2);
			break;
		case atmosphereOn:
			atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
			AppSettings.setAtmosphere(c, 0);
			break;
		case atmosphereOff:
			atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
			AppSettings.setAtmosphere(c, 1);
			break;
		case animOn:
			
			// drop cached bar images so they are rebuilt
			BarButtonsCitys.cachedAnimation = null;
			BarButtonsCitys.cachedBackground = null;
			BarButtonsCitys.cachedOverlay = null;
			BarButtons.cachedAnimation = null;
			
			animationText.setText(ResourceLookup.getStringId("anim_on"));
			AppSettings.setAnimation(c, 0);
			break;
		case animOff:
			
			BarButtonsCitys.cachedAnimation = null;
			BarButtonsCitys.cachedBackground = null;
			BarButtonsCitys.cachedOverlay = null;
			BarButtons.cachedAnimation = null;
			
			animationText.setText(ResourceLookup.getStringId("anim_off"));
			AppSettings.setAnimation(c, 1);
			break;
		case globeOff:
			globeText.setText(ResourceLookup.getStringId("anim_off"));
			AppSettings.setGlobeFix(c, 0);
			break;
		case globeOn:
			globeText.setText(ResourceLookup.getStringId("anim_on"));
			AppSettings.setGlobeFix(c, 1);
			break;
		case iconsPack1:
			iconsText.setText(getIconsPackName(iconsPack1));
			AppSettings.setIcons(c, 0);
			// A new icon set only shows after the displayed data is refreshed. Changing the text
			// and the setting alone leaves the old icons on screen.
			DataUpdateHelper.refreshAll(c);
			break;
		case iconsPack2:
			iconsText.setText(getIconsPackName(iconsPack2));
			AppSettings.setIcons(c, 1);
			DataUpdateHelper.refreshAll(c);
			break;
		case iconsClassic:
			iconsText.setText(getIconsPackName(iconsClassic));
			AppSettings.setIcons(c, 2);
			DataUpdateHelper.refreshAll(c);
			break;
		case texturesOff:
			texturesText.setText(ResourceLookup.getStringId("textures_off"));
			AppSettings.setLoadingTexture(c, 0);
			break;
		case texturesWifi:

			texturesText.setText(ResourceLookup.getStringId("textures_wifi"));
			AppSettings.setLoadingTexture(c, 1);
			
			// Both texture modes that can load textures start the addon manager and request an
			// update. The off mode does neither.
			AddonManager.init(WeatherApp.getCurrentActivity());
			AddonManager.update(WeatherApp.getCurrentActivity());
			
			break;
		case texturesRequest:
			texturesText.setText(ResourceLookup.getStringId("textures_request"));
			AppSettings.setLoadingTexture(c, 2);
			
			AddonManager.init(WeatherApp.getCurrentActivity());
			AddonManager.update(WeatherApp.getCurrentActivity());
			
			break;
		}
			
		}

		/**
		 * Builds the shared "icons_pack" label plus a number: pack 1 gives " 1", pack 2 gives "
		 * 2", classic gives " 3". Any other type, or a failure to read resources, returns an empty
		 * string.
		 */
		String getIconsPackName(int type) {
			
			String packName = "";
			
			try {
				// This reads resources from the current activity, not from a passed context, so it
				// relies on an activity being current.
				Resources r = WeatherApp.getCurrentActivity().getResources();
				
				switch (type) {
				case iconsPack1:
					packName = r.getString(ResourceLookup.getStringId("icons_pack")) + " 1";
					break;
				case iconsPack2:
					packName = r.getString(ResourceLookup.getStringId("icons_pack")) + " 2";
					break;	
				case iconsClassic:
					packName = r.getString(ResourceLookup.getStringId("icons_pack")) + " 3";
					break;
				}
			}
			catch (Exception e) {
				;
			}
			
			return packName;
		}

		public int fillContextMenu(ContextMenu menu, RootActivity c, int vId) {

			// Stays -1 when vId matches no known row; otherwise it becomes the menu position of
			// the stored choice.
			int i = -1;
			Resources resources = c.getResources();
			
			hideTexts(c); // clear all highlights
			
			if (vId == ResourceLookup.getIdId("item_layer_texture"))
			{
				MenuItem card = null;
				setHighlighted(texturesText,true);
				menu.add(0, texturesOff, 0, ResourceLookup.getStringId("textures_off"));
				menu.add(0, texturesWifi, 0, ResourceLookup.getStringId("textures_wifi"));
				menu.add(0, texturesRequest, 0, ResourceLookup.getStringId("textures_request"));
				
				int selection = AppSettings.getLoadingTexture(c);
				i = selection;
				
				// The stored setting is used directly as a menu index, so the values 0, 1, 2 must
				// stay in the same order as the items added above.
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("textures_off")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("textures_wifi")));
				if (selection == 2) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("textures_request")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_globefix"))
			{
				MenuItem card = null;
				setHighlighted(globeText,true);
				menu.add(0, globeOff, 0, ResourceLookup.getStringId("anim_off"));
				menu.add(0, globeOn, 0,ResourceLookup.getStringId("anim_on"));
				int selection = AppSettings.getGlobeFix(c);
				i = selection;

				// Globe off is added first, so stored 0 selects position 0 and stored 1 selects
				// position 1.
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_off")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_on")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_animation"))
			{
				MenuItem card = null;
				setHighlighted(animationText,true);
				menu.add(0, animOn, 0, ResourceLookup.getStringId("anim_on"));
				menu.add(0, animOff, 0, ResourceLookup.getStringId("anim_off"));
				int selection = AppSettings.getAnimation(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_on")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_off")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_quality"))
			{
				MenuItem card = null;
				setHighlighted(qualityText,true);
				menu.add(0, qualityLow, 0, ResourceLookup.getStringId("settings_quality_low"));
				menu.add(0, qualityMed, 0, ResourceLookup.getStringId("settings_quality_med"));
				menu.add(0, qualityHi, 0, ResourceLookup.getStringId("settings_quality_hi"));
				int selection = AppSettings.getQuality(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_quality_low")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_quality_med")));
				if (selection == 2) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_quality_hi")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_atmosphere"))
			{
				MenuItem card = null;
				setHighlighted(atmosphereText,true);
				menu.add(0, atmosphereOn, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
				menu.add(0, atmosphereOff, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				int selection = AppSettings.getAtmosphere(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_icons"))
			{
				MenuItem card = null;
				setHighlighted(iconsText,true);
				menu.add(0, iconsClassic, 0, ResourceLookup.getStringId("settings_icons_classic"));
				menu.add(0, iconsPack1, 0, ResourceLookup.getStringId("settings_icons_new"));
				int selection = AppSettings.getIcons(c);
				i = selection;
				// Only two items are added here, classicflag first, so a stored icons value of 2
				// asks for position 2 of a two-item menu. The stored 0 maps to the classic entry
				// here but to pack 1 in applyOption and the constructor.
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_icons_classic")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_icons_new")));
				if (selection == 2) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_icons_new")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_alpha"))
			{
				MenuItem card = null;
				setHighlighted(alphaText,true);
				menu.add(0, alpha25, 0, "25%");
				menu.add(0, alpha50, 0, "50%");
				menu.add(0, alpha75, 0, "75%");
				menu.add(0, alpha100, 0, "100%");
				
				int layerAlpha = AppSettings.getLayerAlpha(c);
				// Any stored alpha other than 25, 50, 75 or 100 falls back to position 2, the 75%
				// entry. For example, a stored 60 marks "75%" as current.
				int s = 2;
				
				switch (layerAlpha) {
				case 25:
					s = 0;
					break;
				case 50:
					s = 1;
					break;
				case 75:
					s = 2;
					break;
				case 100:
					s = 3;
					break;
				}
				
				i = s;
				// The position s must match the add order above: 25% at 0 through 100% at 3.
				card = menu.getItem(s);
				
				if (s == 0) setMenuTitle(card,"25%");
				if (s == 1) setMenuTitle(card,"50%");
				if (s == 2) setMenuTitle(card,"75%");
				if (s == 3) setMenuTitle(card,"100%");
			} 

			return i;
		}
	}

	
}
