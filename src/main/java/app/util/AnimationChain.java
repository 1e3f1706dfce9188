/*
 * Plays three animations loaded from resources one after another on the same view and then runs a
 * callback, or runs the callback at once when animation is off. Each animation's end listener
 * starts the next, so the order is a1, a2, a3, then action; the slow flag picks the resource set
 * whose names end in _s.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ResourceLookup;
import app.weather.AppSettings;

public class AnimationChain {

    /**
     * Animation runs only when the app setting allows it and the device is on Android M (API 23)
     * or later.
     */
    public static boolean isAnimationEnabled() {
        return AppSettings.isAnimationEnabled() && ResourceLookup.sdkVersion >= Build.VERSION_CODES.M;
    }

    public static void playAnimation(final Runnable action, final View view, final Context context) {
        // Uses the normal-speed set and the current enabled check.
        playAnimationSequence(action, view, context, isAnimationEnabled(), false);
    }

    public static void playAnimationSequence(final Runnable action, final View view, final Context context,
                                            boolean enabled, boolean slow) {

        // With animation off the action runs on the caller's thread before this method returns;
        // with it on, it runs later from the last end callback.
        if (enabled == false) {
            if (action == null) return;
            action.run();
            return;
        }

        // Load the three chained animations
        Animation a1, a2, a3;
        if (slow == false) {
            a1 = AnimationUtils.loadAnimation(context, ResourceLookup.getAnimId(context, "a_b_1"));
            a2 = AnimationUtils.loadAnimation(context, ResourceLookup.getAnimId(context, "a_b_2"));
            a3 = AnimationUtils.loadAnimation(context, ResourceLookup.getAnimId(context, "a_b_3"));
        } else {
            a1 = AnimationUtils.loadAnimation(context, ResourceLookup.getAnimId(context, "a_b_1_s"));
            a2 = AnimationUtils.loadAnimation(context, ResourceLookup.getAnimId(context, "a_b_2_s"));
            a3 = AnimationUtils.loadAnimation(context, ResourceLookup.getAnimId(context, "a_b_3_s"));
        }
        // Final copies let the anonymous listeners capture animations that were assigned inside
        // the branches.
        final Animation a2Final = a2;

        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public  void onAnimationEnd(Animation animation)  {
                try {
                    // If starting the next step throws, the error is dropped and the later steps
                    // and action do not run.
                    view.startAnimation(a2Final);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final Animation a3Final = a3;
        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public  void onAnimationEnd(Animation animation)  {
                try {
                    view.startAnimation(a3Final);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        a3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public  void onAnimationEnd(Animation animation)  {
                try {
                    // A null action simply ends the chain.
                    if (action != null) action.run();
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Only a1 is started here; the listeners start the rest.
        view.startAnimation(a1);
    }
}
