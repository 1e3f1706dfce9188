package app.rate;

/**
 * Store whose app page the rate button opens.
 */
public enum AppStore {
    GOOGLEPLAY,
    AMAZON
}
