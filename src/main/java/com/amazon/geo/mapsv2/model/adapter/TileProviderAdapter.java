/*
 * Exposes a general TileProvider through ITileProviderPrimitive, wrapping each tile it supplies.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.TileProvider;
import com.amazon.geo.mapsv2.model.internal.ITilePrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileProviderPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class TileProviderAdapter extends CallbackHolder<TileProvider> implements ITileProviderPrimitive {
	
	public TileProviderAdapter(TileProvider tileProvider) {
		super(tileProvider);
	}
	
	@Override
	public ITilePrimitive getTile(int x, int y, int zoomLevel) {
	    // A returned tile becomes a TileAdapter; a null tile stays null.
	    return PrimitiveConverter.toTilePrimitive(get().getTile(x, y, zoomLevel));
	}
}
