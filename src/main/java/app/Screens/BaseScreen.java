package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.NavTypes;
import app.RootActivity;
import app.WeatherApp;

/**
 * Base of the screens and bars: inflates a layout into a parent of the current activity, calls
 * setup() on it and slides or fades it in; slides or fades it out and removes it.
 */
public abstract class BaseScreen extends RelativeLayout {

    static final int DURATION = 300;

    // Transitions still running; isLocked() is true while there is one.
    private static int running = 0;

    /** Entry animator of a slide in while it runs; the navigator may start it again. */
    public ValueAnimator animator = null;

    public BaseScreen(Context context) {
        super(context);
    }

    public BaseScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static boolean isLocked() {
        return running > 0;
    }

    /** Called once the layout is inflated and added to its parent. */
    public abstract void setup();

    static BaseScreen inflate(int layout, int parentId) {
        RootActivity activity = WeatherApp.getCurrentActivity();
        ViewGroup parent = (ViewGroup) activity.findViewById(parentId);
        BaseScreen screen = (BaseScreen) LayoutInflater.from(activity).inflate(layout, parent, false);
        parent.addView(screen);
        screen.setup();
        return screen;
    }

    /**
     * Runs the animation from one value to another over the screen's translationX (slide) or alpha
     * (fade); at the end removes the screen when asked and runs done. A slide in is kept in
     * animator while it runs, so a restart cannot run done twice.
     */
    static void animate(final BaseScreen screen, float from, float to, final boolean slide, final boolean remove, final Runnable done) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (slide) screen.setTranslationX(value);
                else screen.setAlpha(value);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running--;
                screen.animator = null;
                finish(screen, remove, done);
            }
        });
        if (slide && !remove) screen.animator = anim;
        running++;
        anim.start();
    }

    static void finish(BaseScreen screen, boolean remove, Runnable done) {
        if (remove && screen.getParent() != null) {
            ((ViewGroup) screen.getParent()).removeView(screen);
        }
        if (done != null) {
            done.run();
        }
    }

    // Width a slide covers: from the left edge the screen comes in from -width.
    static float offset(BaseScreen screen, NavTypes.SlideDirection dir) {
        float width = screen.getResources().getDisplayMetrics().widthPixels;
        return dir == NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT ? width : -width;
    }

    /** Slide in: inflates layout into parentId and slides it in from the direction. */
    protected static void transition(NavTypes.SlideDirection dir, int layout, int parentId, Runnable done, boolean anim) {
        BaseScreen screen = inflate(layout, parentId);
        if (!anim) {
            finish(screen, false, done);
            return;
        }
        screen.setTranslationX(-offset(screen, dir));
        animate(screen, -offset(screen, dir), 0, true, false, done);
    }

    /** Slide out: slides the screen out to the direction and removes it. */
    protected static void transition(NavTypes.SlideDirection dir, int layout, Runnable done, BaseScreen screen, boolean anim) {
        if (!anim) {
            finish(screen, true, done);
            return;
        }
        animate(screen, screen.getTranslationX(), offset(screen, dir), true, true, done);
    }

    /** Overlay in: fades the screen in, inflating layout into parentId when screen is null. */
    protected static void transition(int layout, int parentId, Runnable done, BaseScreen screen) {
        if (screen == null) {
            screen = inflate(layout, parentId);
        }
        screen.setAlpha(0);
        animate(screen, 0, 1, false, false, done);
    }

    /** Overlay out: fades the screen out and removes it. */
    protected static void transition(Runnable done, BaseScreen screen, boolean anim) {
        if (!anim) {
            finish(screen, true, done);
            return;
        }
        animate(screen, screen.getAlpha(), 0, false, true, done);
    }
}
