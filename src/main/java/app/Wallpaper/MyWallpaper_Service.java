/*
 * Runs an OpenGL ES 2.0 live wallpaper by pointing a GLSurfaceView at the wallpaper engine's
 * surface. Each engine builds its GlView in onCreate. Then initGl sets the context version and
 * renderer through GlHost, but only when the device reports ES 2.0 or later. Visibility changes
 * pause or resume rendering, and onDestroy detaches the view.
 */
package app.Wallpaper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class MyWallpaper_Service extends WallpaperService
{
	@Override
	public WallpaperService.Engine onCreateEngine()
	{
		return new LiveEngine();
	}

	@SuppressWarnings("deprecation")
	class LiveEngine extends BaseEngine
	{
		public void onCreate(SurfaceHolder holder)
		{
			super.onCreate(holder);
			// Must follow super.onCreate, because BaseEngine.onCreate creates the GlView that
			// initGl configures.
			initGl(this);
		}
	}

	GLSurfaceView.Renderer createRenderer()
	{
		return new WallpaperRenderer(this);
	}

	void initGl(GlHost host)
	{
		ActivityManager am =
		(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		final ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES 2.0.
		final boolean supportsEs2 =info.reqGlEsVersion >= 0x20000;

		if (supportsEs2)
		{
			// Must come before setRenderer, as GLSurfaceView requires.
			host.setEglContextVersion(2);
			host.setRenderer(createRenderer());
		}		
	}

	interface GlHost
	{
		public void setEglContextVersion(int n);
		public void setRenderer(GLSurfaceView.Renderer renderer);
	}

	@SuppressLint("NewApi")
	public class BaseEngine
		extends WallpaperService.Engine
		implements GlHost
	{
		private GlView glView;
		/**
		 * Stays false when the device lacks ES 2.0, so visibility changes are then ignored.
		 */
		private boolean rendererSet;
	
		@SuppressWarnings("deprecation")
		public void onCreate(SurfaceHolder holder)
		{
			super.onCreate(holder);
			glView = new GlView(MyWallpaper_Service.this);
		}	
	
		@SuppressWarnings("deprecation")
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);

			if (rendererSet)
			{
				if (visible) glView.onResume();
				else glView.onPause();
			}
		}
		
		public void onDestroy()
		{
			super.onDestroy();
			glView.detachFromWindow();
		}
	
		public void setRenderer(final GLSurfaceView.Renderer renderer)
		{
			glView.setRenderer(renderer);
			rendererSet = true;
		}
		
		@SuppressWarnings("deprecation")
		public void setEglContextVersion(int n)
		{
			glView.setEGLContextClientVersion(n);
		}

		class GlView extends GLSurfaceView
		{
			GlView(Context context)
			{
				super(context);
			}

			public SurfaceHolder getHolder()
			{
				// Gives GLSurfaceView the wallpaper's surface instead of a surface of its own.
				return BaseEngine.this.getSurfaceHolder();
			}
		
			public void detachFromWindow()
			{
				super.onDetachedFromWindow();
			}
		}
	}
}
