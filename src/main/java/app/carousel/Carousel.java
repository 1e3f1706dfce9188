/*
 * Puts a transparent SurfaceView over the container and redraws the carousel from a background
 * thread while rendering is enabled. Each frame clears the canvas, advances the scroll state in
 * CarouselLayout, projects each item at the current angle and hands the on-screen ones to the
 * listener. Static helpers reach the latest Carousel through a weak reference and do nothing, or
 * return -1 or 0.0, when none is held.
 */
package app.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ada.graphics.DrawableLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class Carousel {
	public CarouselView view = null;
	List<CarouselItem> items;
	private CarouselListener listener = null;
	public static interface CarouselListener {
		public void onDrawItem(Canvas canvas, CarouselItem item);
		public void onIndexChanged(int index);
	}
	RelativeLayout container = null;
	public Context context = null;
	/**
	 * currentCity is 1-based: with currentCity 3 and spacing 22, index 2 is used and the carousel
	 * starts at angle -44.
	 */
	public Carousel(Context context, RelativeLayout container, List<CarouselItem> items, double spreadFactor, double itemSpacing, CarouselListener listener, int currentCity) {
		// Registered first, and the view built after layout but before scrollToIndex, because
		// animateTo reads the layout's spacing and calls setRenderEnabled, which dereferences
		// getInstance().view.
		setInstance(this);
		this.context = context;
		this.container = container;
		this.items = items;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		CarouselLayout.layout(items, context, spreadFactor, itemSpacing, currentCity-1);
		view = new CarouselView(context);
		view.setLayoutParams(params);
		container.addView(view);
		scrollToIndex(currentCity-1,false);
		setListener(listener);
		view.setOnTouchListener(null);
		view.setOnTouchListener(CarouselLayout.touchListener);
	}

	public void setListener(CarouselListener listener) {
		this.listener = listener;
	}

	public static Drawable loadDrawable(Context context, String name) {
		Drawable d = DrawableLoader.load(context,name);
		return d;
	}

	/**
	 * The reported index is derived from the current scroll angle, so it follows wherever
	 * scrolling has settled.
	 */
	public void notifyIndex() {
		if (listener != null)
			listener.onIndexChanged(CarouselLayout.CarouselScroll.getCurrentIndex());
	}

	static public boolean isActive = false;
	/**
	 * Weak, so the static helpers do not keep a discarded Carousel alive; each new Carousel
	 * replaces it.
	 */
	static private WeakReference<Carousel> instance = null;
	static public void setInstance(Carousel instance) {
		Carousel.instance = new WeakReference<Carousel>(instance);
	}
	static public Carousel getInstance() {
		if (instance == null)
			return null;
		return instance.get();
	}



	public static boolean isPaused = false;
	/**
	 * Moves through SnapAnimator, which ignores a negative index and otherwise animates at 150 ms
	 * per step.
	 */
	public static void scrollToIndex(int index, boolean animate) {
		CarouselLayout.CarouselScroll.SnapAnimator.animateTo(index);
	}

	/**
	 * Only an exact 1.0 pauses the view, which makes the render thread draw one more frame and
	 * then stop.
	 */
	static public void onProgress(float f) {
		if (f == 1.0f) {
			Carousel instance = getInstance();
			if (instance == null)
				return;
			instance.view.setPausedState(true);
		}
	}

	/**
	 * Returns the index of the first on-screen item whose pixel span strictly contains x: with
	 * left 437 and right 643, x 500 matches and x 437 does not.
	 */
	public static int findItemAt(double x) {
		Carousel instance = getInstance();
		if (instance != null) {
			for (CarouselItem item : instance.items) {
				if (item.onScreen) {
					if (item.left < x) {
						if (item.right > x) {
							return item.index;
						}
					}
				}
			}
		}
		return -1;
	}

	public void setItems(List<CarouselItem> items) {
		this.items = items;
	}

	public static void setRenderEnabled(boolean enable) {
		Carousel instance = getInstance();
		if (instance == null)
			return;
		instance.view.setRendering(enable);
	}

	public static void setPaused(boolean enable) {
		Carousel instance = getInstance();
		if (instance == null)
			return;
		instance.view.setPausedState(enable);
	}

	/**
	 * Height comes from the latest surfaceChanged call, so it is 0 until the surface has been
	 * sized.
	 */
	public static double getViewHeight() {
		Carousel instance = getInstance();
		if (instance == null)
			return 0.0;
		return instance.view.height;
	}

	class CarouselView extends SurfaceView implements SurfaceHolder.Callback {
		public CarouselView(Context context) {
			super(context);
			setZOrderOnTop(true);
			getHolder().addCallback(this);
			getHolder().setFormat(PixelFormat.TRANSPARENT);
			setBackgroundColor(0x00000000);
		}
		public void setRendering(boolean ready) {
			if (renderer != null)
				renderer.setReady(ready);
		}
		public void setPausedState(boolean enable) {
			paused = enable;
			if (renderer != null)
				renderer.setPending(enable);
		}
		public double height = 0;
		boolean paused = false;
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int i0, int i1, int i2) {
			this.height = i2;
		}
		private RenderThread renderer;
		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			// A new thread is made for every surface; the one from the previous surface was joined
			// in surfaceDestroyed.
			renderer = new RenderThread(getHolder());
			renderer.setRunning(true);
			renderer.start();
			renderer.setPending(paused);
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			boolean retry = true;
			renderer.setRunning(false);
			// Keeps joining through interrupts so this callback returns only after the thread has
			// stopped touching the surface.
			while (retry) {
				try {
					renderer.join();
					retry = false;
				} catch (InterruptedException e) {

				}
			}
		}

		class RenderThread extends Thread {
			private SurfaceHolder holder;
			private boolean running = false;
			private boolean ready = false;
			private boolean pending = false;
			public RenderThread(SurfaceHolder holder) {
				this.holder = holder;
			}

			public void setRunning(boolean run) {
				running = run;
			}

			public void setReady(boolean ready) {
				this.ready = ready;
			}

			public void setPending(boolean pending) {
				this.pending = pending;
			}

			@Override
			public void run() {
				while (running) {
					// A pending request forces this pass to draw even when rendering is off.
					if ((ready == false) && (pending)) {
						ready = true;
					}

					if (ready == false) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						// a pending frame is drawn once, then rendering stops again
						if (ready && pending) {
							ready = false;
							pending = false;
						}

						Canvas canvas = null;
						try {
							canvas = holder.lockCanvas(null);
							if (canvas == null) continue;
							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							// Advanced before the angle is read so this frame shows the physics
							// step just taken.
							CarouselLayout.CarouselScroll.onScrollUpdate();
							double angle = CarouselLayout.CarouselScroll.getCurrentAngle();

							// items is read from the enclosing Carousel each frame, so setItems
							// takes effect on the next frame.
							for (int i = 0; i < items.size(); i++) {
								CarouselItem item = items.get(i);
								boolean onScreen = CarouselLayout.updateItem(i, item, angle);
								if (onScreen) {
									if (listener != null) {
										listener.onDrawItem(canvas, item);
									}
								}
							}
							
						} finally {
							if (canvas != null) {
								try {
									holder.unlockCanvasAndPost(canvas);
								} catch (Exception e) {

								}
							}
						}
					}
				}
				
			}
		}
	}
}
