package ada.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.ResourceLookup;
import app.util.DeviceUtils;

import java.util.HashMap;

/**
 * Loads drawables by resource name and keeps them cached by name. Each call hands out a
 * mutate() copy, so a colour filter set by one caller does not reach the others.
 */
public class DrawableLoader {
    private static final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

    public static synchronized Drawable load(Context context, String name) {
        Drawable drawable = cache.get(name);
        if (drawable == null) {
            drawable = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, name), context);
            if (drawable == null) return null;
            cache.put(name, drawable);
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable.mutate();
    }

    public static Drawable loadDrawable(Context context, String name) {
        return load(context, name);
    }

    public static synchronized void clearCache() {
        cache.clear();
    }
}
