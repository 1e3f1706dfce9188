/*
 * Rebuilds Tile objects from a Parcel and writes them back in one fixed field order: width,
 * height, byte count, then the bytes. createFromParcel and newArray hand off to the typed helpers,
 * and readTile depends on writeTile keeping that same order.
 */
package com.amazon.geo.mapsv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TileCreator implements Parcelable.Creator {
    public Tile readTile(Parcel parcel) {
        int width = parcel.readInt();
        int height = parcel.readInt();
        // The buffer is sized from the count that writeTile puts just before the bytes, so
        // readByteArray fills exactly one tile's data.
        byte data[] = new byte[parcel.readInt()];
        parcel.readByteArray(data);
        return new Tile(width, height, data);
    }

    public Tile[] newTileArray(int i) {
        return new Tile[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readTile(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newTileArray(i);
    }

    static void writeTile(Tile tile, Parcel parcel, int i) {
        parcel.writeInt(tile.width);
        parcel.writeInt(tile.height);
        parcel.writeInt(tile.data.length);
        parcel.writeByteArray(tile.data);
    }
}
