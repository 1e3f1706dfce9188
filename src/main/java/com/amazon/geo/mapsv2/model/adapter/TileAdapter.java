/*
 * Presents a Tile through ITilePrimitive by reading width, height and data from the wrapped tile
 * on each call.
 */
package com.amazon.geo.mapsv2.model.adapter;

import com.amazon.geo.mapsv2.model.Tile;
import com.amazon.geo.mapsv2.model.internal.ITilePrimitive;
import com.amazon.geo.mapsv2.pvt.CallbackHolder;

public class TileAdapter extends CallbackHolder<Tile>
implements ITilePrimitive {

	public TileAdapter(Tile tile) {
		super(tile);
	}

	@Override
	public byte[] getData() {
		// Returns the tile's own byte array, not a copy.
		return get().data;
	}

	@Override
	public int getHeight() {
		return get().height;
	}

	@Override
	public int getWidth() {
		return get().width;
	}
}
