package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;

/**
 * Thin wrapper around a camera update delegate; equality and hashing follow the delegate.
 */
public final class CameraUpdate {
    @SuppressWarnings("unused")
    private final ICameraUpdateDelegate delegate;

    CameraUpdate(ICameraUpdateDelegate delegate) {
        this.delegate = delegate;
        // Registers this wrapper on the delegate, so the delegate must be non-null here.
        this.delegate.setWrapper(this);
    }

    public Object getDelegate() {
        return delegate;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the delegate, so two wrappers of equal delegates hash alike, consistent with
        // equals.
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
        CameraUpdate other = (CameraUpdate) obj;
        if (delegate == null) {
            if (other.delegate != null)
                return false;
        } else if (!delegate.equals(other.delegate))
            return false;
        return true;
    }

}
