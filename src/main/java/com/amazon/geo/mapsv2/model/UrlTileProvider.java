/*
 * Base for tile providers that describe each tile coordinate by a URL. Subclasses implement
 * getTileUrl, while getTile is final and always returns NO_TILE.
 */
package com.amazon.geo.mapsv2.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
	private int width;
	private int height;
	
	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public final Tile getTile(int x, int y, int zoomLevel) {
		return NO_TILE;
	}
	
	/**
	 * Gives static read access to the private width and height; UrlTileProviderAdapter reads the
	 * tile size through these.
	 */
	public static class TileDimensions {
		public static int getWidth(UrlTileProvider urlTileProvider) {
			return urlTileProvider.width;
		}
		
		public static int getHeight(UrlTileProvider urlTileProvider) {
			return urlTileProvider.height;
		}
	}
	
	public abstract URL getTileUrl(int x, int y, int zoomLevel);
}
