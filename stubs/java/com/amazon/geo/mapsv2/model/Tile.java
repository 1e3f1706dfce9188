// Stand-in for Tile of the Amazon maps SDK (not served): one tile image as encoded bytes.
package com.amazon.geo.mapsv2.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
