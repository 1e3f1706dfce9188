package testsupport;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription
 * (SDK 36), so on SDK 35 WallpaperManager fails to load; robolectric.properties names this one
 * for every test and the launcher. The current live wallpaper is {@link #info}.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    public static WallpaperInfo info;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return info;
    }

    @Implementation
    protected void clear() {
        info = null;
    }

    @Resetter
    public static void reset() {
        info = null;
    }
}
