package ada.Addons;

/**
 * Ad state kept across the main activity's pause and resume.
 */
public class AdsState {
	/**
	 * When set, the next resume of the main activity stops after its rewarded-ad and time-saving
	 * steps; the resume clears it.
	 */
	public static boolean skipNextResume = false;

	/**
	 * Called on pause: a skip asked for before this pause does not carry over to the next resume.
	 */
	public static void clearAds() {
		skipNextResume = false;
	}
}
