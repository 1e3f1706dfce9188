/*
 * Plays short interface sounds from raw resources through one shared MediaPlayer, only while a
 * current activity exists, sound is enabled in the settings and the screen is on. Each new sound
 * releases the previous player before a new one is made.
 */
package ada.Addons;

import android.content.Context;
import android.media.MediaPlayer;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;
import app.weather.AppSettings;
import app.util.DeviceUtils;

public class AddonsTrace {
	/**
	 * The one live player: startSound replaces it, and stopSound, which the completion listener
	 * also calls, clears it.
	 */
	private static volatile MediaPlayer player;

	public static void playClickSound() {
		int resId = ResourceLookup.getRawId(WeatherApp.getCurrentActivity(), "sound_click5");
		AddonsTrace.playSound(resId);
	}

	public static void playDeleteSound() {
		int resId = ResourceLookup.getRawId(WeatherApp.getCurrentActivity(), "sound_delete3");
		// The delete sound plays at a fifth of full volume.
		float vol = 0.2f;
		AddonsTrace.playSound(resId, vol);
	}

	/**
	 * Called when the shown weather is refreshed: plays the click sound.
	 */
	public static void update() {
		playClickSound();
	}

	public static void playSound(int resId) {
		float volume = 1.0f;
		AddonsTrace.playSound(resId, volume);
	}

	public static void playSound(int resId, float volume) {
		try {
			RootActivity activity = WeatherApp.getCurrentActivity();
			if (activity != null && AppSettings.isSoundEnabled(activity)) {
				AddonsTrace.startSound(activity, resId, volume);
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * The listener is detached before release, and the field is cleared so later calls see no
	 * player.
	 */
	public static void stopSound() {
		try {
			if (player != null) {
				player.setOnCompletionListener(null);
				player.release();
				player = null;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Any playing sound is stopped first, and nothing plays while the screen is off. The player
	 * from MediaPlayer.create is already prepared, so playback starts at once. Full volume is the
	 * player default, so only other values are applied.
	 */
	public static void startSound(final Context context, int resId, final float volume) {
		stopSound();
		RootActivity activity = WeatherApp.getCurrentActivity();
		try {
			boolean display_off = DeviceUtils.isScreenOff(activity);
			if (!display_off) {
				player = MediaPlayer.create(activity, resId);
				if (player != null) {
					if (volume != 1.0f) {
						player.setVolume(volume, volume);
					}
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// mp is the player the field holds, so stopSound releases it once more
							// and clears the field.
							mp.release();
							stopSound();
						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.release();
							// Returning false makes MediaPlayer also call the completion listener,
							// which clears the field.
							return false;
						}
					});
					player.start();
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}
}
