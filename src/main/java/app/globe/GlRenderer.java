/*
 * Drives the globe from the GL thread. onSurfaceChanged records the surface size and rebuilds the
 * scene through resetSurface. onDrawFrame steps and draws GlobeScene only while both surfaceReady
 * and running are true. release clears those flags before destroying the scene. width, height and
 * aspect are static and are read elsewhere, for example by GlobeShift.computeLimits.
 */
package app.globe;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import app.ScreenState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer used by GlView
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    public static boolean destroyed=false;

    /** Frame counter and timer for fps calculation */
    static int frameCount = 0;
    static long lastFpsTime = 0;

    private boolean running=false;

    /** Called by the owner to stop rendering */
    public void release() {
        destroyed=true;
        running=false;
        surfaceReady=false;
        GlobeScene.destroy();
    }

    public void setRunning(boolean b) {
        running=b;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set the background frame color
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0);
        // Reset frame counter for fps
        frameCount = 0;
        // Restarting the timer here keeps the first frames-per-second window from spanning the
        // time the surface was away.
        lastFpsTime = System.currentTimeMillis();
        SolarPosition.computeSolarPosition();
    }

    static boolean surfaceReady=false;

    public void resetSurface(int width,int height) {
        destroyed=false;

        // Kept false while the scene is destroyed and rebuilt, so onDrawFrame skips drawing until
        // initialize has returned.
        surfaceReady=false;

        GlobeScene.destroy();
        // Uses the static width and height fields, which onSurfaceChanged assigns just before
        // calling here.
        GlobeScene.initialize(this.width, this.height);
        surfaceReady=true;
        running=true;
        surfaceTime =System.currentTimeMillis();
    }

    public static int width=800;
    public static int height=1024;
    public static float aspect=1f;

    @Override
    public void onSurfaceChanged(GL10 gl, int m_width, int m_height) {

        width=m_width;
        height=m_height;
        aspect=(float)width/(float)height;

        // The GlobeShift limits read the width and height stored just above, so this call must
        // follow those assignments.
        GlobeScene.GlobeShift.init(ScreenState.isTallScreen);

        resetSurface(width,height);
    }

    long surfaceTime=0;
    long frameStart=0;
    long frameEnd=0;

    @Override
    public void onDrawFrame(GL10 gl) {

        if (!(surfaceReady&&running)) return;

        try {
            frameCount++;
            // Every 60 frames the rate is frames per elapsed millisecond times 1000; for example,
            // 60 frames over 1000 ms gives 60.
            if (frameCount>= 60) {
                long currentTime = System.currentTimeMillis();
                float fps = (float) frameCount / (currentTime - lastFpsTime) * 1000.0f;
                lastFpsTime = currentTime;
                frameCount = 0;
            }
                try {
                    GlobeScene.update();
                } catch (Exception e) {
                    Log.e("e:", e.getMessage());
                }

        } catch (Exception e) {

        }
        catch (OutOfMemoryError e) {
        }

    }

}
