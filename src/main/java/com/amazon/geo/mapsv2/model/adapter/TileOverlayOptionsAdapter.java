/*
 * Exposes TileOverlayOptions through ITileOverlayOptionsPrimitive, forwarding fade-in, z-index and
 * visibility straight to the wrapped options.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.TileOverlayOptions;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileProviderPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class TileOverlayOptionsAdapter extends CallbackHolder<TileOverlayOptions> implements ITileOverlayOptionsPrimitive {
	
	public TileOverlayOptionsAdapter(TileOverlayOptions options) {
		super(options);
	}
	
	@Override
	public boolean getFadeIn() {
		return get().getFadeIn();
	}

	@Override
	public ITileProviderPrimitive getTileProvider() {
	     // Wraps the provider again on every call. PrimitiveConverter picks UrlTileProviderAdapter
	     // for a UrlTileProvider and TileProviderAdapter for any other provider, and gives null
	     // when no provider is set.
	     return PrimitiveConverter.toTileProviderPrimitive(get().getTileProvider());
	}

	@Override
	public float getZIndex() {
		return get().getZIndex();
	}

	@Override
	public boolean isVisible() {
		return get().isVisible();
	}
}
