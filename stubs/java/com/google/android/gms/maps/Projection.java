// Stand-in for com.google.android.gms.maps.Projection (Play services maps, not served): Web Mercator with
// 256-pixel tiles, the camera target at the centre of the padded view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int screenX;
    private final int screenY;

    Projection(GoogleMap map) {
        worldSize = 256 * Math.pow(2, map.zoom);
        centerX = worldX(map.longitude);
        centerY = worldY(map.latitude);
        int width = map.view == null ? 0 : map.view.getWidth();
        int height = map.view == null ? 0 : map.view.getHeight();
        screenX = width / 2;
        screenY = map.paddingTop + (height - map.paddingTop - map.paddingBottom) / 2;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double lat = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude) - centerX + screenX),
                (int) Math.round(worldY(location.latitude) - centerY + screenY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - screenX + centerX;
        double y = point.y - screenY + centerY;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
