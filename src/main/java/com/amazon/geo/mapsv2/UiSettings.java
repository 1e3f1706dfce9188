package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.IUiSettingsDelegate;

/**
 * UI settings of a map; each setting is forwarded to the delegate.
 * <p>
 * Currently, we only expose the following:
 * <li>All gestures</li>
 * <li>Compass</li>
 * <li>Indoor level picker</li>
 * <li>Map toolbar</li>
 * <li>My location button</li>
 * <li>Rotation</li>
 */
public final class UiSettings {

    /**
     * Delegate that applies the settings.
     */
    private final IUiSettingsDelegate delegate;

    /**
     * Registers itself on the delegate, so the delegate must be non-null.
     */
    UiSettings(IUiSettingsDelegate delegate) {
        this.delegate = delegate;
        // Every setter below forwards straight to the delegate and keeps no local copy of the
        // setting.
        this.delegate.setWrapper(this);
    }

    /**
     * Sets the preference for whether all gestures should be enabled or disabled.
     * @param enabled True if gestures should be enabled, false if not.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        delegate.setAllGesturesEnabled(enabled);
    }

    /**
     * Sets the preference for whether a compass icon should be shown on the map.
     * @param enabled True to enable a compass, false to disable it.
     */
    public void setCompassEnabled(boolean enabled) {
        delegate.setCompassEnabled(enabled);
    }

    /**
     * Sets the preference for whether the indoor level picker appears when it is available.
     * @param enabled True to enable the indoor level picker, false to disable it.
     */
    public void setIndoorLevelPickerEnabled(boolean enabled) {
        delegate.setIndoorLevelPickerEnabled(enabled);
    }

    /**
     * Sets the preference for whether the map toolbar should be enabled or disabled.
     * @param enabled True to enable the map toolbar, false to disable it.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        delegate.setMapToolbarEnabled(enabled);
    }

    /**
     * Sets the preference for whether the My Location button should be shown.
     * @param enabled True to enable the My Location button, false to disable it.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        delegate.setMyLocationButtonEnabled(enabled);
    }

    /**
     * Sets the preference for whether rotate gestures should be enabled or disabled.
     * @param enabled True to enable rotate gestures, false to disable them.
     */
    @SuppressWarnings("ucd")
    public void setRotateGesturesEnabled(boolean enabled) {
        delegate.setRotateGesturesEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the delegate, consistent with equals, so wrappers of equal delegates compare
        // equal.
        result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UiSettings other = (UiSettings) obj;
        if (delegate == null) {
            if (other.delegate != null)
                return false;
        } else if (!delegate.equals(other.delegate))
            return false;
        return true;
    }

}
