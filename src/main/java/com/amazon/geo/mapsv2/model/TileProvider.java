package com.amazon.geo.mapsv2.model;

public interface TileProvider {
	/**
	 * Shared sentinel with zero size and null data; compare by identity rather than by contents.
	 */
	public static final Tile NO_TILE = new Tile(0, 0, null);
	
	Tile getTile(int x, int y, int zoomLevel);
}
