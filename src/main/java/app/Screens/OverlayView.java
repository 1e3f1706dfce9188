package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.weather.AppSettings;

/**
 * Full-screen overlay added to the activity's "container" layout, where the subclasses' get()
 * look for it. openOverlay() inflates it, runs show() and fades it in; closeOverlay() fades
 * it out and removes it. A tap on the overlay itself calls onDismiss().
 */
public class OverlayView extends RelativeLayout {

    static int baseDuration = 100;

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context) {
        super(context);
    }

    /**
     * Runs once the overlay is attached, before it fades in.
     */
    public void show() {

    }

    /**
     * Asks the overlay to close; subclasses call their own hide.
     */
    public void onDismiss() {

    }

    public static void openOverlay(final int layout, final Runnable onDone) {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("container"));

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final OverlayView overlay = (OverlayView) inflater.inflate(layout, container, false);

            overlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    overlay.onDismiss();
                }
            });

            // Alpha 0 keeps it invisible until the first animation frame.
            container.addView(overlay);
            overlay.setAlpha(0);

            overlay.show();

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    overlay.setAlpha(1);
                    if (onDone != null) onDone.run();
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    overlay.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            animator.setDuration(AppSettings.animatedDelay(baseDuration));
            animator.start();
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }

    public static void closeOverlay(final Runnable onDone, final OverlayView overlay) {
        try {
            // Listeners are cleared first so a tap during the fade-out cannot start another close.
            overlay.setOnClickListener(null);

            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewManager p = (ViewManager) overlay.getParent();

                    if (p != null) {
                        p.removeView(overlay);
                        if (onDone != null) onDone.run();
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    overlay.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            animator.setDuration(AppSettings.animatedDelay(baseDuration));
            animator.start();
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }
}
