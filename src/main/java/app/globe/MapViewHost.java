/*
 * Keeps one OpenGL globe view as shared static state and drives it from the current activity.
 * create builds the view, inserts it into the gl_view_parent layout, sets up the map and hides
 * that layout. resume, pause, setRenderMode and setGlEnabled pass calls to the view while it
 * exists, and destroy releases and detaches it. fadeIn and fadeOut animate the alpha of the
 * gl_fade overlay and run a callback when done.
 */
package app.globe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.map.WeatherMap;
import app.weather.CityStore;
import app.log.Log2;

public class MapViewHost {

    /**
     * Volatile so a view set by create or cleared by destroy on one thread is seen by others; each
     * method that reads it checks for null first.
     */
    public static volatile GlView glView = null;

    /**
     * Looks the overlay up by name on every call, so it acts on the activity current at that
     * moment; returns null when there is none.
     */
    public static RelativeLayout getFadeLayout(final float alpha, final int visibility) {
        RootActivity rootActivity = WeatherApp.getCurrentActivity();
        if (rootActivity == null) return null;
        final RelativeLayout rlFade = (RelativeLayout) rootActivity.findViewById(ResourceLookup.getIdId(rootActivity, "gl_fade"));
        rlFade.setAlpha(alpha);
        rlFade.setVisibility(visibility);
        return rlFade;
    }

    /**
     * Shows the overlay fully opaque, animates alpha from 1 to 0 over duration milliseconds, then
     * hides it and runs action; with no current activity neither happens.
     */
    public static void fadeOut(final Runnable action, final int duration) {
        if (WeatherApp.getCurrentActivity() == null) return;
        final RelativeLayout rlFade = getFadeLayout(1f, View.VISIBLE);
        final ValueAnimator fadeAnim = ValueAnimator.ofFloat(1f, 0f);
        fadeAnim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation){
                // Fetches the overlay again instead of reusing rlFade, so the hide hits whatever
                // activity is current when the animation ends.
                getFadeLayout(0f, View.INVISIBLE);
                if (action != null) action.run();
            }
        });
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    Float value = (Float) animation.getAnimatedValue();
                    rlFade.setAlpha(value);
                } catch (Exception ignored) {
                } catch (OutOfMemoryError ignored) {
                }
            }
        });
        fadeAnim.setDuration(duration);
        fadeAnim.start();
    }

    /**
     * Mirror of fadeOut except the overlay is left visible at alpha 1 when action runs, so it
     * keeps covering the view until something hides it.
     */
    public static void fadeIn(final Runnable action, final int duration) {
        if (WeatherApp.getCurrentActivity() == null) return;
        final RelativeLayout rlFade = getFadeLayout(0f, View.VISIBLE);
        final ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation){
                if (action != null) action.run();
            }
        });
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    Float value = (Float) animation.getAnimatedValue();
                    rlFade.setAlpha(value);
                } catch (Exception ignored) {
                } catch (OutOfMemoryError ignored) {
                }
            }
        });
        fadeAnim.setDuration(duration);
        fadeAnim.start();
    }

    public static void updateWeather() {
        // Does nothing until create has built the view and its renderer; then moves the camera to
        // the current city's point.
        if (glView == null || glView.renderer == null) return;
        RootActivity rootActivity = WeatherApp.getCurrentActivity();
        TouchCamera.setPosition(CityStore.getCurrentPoint(rootActivity));
    }

    public static void setGlEnabled(final boolean enabled) {
        try {
            if (glView != null) {
                glView.renderer.setRunning(enabled);
            }
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    public static void setRenderMode(final int renderMode) {
        try {
            if (glView != null) {
                // Any value other than RENDERMODE_WHEN_DIRTY is logged as continuous.
                glView.setRenderMode(renderMode);
                if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                    Log2.log("set RENDERMODE_WHEN_DIRTY");
                } else {
                    Log2.log("set RENDERMODE_CONTINUOUSLY");
                }
            }
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    public static void create(final RootActivity rootActivity) {
        try {
            glView = new GlView(rootActivity);
            glView.initRenderer();
            RelativeLayout rl = (RelativeLayout) rootActivity.findViewById(ResourceLookup.getIdId(rootActivity, "gl_view_parent"));
            // Index 0 makes the globe the first child, so children already in the layout draw
            // above it.
            rl.addView(glView, 0);
            WeatherMap.initMap(rootActivity, rl, "gl_map_parent");
            rl.setVisibility(View.GONE);
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    public static void destroy() {
        try {
            if (glView != null) {
                // Releases before detaching, then clears the field so later calls do nothing until
                // create runs again.
                glView.release();
                ViewManager rl = (ViewManager) glView.getParent();
                if (rl != null)
                    rl.removeView(glView);
                glView = null;
            }
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    public static void resume() {
        try {
            if (glView != null) {
                // GLSurfaceView expects onResume and onPause to follow the activity lifecycle;
                // these pass them on only while a view exists.
                glView.onResume();
            }
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    public static void pause() {
        try {
            if (glView != null) {
                glView.onPause();
            }
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }
}
