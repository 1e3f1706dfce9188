package com.amazon.geo.mapsv2.model;

import com.amazon.geo.mapsv2.model.internal.ITileOverlayDelegate;

public final class TileOverlay {
	private final ITileOverlayDelegate delegate;
	
    /**
     * Registers itself as the delegate's wrapper, so each delegate is tied to the wrapper built
     * last around it.
     */
    public TileOverlay(ITileOverlayDelegate tileOverlayDelegate)
    {
        super();
        delegate = tileOverlayDelegate;
        delegate.setWrapper(this);
    }
    
    public void clearTileCache() {
    	delegate.clearTileCache();
    }
    
    public boolean isVisible() {
    	return delegate.isVisible();
    }
    
    public void setFadeIn(boolean fadeIn) {
    	delegate.setFadeIn(fadeIn);
    }
    
    public void setVisible(boolean visible) {
    	delegate.setVisible(visible);
    }
    
	/**
	 * Hash and equality follow the delegate only, so two wrappers around equal delegates count as
	 * the same overlay.
	 */
	@Override
	public int hashCode() {
		return 31 + ((this.delegate == null) ? 0 : this.delegate.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null)
			return false;
		
		// Exact class match; the class is final, so no subclass can be equal.
		if (getClass() != obj.getClass())
			return false;
		TileOverlay other = (TileOverlay) obj;
		if (this.delegate == null)
			return other.delegate == null;
		
		return this.delegate.equals(other.delegate);
	}
}
