/*
 * Exposes applyFlag(boolean, Context), whose body is empty, so calls have no effect.
 */
package app;

import android.content.Context;

public class WindowUtils {

    public static void applyFlag(boolean on, Context ctx) {
    }
}
