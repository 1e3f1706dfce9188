/*
 * Exposes a UrlTileProvider through IUrlTileProviderPrimitive. The tile size comes from the
 * provider's private fields through UrlTileProvider.TileDimensions, and getTileUrl forwards to the
 * subclass's URL method.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.UrlTileProvider;
import com.amazon.geo.mapsv2.model.internal.ITilePrimitive;
import com.amazon.geo.mapsv2.model.internal.IUrlTileProviderPrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

import java.net.URL;

public class UrlTileProviderAdapter extends CallbackHolder<UrlTileProvider> implements IUrlTileProviderPrimitive {
	
	public UrlTileProviderAdapter(UrlTileProvider internalUrlTileProvider) {
		super(internalUrlTileProvider);
	}
	
	@Override
	public int getWidth() {
		return UrlTileProvider.TileDimensions.getWidth(get());
	}
	
	@Override
	public int getHeight() {
		return UrlTileProvider.TileDimensions.getHeight(get());
	}
	
	@Override
	public ITilePrimitive getTile(int x, int y, int zoomLevel) {
	    // UrlTileProvider.getTile is final and returns NO_TILE, so this wraps that value; the
	    // content of each tile is located through getTileUrl instead.
	    return PrimitiveConverter.toTilePrimitive(get().getTile(x, y, zoomLevel));
	}

	@Override
	public URL getTileUrl(int x, int y, int zoomLevel) {
		return get().getTileUrl(x, y, zoomLevel);
	}
}
