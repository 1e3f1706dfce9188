/*
 * Places items on a virtual circle, item i sitting i times itemSpacing degrees past the scroll
 * angle, and projects each onto screen x with a sine. CarouselScroll turns touches into angle
 * changes through ScrollDriver, which eases and coasts a physics position, and SnapAnimator, which
 * animates straight to one item. All state is static, shared by the UI thread and the render
 * thread; layout must run first, as it sets spacing, radius and limits.
 */
package app.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ada.animation.AnimationSettings;
import app.log.Log2;
import ada.touch.GestureTracker;
import ada.touch.TouchTracker;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.weather.AppSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CarouselLayout {

	public volatile static double anglePerItem = 0;
	private static double radius = 0;
	private static double centerX = 0;
	private static double arcLength = 0;
	private static int screenWidth = 0;
	/**
	 * Angular width of an item; layout sets it to itemSpacing so neighbours meet edge to edge.
	 */
	private static double arcSpan = 13;
	public static double itemSpacing = 22;

	public static View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event != null)
				CarouselScroll.onTouchEvent(event);
			// Consuming every event keeps the rest of the gesture coming here.
			return true;
		}
	};

	public static void refresh() {
		Carousel i = Carousel.getInstance();
		if (i != null)
			i.notifyIndex();

	}

	/**
	 * With screenWidth 1080, spreadFactor 2 and spacing 22: radius 540, centerX 540 and arcLength
	 * 540 times sin 22° ≈ 202, the reference width for depth.
	 */
	public static void layout(List<CarouselItem> items, Context context, double spreadFactor, double spacing, int currentCity) {
		itemSpacing = spacing;
		arcSpan = itemSpacing;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		radius = screenWidth / spreadFactor;

		centerX = screenWidth / 2.0;
		arcLength = radius * Math.sin(DeviceUtils.toRadians(arcSpan));
		anglePerItem = DeviceUtils.toDegrees(Math.asin(1.0 / radius));
		// Scroll range is from -(n-1) times spacing up to 0; five items at spacing 22 allow angles
		// from -88 to 0.
		CarouselScroll.setLimits(-(items.size()-1)*itemSpacing, 0.0, currentCity);
		
	}

	/**
	 * Updates the item's screen geometry and returns true if it is displayable.
	 */
	public static boolean updateItem(int pos, CarouselItem item, double angle) {
		double start;
		double center;
		double end;
		double startX;
		double endX;
		double centerX;
		double z;
		double position;
		double alpha;

		// Item pos is offset by its spacing: scroll angle -44 puts item 2 at 0, the centre of the
		// screen.
		angle += pos * itemSpacing;
		
		if ((angle >= 90) || (angle <= -90)) {
			item.onScreen = false;
			return false;
		}

		start = angle - arcSpan / 2.0;
		if (start > 90.0) {
			item.onScreen = false;
			return false;
		}

		end = angle + arcSpan / 2.0;
		if (end < -90) {
			item.onScreen = false;
			return false;
		}

		// Edges and centre are projected as centerX + sin(angle) times radius; an item at 0 with
		// span 22 covers about 437 to 643 on a 1080-pixel screen.
		startX = Math.sin(DeviceUtils.toRadians(start));
		endX = Math.sin(DeviceUtils.toRadians(end));
		center = Math.sin(DeviceUtils.toRadians(angle));


		centerX = CarouselLayout.centerX + center * radius;
		startX = CarouselLayout.centerX + startX * radius;
		endX = CarouselLayout.centerX + endX * radius;


		// Depth is projected width over arcLength: about 1.02 at the centre, shrinking as the sine
		// flattens toward the sides.
		z = Math.abs(endX - startX) / arcLength;
		// Brightness uses twice the angle capped at ±60: angle 0 gives 1, angle 15 gives 0.5, and
		// 30 or more gives about 0.13.
		position = angle*2;
		if (position < -60) position = -60;
		if (position > 60) position = 60;

		alpha = 1 - Math.abs(Math.sin(DeviceUtils.toRadians(position)));

		if (centerX == 0) alpha = 1;
		
		// Cleared first so an item that slid off keeps no stale flag for findItemAt.
		item.onScreen = false;
		if (endX < 0) {
			return false;
		}

		if(startX > screenWidth) {
			return false;
		}

		item.onScreen = true;
		item.left = (int)startX;
		item.right = (int)endX;
		item.depth = z;
		item.brightness = alpha;
		item.centerX = (int)centerX;
		return true;
	}


	public static class CarouselScroll {
		private static double minAngle = 0.0;
		private static double maxAngle = 0.0;

		static GestureTracker primaryTracker = new GestureTracker();
		static TouchTracker secondaryTracker = new TouchTracker();

		
		/**
		 * Angle 0 centres item 0 and -k times itemSpacing centres item k, so scrolling forward
		 * makes the angle more negative.
		 */
		private volatile static double currentAngle = 0;

		/**
		 * minAngle is the upper bound 0, maxAngle the lower: with limits -88 and 0, 10 clamps to 0
		 * and -100 to -88.
		 */
		static double clampAngle(double x) {
			if (x > minAngle) return minAngle;
			if (x < maxAngle) return maxAngle;
			return x;
		}

		static boolean touching = false;

		static boolean isOutOfRange(double x) {
			if (x > minAngle) return true;
			if (x < maxAngle) return true;
			return false;
		}

		/**
		 * x0 and x1 are the lower and upper limits; the position jumps to item i and any snap or
		 * drag is dropped.
		 */
		public static void setLimits(double x0, double x1, int i) {
			currentAngle = -i*itemSpacing;
			ScrollDriver.setPosition(currentAngle);
			maxAngle = x0;
			minAngle = x1;

			SnapAnimator.cancelAnimation();
			ScrollDriver.endDrag();
		}

		public static void onTouchEvent(MotionEvent event) {
			int touches = primaryTracker.track(event);
			int taps = secondaryTracker.track(event);

			PointF point = new PointF();
			//	Determine whether or not this is a tap
			boolean wasTap = false;
			// Bit 1 or bit 4 of the TouchTracker result marks the event as a tap.
			if ((taps & 5) != 0) {
				wasTap = true;
				touching = false;
			}

			if (!wasTap) {
				if ((touches & 1) != 0) {
					// new touch
					touching = true;
					if (SnapAnimator.isAnimating()) {
						SnapAnimator.cancelAnimation();
					}
					if (!AnimationSettings.isLocked()) {
						if (primaryTracker.getPoint(point)) {
							// fling begins drag tracking from this x rather than throwing; the
							// throw is computed on release.
							ScrollDriver.fling(point.x);
						}
					}
				} else  if ((touches & 2) != 0) {
					// touch move
					touching = true;
					if (!SnapAnimator.isAnimating() && !AnimationSettings.isLocked()) {
						// drag action
							if (primaryTracker.getPoint(point)) {
								if (ScrollDriver.isDragging()) {
									ScrollDriver.drag(point.x);
								}
							}

					}
				} else if ((touches & 4) != 0) {
					// touch up
					if (!SnapAnimator.isAnimating() && !AnimationSettings.isLocked()) {
						if (ScrollDriver.isDragging()) {
							touching = false;
							ScrollDriver.release();
						}
					}
				}
			} else {
				// tap released, try finding position
				if (!SnapAnimator.isAnimating() && !AnimationSettings.isLocked()) {
					// A tap on a visible item snaps to it; elsewhere, a drag in progress is
					// released so it coasts and settles.
					int foundIndex = Carousel.findItemAt(secondaryTracker.getX());
					if (foundIndex != -1) {
						ScrollDriver.endDrag();
						SnapAnimator.animateTo(foundIndex);
					} else {
						if (!SnapAnimator.isAnimating() && !AnimationSettings.isLocked()) {
							if (ScrollDriver.isDragging()) {
								ScrollDriver.release();
							}
						}
					}
				}
			}
		}

		static boolean firstMove = true;

		public static void onScrollUpdate() {
			ScrollDriver.updateFling();
			if (ScrollDriver.isDragging()) {
				// Once physics is at rest, the finger is up and the settled index differs from the
				// 1-based active city, dragging ends, rendering stops and the listener is told on
				// the UI thread.
				if (!ScrollDriver.physics.isMoving()) {
					int newCity = getCurrentIndex()+1;
					int oldCity = AppSettings.getActiveCity(WeatherApp.getCurrentActivity());
					if (!AnimationSettings.isLocked()) {
						if (newCity != oldCity) {
							if (touching == false) {
								Log2.log("Caroucel setCurrentCity()");
								ScrollDriver.endDrag();
								Carousel.setRenderEnabled(false);

								WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CarouselLayout.refresh();
									}
								});
							}
						}
					}
				}
			}
			// Runs even when not dragging, so positions written by the snap animator reach
			// currentAngle.
			currentAngle = ScrollDriver.getPosition();
		}

		public static double getCurrentAngle() {
			return currentAngle;
		}

		public static void scrollToStep(int index) {
			double position = -(index * itemSpacing);
			ScrollDriver.startDrag(position);
		}

		/**
		 * Angle -50 with spacing 22 gives -2.27, rounded to -2, so index 2.
		 */
		public static int getCurrentIndex() {
			return -((int)Math.round(currentAngle/itemSpacing));
		}

		static class SnapAnimator {
			private volatile static boolean animating = false;
			static boolean isAnimating() {
				return animating;
			}

			/**
			 * Listeners are stripped before cancel, so the end handler does not run: the position
			 * stays where the animation stopped and no index is reported.
			 */
			public static void cancelAnimation() {
				animating = false;
				if (animator != null) {
					if (animator.isRunning()) {
						animator.removeAllUpdateListeners();
						animator.removeAllListeners();
						animator.cancel();
						animator = null;
					}
				}
				AnimationSettings.setAnimating(false);
			}

			static volatile ValueAnimator animator = null;
			public static void animateTo(final int stepsAway) {
				if (stepsAway < 0)
					return;

				animating = true;
				double index = stepsAway;
				double currentIndex = Math.abs(Math.round(currentAngle/itemSpacing));
				double distance = Math.abs(index-currentIndex);

				final float from = (float)currentAngle;
				final float to = (float)(-index * itemSpacing);
				// 150 ms per step: from index 1 to 4 takes 450 ms, and to the same index 0 ms.
				int duration = (int)(distance * 150);

				AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
				Carousel.setRenderEnabled(true);
				AnimationSettings.setAnimating(true);
				if (animator != null) {
					if (animator.isRunning()) {
						animator.removeAllUpdateListeners();
						animator.removeAllListeners();
						animator.cancel();
						animator = null;
					}
				}
				animator = ValueAnimator.ofFloat(from, to);
				animator.setInterpolator(interpolator);
				animator.removeAllUpdateListeners();
				animator.removeAllListeners();
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						final float animatedValue = (Float)valueAnimator.getAnimatedValue();

						ScrollDriver.setPosition(animatedValue);

						boolean outside = false;

						if (isOutOfRange(animatedValue)) {
							outside = true;
						}

						// Crossing a limit cancels while the end listener is still attached, so
						// onAnimationEnd clamps and settles the position.
						if (outside) {
							animator.cancel();
							animator.removeAllUpdateListeners();
							animator.removeAllListeners();
							animator = null;
						}


					}
				});
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						// Lands exactly on the clamped target before reporting the index and
						// stopping rendering.
						ScrollDriver.setPosition(clampAngle(to));
						refresh();
						animating = false;
						Carousel.setRenderEnabled(false);
						AnimationSettings.setAnimating(false);
					}
				});
				animator.setDuration(duration);
				animator.start();
			}
		}

		static class ScrollDriver {
			private volatile static boolean dragging = false;
			private static FlingPhysics physics = new FlingPhysics();
			static float lastPosition = 0.0f;
			static boolean isDragging() {
				return dragging;
			}
			public static void endDrag() {
				dragging = false;
				physics.syncTarget();
			}

			static void setPosition(double position) {
				physics.setTargetPosition(position);
			}

			static void startDrag(double position) {
				physics.setStartPosition(position);
			}

			public static void fling(float x) {
				dragging = true;
				lastPosition = DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(), x);
				physics.samples.clear();
				// A zero sample timestamped at touch-down starts the timing window, so a release
				// without movement yields velocity 0.
				physics.samples.addSample(0);
				firstMove = true;
			}

			public static void drag(float x) {
				Carousel.setRenderEnabled(true);
				physics.setFriction(false);

				float thisPosition = DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(), x);
				float movement = thisPosition - lastPosition;

				// Before the first real move, shifts under 0.1 dp are ignored so a still finger
				// does not nudge the carousel.
				if (Math.abs(movement) < 0.1) {
					if (firstMove) {
						return;
					}
				}
				firstMove = false;

				lastPosition = thisPosition;
				// Finger travel is scaled by 0.3: 20 dp to the right adds 6 degrees, moving toward
				// item 0.
				physics.addDelta(movement * (float).3);
			}

			public static void release() {
				physics.stop();
			}

			public static double getPosition() {
				return physics.getPosition();
			}


			public static void updateFling() {
				if (isDragging()) {
					physics.advance();
				}
			}

			/**
			 * The shown position is start + offset, which advance eases toward target; start stays
			 * 0 until the first scrollToStep sets it and then never changes.
			 */
			private static class FlingPhysics {
				private double start;
				private double offset;
				private double target;
				private boolean started = false;
				private float friction;
				private boolean flinging;
				public VelocityTracker samples = new VelocityTracker();

				public FlingPhysics() {
					super();
					flinging = false;
					friction = .15f;
				}

				public void syncTarget() {
					samples.clear();
					target = start + offset;
				}

				public void setFriction(boolean drag) {
					if (drag) {
						friction = .15f;
					} else {
						friction = .15f;
					}
				}
				public void stop() {
					this.flinging = true;
					samples.computeVelocity();
				}
				public void setTargetPosition(double position) {
					target = position;
					offset = target - start;
				}
				public void setStartPosition(double position) {
					if (!started) {
						offset = 0;
						start = position;
						started = true;
					}
					samples.clear();
					target = position;
				}
				public void addDelta(float motionDelta) {
					target += motionDelta;
					samples.addSample(motionDelta);
				}
				public double getPosition() {
					double position = start + offset;
					return position;
				}
				public void advance() {
					double position = start + offset;
					double f = friction;
					// While coasting, velocity pushes the target; when it has decayed to 0, or the
					// target is within 5 degrees, the target snaps to the nearest item.
					if (flinging) {
						float velocity = samples.decayVelocity();
						if (velocity == 0) {
							snapToGrid();
							flinging = false;
						}
						target += velocity;
					}

					double diff = Math.abs(target - position);

					if ((flinging) && (diff < 5)) {
						snapToGrid();
						flinging = false;
					}

					// With friction 0.15, a remaining distance of 10 moves 1.5 this step, so the
					// approach slows as it nears the target.
					if (diff * f < diff) {
						diff *= f;
					}

					// Under 0.06 the position jumps exactly onto the target and the samples are
					// cleared, which lets isMoving report rest.
					if (diff < .06f) {
						offset = target - start;

						diff = 0;
						samples.clear();
					}


					if (target > position) {
						offset += diff;
					} else {
						offset -= diff;
					}

					position = start + offset;

					// Past either limit the position and target are pinned to it and coasting
					// stops.
					if (position > minAngle) {
						offset = minAngle - start;
						target = minAngle;
						samples.clear();
						flinging = false;
					}

					if (position < maxAngle) {
						offset = maxAngle - start;
						target = maxAngle;

						samples.clear();
						flinging = false;
					}
				}

				/**
				 * Moving while off target or while velocity remains; onScrollUpdate waits for both
				 * to clear.
				 */
				boolean isMoving() {
					double position = start + offset;
					if (target != position)
						return true;

					return samples.hasVelocity();
				}

				void snapToGrid() {
					CarouselScroll.scrollToStep(-(int)Math.round(target/itemSpacing));
				}

				public class VelocityTracker {
					private CopyOnWriteArrayList<Float> sampleValues = new CopyOnWriteArrayList<Float>();
					private CopyOnWriteArrayList<Long> sampleTimes = new CopyOnWriteArrayList<Long>();
					private final int sampleLimit = 5;
					private long now() {
						return System.currentTimeMillis();
					}

					synchronized void clear() {
						sampleValues.clear();
						sampleTimes.clear();
						velocity = (float)0;
					}

					boolean hasVelocity() {
						return velocity != 0;
					}

					synchronized void addSample(float d) {
						velocity = (float)0;
						long now = now();
						if (sampleValues.size() >= sampleLimit) {
							sampleValues.remove(0);
							sampleTimes.remove(0);
						}
						sampleValues.add(d);
						sampleTimes.add(now);
					}

					float velocity = (float) 0;
					float decay = (float) .15;

					/**
					 * Each call keeps 15 percent: 2 becomes 0.3, then 0.045, which is under 0.06
					 * and becomes 0.
					 */
					float decayVelocity() {
						if (velocity == (float)0) return (float)0;
						velocity = (velocity*decay);
						if (Math.abs(velocity) < .06f) {
							velocity = ((float)0); // clamp to 0 below a threshold
						}
						return velocity;
					}

					/**
					 * Deltas summing to 12 over 100 ms give 120 per second, divided by 60 to 2;
					 * the lists are emptied either way.
					 */
					void computeVelocity() {
						try {
							if ((sampleTimes.size() == 0) || (sampleValues.size() == 0)) {
								// reset this back to 0, nothing happening
								clear();
								velocity = ((float)0);
								return;
							}
							float td = (float)(now() - sampleTimes.get(0));
							float d = 0;
							for (float f : sampleValues) {
								d = d + f;
							}
							clear(); // reset lists

							if (td <= (float) 0)
								return; // do not compute a new velocity

							// distance per second from the summed samples over the elapsed milliseconds
							velocity = (float) (d * 1000 / td);
							velocity = velocity / (float)60;
							if (Math.abs(velocity) < .06f) {
								velocity = ((float)0); // clamp to 0 below a threshold
							}
						} catch (Exception ex) {
							velocity = ((float)0);
						}
					}
				}
			}
		}
	}
}
