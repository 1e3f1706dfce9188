/*
 * Turns touches into the globe camera that GlobeScene draws each frame. attach installs a scale
 * detector and a touch listener, and each event feeds two handlers. In CameraAngles, a one-finger
 * drag moves the yaw and pitch AxisSmoother targets, and lifting the finger starts momentum. In
 * ZoomGesture, a pinch sets targetZoom, and a repeated pinch past the upper limit hands zoom over
 * to WeatherMap. update, run before each render, eases the smoothed position, the zoom and both
 * angles toward their targets. Most state lives in static fields shared by these nested classes;
 * flipped is written by AxisSmoother.step and read by applyDelta.
 */
package app.globe;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import app.log.Log2;
import ada.touch.GestureTracker;
import ada.touch.TouchTracker;

import app.WeatherApp;
import app.math.AngleConverter;
import app.map.WeatherMap;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityStore;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TouchCamera {

    //used to adjust sensitivity of drag
    static float aspectRatio=1.0f;
    /**
     * Screen size and aspectRatio are read from the display in attach and scale drag speed; they
     * stay at 1 if that read fails.
     */
    static float screenWidth=1.0f;
    static float screenHeight=1.0f;

    /** Smoothed camera position */
    static SmoothedValue smoothX=new SmoothedValue();
    /**
     * smoothX and smoothY trail the requested point's x and y and are passed to InfoLib as the
     * camera position.
     */
    static SmoothedValue smoothY=new SmoothedValue();

    public static float getSmoothX() {
        return smoothX.getValue();
    }

    public static float getSmoothY() {
        return smoothY.getValue();
    }

    public static float getYaw() {
        return CameraAngles.getYaw();
    }

    public static float getPitch() {
        return CameraAngles.getPitch();
    }

    /** Current smoothed zoom */
    public static float getZoom() {
        return ZoomGesture.getZoom();
    }

    /** Camera distance derived from the current zoom */
    public static float getDistanceScale() {
        // Inverse of zoom times 20800, so zoom 0.97 gives about 21443 and 2.4 about 8667. While
        // zoom is still 0, the float division yields Infinity rather than throwing.
        return (1.0f/ZoomGesture.getZoom())*20800f;
    }

    /** Reset zoom and center on the current point. */
    public static void recenter() {
        // stepZoom eases toward the 0.97 target, so recentering zooms gradually.
        ZoomGesture.resetTarget();
        PointF geolocation = CityStore.getCurrentPoint(WeatherApp.getCurrentActivity());
        CameraAngles.setCenter(geolocation);
    }

    /** Center the globe and the map on the current point. */
    public static void syncCenter() {
        PointF cityPoint = CityStore.getCurrentPoint(WeatherApp.getCurrentActivity());
        CameraAngles.setCenter(cityPoint);
        // Unlike recenter, this leaves zoom as it is and also moves the map.
        WeatherMap.animateToLocation(cityPoint);
    }

    /** Set the current globe rotation angle */
    public static void setPosition(PointF point) {
        // The first setTarget on each SmoothedValue snaps it to the point instead of easing.
        smoothX.setTarget(point.x);
        smoothY.setTarget(point.y);
        CameraAngles.setAngles(point.x, point.y);
        WeatherMap.animateToLocation(point);
    }

    /** Smoothly update camera position and zoom */
    public static void update() {
        // Called from GlobeScene.update before rendering; position, zoom and angles each advance
        // one easing step.
        smoothX.step();
        smoothY.step();

        ZoomGesture.stepZoom();
        CameraAngles.updateAngles();
    }

    public static void attach(View view) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The detector must exist before touches arrive, since onTouch2 drops events while it is
        // null; initDetector also sets the 0.97 zoom target.
        ZoomGesture.initDetector(view.getContext());
        CameraAngles.reset();

        try {

            ((WindowManager) WeatherApp.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(displaymetrics);
            // If the activity or display lookup throws, the earlier screen values stay in use.
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
            aspectRatio=screenWidth/screenHeight;
            UpdateThread.init();

        } catch (Exception e) {
        }

        view.setOnTouchListener(null);
        view.setOnTouchListener(touchListener);
        recenter();
    }

    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean b=true;

            // A locked map consumes the event without moving the globe, while touchBlocked reports
            // it as not consumed.
            if (WeatherMap.mapLocked) return b;

            if (WeatherMap.touchBlocked) {
                return false;
            }

            if (event!=null) {
                // Angles are handled before zoom, so the drag check in handleTouch sees the
                // zooming state left by earlier events, not by this one.
                CameraAngles.handleTouch(event);
                ZoomGesture.onTouch2(event);
            }

            return b;
        }
    };


    static class UpdateThread extends Thread {
        private boolean running;

        private static volatile UpdateThread instance=null;

        public static void init() {
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Sleeping 16 ms per loop gives roughly 60 steps a second, each stepping the
                    // camera and the globe shift as a rendered frame does.
                    Thread.sleep(16); //60fps:16ms
                } catch (InterruptedException e) {}
                update();
                GlobeScene.GlobeShift.smooth();
            }
        }
    }

    public static class ZoomGesture {


        /**
         * overzoomArmed and overzoomed track a two-pinch sequence. A pinch that passes the upper
         * limit arms it, and its end sets overzoomed. A later pinch that pushes more than 0.3 past
         * the limit then hands zoom to the map.
         */
        private static boolean overzoomArmed=false;
        private static boolean overzoomed=false;
        private static float overzoomAmount=0f;

        private static ScaleGestureDetector detector=null;
        private static boolean zooming=false;

        /** Clamp*/
        static final float clamp(float val, float min, float max) {
            if (val>max) return max;
            else if (val<min) return min;
            else return val;
        }

        /** Smoothed value */
        private static float zoom=0f;
        /** Zoom target */
        private static float targetZoom=0f;

        static void resetState(){
            overzoomArmed=false;
            overzoomed=false;
            overzoomAmount=0f;
        }

        /**
         * Time of the previous easing step; stepZoom scales each step by the milliseconds since
         * then.
         */
        private static long lastZoomTime = 0;

        public static float getZoom() {
            return zoom;
        }

        /**
         * Jumps straight to factor with no easing and clears any overzoom progress.
         */
        public static void setZoom(float factor) {
            resetState();

            zoom=factor;
            targetZoom=factor;

            zooming=false;
        }

        /**
         * Stops any easing by moving the target to the current zoom.
         */
        public static void syncTarget() {
            resetState();
            targetZoom=zoom;
            zooming=false;
        }

        /** Zoom smoothly to targetZoom */
        public static void stepZoom() {
            float factor=0.006f;

            // Each step closes 0.006 times the elapsed milliseconds of the remaining gap, capped
            // at the whole gap. At 16 ms that is 9.6%, so 0 moving toward 0.97 first changes by
            // about 0.093; after 167 ms or more, zoom lands on the target at once.
            if (zoom !=targetZoom) {
                float max=Math.abs(targetZoom-zoom);

                long currentTime = System.currentTimeMillis();
                float elapsed = currentTime - lastZoomTime;
                // lastZoomTime advances only while zoom differs from its target, which is why
                // resetTarget and onScaleBegin refresh it before a new movement.
                lastZoomTime = currentTime;

                if (targetZoom>zoom) {
                    float change=Math.min(factor*elapsed*max,max);

                    zoom+=change;
                } else {
                    float change=Math.min(factor*elapsed*max,max);

                    zoom-=change;
                }

                if (Math.abs(targetZoom-zoom)<=0.001f) {
                }
            }
        }

        /** Snap to a normalized zoom */
        public static void resetTarget() {
            resetState();
            targetZoom=0.97f;
            zooming=false;
            lastZoomTime= System.currentTimeMillis();
        }

        /**
         * resetTarget runs first, so each attach restarts the zoom animation toward 0.97.
         */
        public static void initDetector(Context context){
            resetTarget();
            detector=null;
            detector= new ScaleGestureDetector(context, new ZoomListener());
        }

        public static void onTouch2(MotionEvent event){
            if (detector!=null) detector.onTouchEvent(event);
        }




        private static class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


            float startZoom =0f;
            float startSpan =0f;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // After an overzoom hand-off sets zooming to false, the rest of that pinch is
                // ignored until onScaleBegin.
                if (!zooming) return true;

                // Zoom scales with finger spread relative to the pinch start. Starting at 1.0 with
                // a 200 px span that grows to 300 gives 1.5; the target is then held within 0.5 to
                // 2.4.
                float result = (detector.getCurrentSpan() / startSpan )*startZoom;
                float lowerlimit=0.5f;
                float upperlimit=2.4f;
                targetZoom=clamp(result,lowerlimit,upperlimit);


                // A result above targetZoom means the pinch hit the 2.4 limit, and a first such
                // pinch only arms the sequence. On a pinch after one that ended armed, starting at
                // 2.4 and spreading from 200 to 230 px gives 2.76. That is 0.36 past the limit,
                // which exceeds 0.3 and triggers WeatherMap.zoomIn.
                if (!overzoomArmed) {
                    if (result>targetZoom) {
                        if (overzoomed) {
                            //further zoom triggers overzoom
                            overzoomAmount=result-targetZoom;
                            if (overzoomAmount>0.3f) {
                                resetState();
                                zooming=false;
                                syncTarget();
                                WeatherMap.zoomIn(TouchCamera.getZoom(), WeatherApp.getCurrentActivity());
                                Log2.log("OVERZOOM ACTION!!!");
                            }
                        } else {
                            overzoomArmed=true;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                overzoomAmount=0f;
                startSpan= detector.getCurrentSpan();
                // Starts from targetZoom, not the eased zoom, so a new pinch continues from where
                // the last one aimed even if easing has not caught up.
                startZoom =targetZoom;
                // Refreshing the time keeps the first step of this pinch from counting the idle
                // gap since the last movement.
                lastZoomTime = System.currentTimeMillis();
                zooming=true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                startZoom = targetZoom;
                zooming=false;
                // A pinch that armed the sequence leaves overzoomed set for the next one. A pinch
                // that ends without arming clears it, so the two overzoom pinches must come one
                // after another.
                if (overzoomArmed) {
                    overzoomArmed = false;
                    overzoomed = true;
                } else {
                    if (overzoomed) {
                        resetState();
                    }
                }
            }
        };
    }

    /** Angles used to create a rotation matrix for the globe */
    public static class CameraAngles{

        /**
         * Both trackers see every event; handleTouch reads bit flags from their track results.
         */
        static GestureTracker pointerOne=new GestureTracker();
        static TouchTracker pointerTwo=new TouchTracker();

        /**
         * yaw and pitch are copied from the smoothers in updateAngles and read by the renderer.
         */
        private static float yaw=0.0f;   // Around y axis
        private static float pitch=0.0f; // Around x axis

        /**
         * Set true only by a pointer-down with a point; drag moves are ignored while it is false.
         */
        private static boolean dragging=false;
        /**
         * The yaw smoother is built with isLatitude true, so it is the one clamped to ±90 in step.
         * The pitch smoother wraps through 0 to 360 and keeps its momentum.
         */
        static AxisSmoother yawSmoother=new AxisSmoother(true);
        static AxisSmoother pitchSmoother=new AxisSmoother(false);

        /**
         * Last touch position in dp, used to turn each move into a delta.
         */
        static float lastX=0f;
        static float lastY=0f;

        public static float getYaw() {
            return yaw;
        }

        public static float getPitch() {
            return pitch;
        }

        public static void reset() {

        }

        /** Start a smooth animation to given angle */
        static void setAngles(float xa,float ya) {
            // Compared with the targets begin is given: xa for yaw and 180-ya for pitch.
            float diffX=Math.abs(yaw-xa);
            // Uses the current angles. For example, yaw 100 against xa 103 differs by 3, and pitch
            // 120 against 180-58 = 122 differs by 2, so the call returns without animating.
            float diffY=Math.abs(pitch-(180-ya));

            //ignore if already close
            if (diffX<5 && diffY<10) return;

            // Slow 0.06 easing for an animated move. begin then only sets the target, except on
            // the very first call, which snaps the value there.
            yawSmoother.setEasing(true);
            pitchSmoother.setEasing(true);
            yawSmoother.begin(xa);
            pitchSmoother.begin(180-ya);
        }

        /** Shift camera angles without animation */
        public static void jumpTo(float longitude,float latitude) {
            // setOffset puts the value on the new angle at once and begin sets the same target, so
            // nothing is left to ease.
            yawSmoother.setOffset(longitude);
            pitchSmoother.setOffset(180 - latitude);
            dragging=false;
            yawSmoother.begin(longitude);
            pitchSmoother.begin(180-latitude);
        }

        /**
         * Clears dragging so a drag in progress stops steering while the globe animates to the
         * point.
         */
        public static void setCenter(PointF geolocation) {
            yawSmoother.setEasing(true);
            pitchSmoother.setEasing(true);
            dragging =false;
            smoothX.setTarget(geolocation.x);
            smoothY.setTarget(geolocation.y);
            setAngles(geolocation.x,geolocation.y);
        }


        /**
         * Freezes the camera where it is: drag tracking and momentum are dropped, and each
         * smoother's target is set to its current value.
         */
        public static void update() {
            pointerOne.reset();
            dragging=false;

            yawSmoother.momentum.reset();
            yawSmoother.syncTarget();
            pitchSmoother.momentum.reset();
            pitchSmoother.syncTarget();
        }

        public static void handleTouch(MotionEvent event) {

            // Track the event with both gesture trackers
            int action1=pointerOne.track(event);
            int action2=pointerTwo.track(event);

            // The cancel mask 5 tests bits 1 and 4 of the second tracker's result and takes
            // priority over the first tracker's actions.
            int ACTION2_CANCEL=1 | 4; // cancel drag
            int ACTION1_TOUCH=1; // Pointer down, start drag
            int ACTION1_DRAG=2;  // Pointer move, continue drag
            int ACTION1_CANCEL=4; // Pointer up, release with momentum

            PointF point=new PointF();

            if ((action2 & ACTION2_CANCEL) != 0) {
                dragging=false;
                yawSmoother.momentum.reset();
                pitchSmoother.momentum.reset();

            } else if ((action1 & ACTION1_TOUCH) != 0) {
                // Dragging starts only if the tracker yields a point. The zero momentum sample
                // records the start time for the velocity computed on release.
                if (pointerOne.getPoint(point)) {
                    dragging =true;
                    // record current position to compute deltas while dragging
                    lastX= DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(), point.x);
                    lastY= DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(), point.y);

                    yawSmoother.momentum.reset();
                    yawSmoother.momentum.addSample(0f);
                    pitchSmoother.momentum.reset();
                    pitchSmoother.momentum.addSample(0f);
                }
            } else {
                if ((action1 & ACTION1_DRAG) != 0) {
                    if (!pointerOne.getPoint(point)) return;

                    // Moves are ignored while a pinch is active, so two-finger zoom does not also
                    // rotate.
                    if (dragging && !ZoomGesture.zooming) {

                        // Faster 0.16 easing while dragging makes the globe follow the finger more
                        // closely than animated moves.
                        yawSmoother.setEasing(false);
                        pitchSmoother.setEasing(false);

                        // touch point as delta from prev location
                        float newX= DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(),point.x);
                        float newY= DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(),point.y);
                        float diffX=newX-lastX;
                        float diffY=newY-lastY;
                        lastX=newX;
                        lastY=newY;

                        // Apply movement to rotation angles
                        // Scale rotation with distance
                        float distanceScale =getDistanceScale();
                        // Compensate for landscape aspect
                        float qualityFactor = 1F;
                        // In landscape the factor is 1/aspectRatio, so 1920x1080 gives 0.5625,
                        // which raises rotation per dp; in portrait it stays 1.
                        if(aspectRatio<1) {
                            qualityFactor *= 1f;
                        } else {
                            qualityFactor *= (1f/aspectRatio);
                        }

                        // With cot(60°) about 0.577, in portrait at zoom 0.97: 6373 × 0.577 /
                        // 21443 ≈ 0.172. Values above 1 are remapped to (2p)²/2, so 1.5 becomes
                        // 4.5.
                        float earthPadding=(float)(qualityFactor*LayerConfig.earthRadius
                                *(1.0f/ Math.tan(AngleConverter.toRadians(60f)))/ distanceScale);

                        if (earthPadding>1f) {
                            earthPadding=(float)(Math.pow(earthPadding *2f, 2)/2f);
                        }

                        // Continuing with a 1080 px short side: 0.172 × 1080 × 0.0174524 ≈ 3.23,
                        // so a 32 dp move changes the target by about 9.9. Higher zoom shrinks
                        // distanceScale, raising this divisor and slowing rotation.
                        float zoomFactor = (float)(earthPadding * Math.min(screenWidth, screenHeight) * 0.0174524);

                        // The vertical finger delta feeds the yaw smoother and the horizontal
                        // delta feeds the pitch smoother, as setAngles gives yaw xa and pitch 180-ya.
                        yawSmoother.applyDelta(diffY/zoomFactor);
                        pitchSmoother.applyDelta(diffX/zoomFactor);
                    }

                }
                // A release starts momentum from the recorded drag samples and ends the drag.
                if ((action1 & ACTION1_CANCEL) != 0) {
                    yawSmoother.startMomentum();
                    pitchSmoother.startMomentum();
                    dragging = false;
                }
            }
        }

        public static void updateAngles() {
            yawSmoother.step();
            pitchSmoother.step();

            // GlobeFix 1 pins yaw at 0 while the yaw smoother keeps running, so turning it off
            // resumes from the smoother's current value.
            if (AppSettings.getGlobeFix(WeatherApp.getCurrentActivity())==1) {
                yaw=0;
            } else {
                yaw=yawSmoother.getValue();
            }

            pitch=pitchSmoother.getValue();
        }

    }

    /** Keep track of mostly latitude and longitude */
    private static class AxisSmoother {

        /**
         * The value is startValue + offset. startValue is fixed by the first begin, and all later
         * motion, wrapping and clamping change offset and target.
         */
        private float startValue;
        private float offset;
        private float target;

        /** Track change in latitude */
        public VelocityTracker momentum=new VelocityTracker();
        /**
         * Set by the constructor; it selects clamping to ±90 in step and whether momentum can
         * decay to zero.
         */
        private boolean isLatitude=false;
        private boolean clampEnabled=true;

        /** Individual smoothing for the two axis */
        private float easing=0.06f;
        private boolean momentumActive=false;
        private boolean started=false;

        public AxisSmoother(boolean b) {
            isLatitude=b;
        }

        /**
         * true moves 0.06 of the remaining gap per step for animated moves; false moves 0.16 for
         * drags.
         */
        public void setEasing(boolean b) {
            if (b) this.easing=0.06f;
            else this.easing=0.16f;
        }

        /**
         * Computes velocity from the last drag samples; step then adds the decaying velocity to
         * the target on each call.
         */
        public void startMomentum() {
            momentumActive=true;
            if (!isLatitude)
                Log2.log("Smooth momentum start");
            momentum.computeVelocity();
        }

        public void syncTarget() {
            setOffset(getValue());
        }

        /**
         * Only the first call sets startValue, snapping the value there. Later calls set just the
         * target and cancel momentum, and step eases toward it.
         */
        public void begin(float newStartValue) {

            if (!started) {
                offset =0f;
                startValue =newStartValue;
                started=true;
            }

            momentumActive=false;
            momentum.reset();

            target=newStartValue;
        }

        /**
         * Sets offset to value minus startValue and makes the target equal, so the value sits
         * exactly there with no easing left.
         */
        public void setOffset(float value) {
            offset =value- startValue;
            target= startValue + offset;
        }

        public float getValue() {
            return startValue + offset;
        }

        public void applyDelta(float diff) {

            // When flipped, deltas on the axis built with isLatitude false are reversed.
            if (flipped && !isLatitude) {
                diff=-diff;
            }

            target+=diff;

            // A new drag delta cancels any running momentum and restarts sampling from this move.
            if (momentumActive) {
                momentum.reset();
                momentumActive=false;
            }

            momentum.addSample(diff);
        }

        public void step() {
            float value= startValue + offset;
            if (isLatitude) {
                if (clampEnabled) {
                    // limit latitude rotations
                    if (value>90f) {
                        // Past a limit, the value, target and offset move back by the overshoot.
                        // For example, 95 becomes 90 with the target pulled back by 5, and
                        // momentum stops so it does not keep pushing past the limit.
                        float diff=value-90f;
                        target-=diff;
                        offset-=diff;
                        value= startValue + offset;
                        momentum.reset();
                        momentumActive=false;
                    }

                    if (value<-90f) {
                        float diff=-90f-value;
                        target+=diff;
                        offset+=diff;
                        value= startValue + offset;
                        momentum.reset();
                        momentumActive=false;
                    }
                } else {
                    // wrap latitude past the poles

                    int wrapCount=(int)((value+90f)/180f);
                    if (value+90f<0) wrapCount=1-wrapCount;

                    boolean negative=(wrapCount%2)==0;
                    if (negative) {
                        if (flipped) {
                            flipped=false;
                            Log2.log("Smooth isNegative:false");
                        }
                    } else {
                        if (!flipped) {
                            flipped=true;
                            Log2.log("Smooth isNegative:true");
                        }
                    }

                    if (value>90f) {
                        target-=360f;
                        offset-=360f;
                        value= startValue + offset;
                    }
                    if (value<-90f) {
                        target+=360f;
                        offset+=360f;
                        value= startValue + offset;
                    }

                }
            } else {

                // reset the rotation every 360 degrees
                if (value>360f) {
                    // Wraps into 0 to 360 while shifting the target by the same 360, so the
                    // remaining easing distance is kept. For example, 365 becomes 5 and -3 becomes
                    // 357.
                    target-=360f;
                    offset-=360f;
                    value= startValue + offset;
                }

                if (value<0f) {
                    target+=360f;
                    offset+=360f;
                    value= startValue + offset;
                }
            }

            float factor=easing;

            if (momentumActive) {
                float shift=momentum.decayVelocity();
                // Momentum ends when decayVelocity returns 0; until then each step adds its result
                // to the target.
                if (shift==0) {
                    momentumActive=false;
                    Log2.log("Smooth momentum stop");
                }
                target+=shift;
            }



            if (target!=value) {

                float max=Math.abs(target-value);

                if (target>value) {
                    // The value moves a fixed fraction of the gap each step. With easing 0.16 and
                    // a gap of 10 it moves 1.6, then 1.344 on the next step.
                    float change=Math.min(factor*max, max);

                    offset +=change;
                } else {
                    float change=Math.min(factor*max, max);

                    offset -=change;
                }
            }
        }

        /**
         * Keeps up to five recent deltas with their times. computeVelocity turns them into a
         * per-frame velocity and clears them, and decayVelocity then shrinks that velocity on each
         * call.
         */
        public class VelocityTracker {

            private final int maxSamples = 5; // Number of samples for averaging
            private CopyOnWriteArrayList<Float> samples = new CopyOnWriteArrayList<>();
            private CopyOnWriteArrayList<Long> timestamps = new CopyOnWriteArrayList<>();

            float velocity=0.0f;
            float decay=0.98f;

            private final long now(){
                return System.currentTimeMillis();
            }

            void reset(){
                samples.clear();
                timestamps.clear();
                velocity=0.0f;
            }

            void addSample(float sample) {
                // Any new sample cancels a previously computed velocity.
                velocity=0.0f;
                long now=now();
                // The oldest sample and timestamp are dropped together, keeping the two lists
                // aligned.
                if (samples.size() >= maxSamples) {
                    samples.remove(0);
                    timestamps.remove(0);
                }
                samples.add(sample);
                timestamps.add(now);
            }

            float decayVelocity() {
                float MINIMUM_VELOCITY=0.06f;

                if (velocity!=0) {
                    velocity*=decay;
                    // Each call multiplies by 0.98. On the latitude axis, a velocity of 5 falls
                    // below 0.06 after about 219 calls and is set to 0. On the other axis the
                    // decay is undone at that point, so the result holds just above 0.06 until a
                    // reset or begin clears it.
                    if (Math.abs(velocity)<MINIMUM_VELOCITY) {
                        if (AxisSmoother.this.isLatitude) {
                            velocity = 0f;
                        } else {
                            //undo the decay so the velocity does not drop below the minimum
                            velocity/=decay;
                        }
                    }
                    return velocity;
                }
                return 0;
            }

            void computeVelocity() {

                try {

                    if (timestamps.size()==0) {
                        reset();
                        velocity=0.0f;
                    } else {
                        // Time runs from the oldest kept sample to now. Five samples summing 30
                        // over 100 ms give 300 per second, or 5 per frame after dividing by 60.
                        float time=now()-timestamps.get(0);
                        Iterator<Float> iter=samples.iterator();
                        float totalMovement=0.0f;
                        while (iter.hasNext()) {
                            float val=iter.next();
                            totalMovement+=val;
                        }

                        // Samples are cleared before the velocity is set, so each release uses
                        // them once; if no time has passed, the velocity stays 0.
                        reset();

                        if (time <= 0) {
                            return;
                        }

                        velocity = 1000.0f*totalMovement/ time;

                        // per-second movement scaled to 60 frames
                        velocity /= 60.0f;
                        Log2.log("Smooth isLatitude" + isLatitude + " add:" + velocity);
                        // On the non-latitude axis, a fling under about 0.6 per frame is dropped,
                        // so a slow release does not start drift.
                        if (Math.abs(velocity) < 0.59999996f && !AxisSmoother.this.isLatitude) {
                            velocity=0;
                        }
                    }

                }

                catch (Exception e) {
                    // Any failure leaves an empty tracker with zero velocity.
                    reset();
                    velocity=0.0f;
                }
            }
        }
    }

    /** Eases a value toward a target */
    private static class SmoothedValue {
        /**
         * The output is value + velocity. value is fixed by the first setTarget, and velocity
         * accumulates all later motion.
         */
        private float value;
        private float velocity;
        private float target;
        private float smoothing=0.35f;
        private boolean initialized=false;

        public void setTarget(float target) {
            // The first target snaps the output there; later targets are eased toward.
            if (!initialized) {
                velocity=0;
                value= target;
                initialized=true;
            }
            this.target=target;
        }

        public float getValue() {
            return value+velocity;
        }

        public void step() {
            float value=this.value+velocity;
            float easing=smoothing;
            // Each step closes 35% of the gap, so from 0 toward 10 the output goes to 3.5, then
            // 5.775.
            float max=Math.abs(target-value);
            float delta=Math.min(easing * max, max);
            if (target>value) {
                velocity+=delta;
            } else {
                velocity-=delta;
            }
        }
    }

    /** Set while the latitude axis has wrapped past a pole; reverses horizontal drag */
    static boolean flipped=false;

}
