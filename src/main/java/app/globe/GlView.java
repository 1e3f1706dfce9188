/*
 * Hosts the globe renderer in a GLSurfaceView and offers static helpers that read the display
 * height in pixels from the current activity. initRenderer must run before the view is shown, and
 * release hands teardown to GlRenderer and drops the reference.
 */
package app.globe;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.WeatherApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GlView extends GLSurfaceView {

    public GlRenderer renderer=null;

    public GlView(Context context) {
        super(context);
    }

    public void drawFrame() {
        try {
            // onDrawFrame ignores its GL10 argument, so null is passed; with no renderer, the
            // thrown exception is caught here.
            renderer.onDrawFrame(null);
        } catch (Exception e) {}
    }

    public static int getH2() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) WeatherApp.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static int getH() {
        int realHeight=0;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = ((WindowManager) WeatherApp.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            // From API 17, getRealMetrics reports the full physical height. Before that, the
            // hidden getRawHeight is tried, and any failure returns 0.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displaymetrics);
                return displaymetrics.heightPixels;
            }
            else {
                // Older releases: hidden getRawHeight() via reflection
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    realHeight = (Integer) mGetRawH.invoke(display);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {}
                return realHeight;
            }
        } catch (Exception e) {
            return realHeight;
        }
    }

    public void initRenderer() {
        // Set EGL OpenGL ES Ver 2.X
        setEGLContextClientVersion(2);

        // Set the renderer to our customized Renderer object
        renderer = new GlRenderer();
        // GLSurfaceView needs the client version set before setRenderer, which starts the GL
        // thread.
        setRenderer(renderer);
    }

    public void release() {
        renderer.release();
        // release expects a renderer, so it pairs with exactly one initRenderer call; after it,
        // drawFrame finds none.
        renderer=null;
    }
}
