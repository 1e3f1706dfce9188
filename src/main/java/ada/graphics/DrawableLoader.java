package ada.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ResourceLookup;
import app.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads drawables by resource name, or from the assets for a name with a folder in it (the
 * carousel's flags/b/z_flag_<country>.png), and keeps them cached by name. Each call hands out a
 * mutate() copy, so a colour filter set by one caller does not reach the others.
 */
public class DrawableLoader {
    private static final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

    public static synchronized Drawable load(Context context, String name) {
        Drawable drawable = cache.get(name);
        if (drawable == null) {
            drawable = name.indexOf('/') < 0 ? DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, name), context) : fromAssets(context, name);
            if (drawable == null) return null;
            cache.put(name, drawable);
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable.mutate();
    }

    private static Drawable fromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            return null;
        }
    }

    public static Drawable loadDrawable(Context context, String name) {
        return load(context, name);
    }

    public static synchronized void clearCache() {
        cache.clear();
    }
}
