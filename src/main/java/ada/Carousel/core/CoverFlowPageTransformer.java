/*
 * Gives ViewPager pages a cover-flow look driven only by each page's offset from the centre:
 * rotation about the Y axis, uniform scale, alpha fade and horizontal shift. Each effect is
 * skipped when its factor is disabled. ViewPager calls transformPage for every visible page on
 * each scroll frame, so all values are recomputed from the offset and the constructor's factors.
 */
package ada.Carousel.core;

import android.support.v4.view.ViewPager;
import android.view.View;

import ada.Carousel.ClampUtils;

public class CoverFlowPageTransformer implements ViewPager.PageTransformer
{
    public float scale = 0;
    /**
     * An alpha of -1 disables the fade; any other value is applied, and 0 makes every page fully
     * opaque.
     */
    private float translation = 0,
                 translationCurve = 0, rotationCurve = 0,
                 rotation = 0, alpha = -1;

    public CoverFlowPageTransformer(float scale, float translation,
                                    float translationCurve,
                                    float rotation, float alpha) {

        this.scale = scale;
        this.translation = translation;
        this.translationCurve = translationCurve;
        this.rotation = rotation;
        this.alpha = alpha;

    }

    @Override
    public void transformPage(View view, float offset)
    {
        if (rotation != 0)
        {
            // Rotation grows with distance but is capped at the configured angle: rotation 40 and
            // offset -0.5 give 20, applied as +20 to pages left of centre.
            float r = Math.min(rotation, Math.abs(rotation * offset));

            view.setRotationY( offset < 0 ? r : -r);
        }

        if (scale != 0)
        {
            // With scale 0.5, offset 1 gives 0.5, while offset 2 gives 0, which the clamp raises
            // to the 0.3 floor.
            float s = ClampUtils.clamp( 1.0f -
                                        Math.abs(scale * offset), 0.3f, 1.0f);
            view.setScaleX(s);
            view.setScaleY(s);
        }

        if (alpha != -1)
        {
            view.setAlpha(ClampUtils.clamp(1.0f -
                                           Math.abs(alpha * offset), 0.0f, 1.0f));
        }

        if (translation != 0)
        {
            float tOff = translation * offset;

            if (translationCurve != 0)
            {
                float tCurveOff = Math.abs(translationCurve * offset);
                // The curve term points away from the centre and adds at most 10 pixels:
                // translation -100, curve 20 and offset 1 give -100 + 10 = -90.
                tOff += offset > 0 ?
                        ClampUtils.clamp(tCurveOff, 0, 10) : -ClampUtils.clamp(tCurveOff, 0, 10);
            }

            view.setTranslationX(tOff);
        }

    }
}
