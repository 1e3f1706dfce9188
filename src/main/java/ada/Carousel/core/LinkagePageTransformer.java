/*
 * Applies the same offset-driven page transform as the cover-flow transformer, but with no alpha
 * fade, an uncapped rotation and a curve term allowed up to 50 pixels.
 */
package ada.Carousel.core;

import android.support.v4.view.ViewPager;
import android.view.View;

import ada.Carousel.ClampUtils;

public class LinkagePageTransformer implements ViewPager.PageTransformer
{
    public float scale = 0, translation = 0,
                 translationCurve = 0;
    private float rotation = 0;

    public LinkagePageTransformer(float scale, float translation,
                                  float translationCurve,
                                  float rotation)
    {
        this.scale = scale;
        this.translation = translation;
        this.translationCurve = translationCurve;
        this.rotation = rotation;
    }

    @Override
    public void transformPage(View view, float offset)
    {
        if (scale != 0)
        {
            float s = ClampUtils.clamp( 1.0f -
                                        Math.abs(scale * offset), 0.3f, 1.0f );
            view.setScaleX(s);
            view.setScaleY(s);
        }
        
        if (translation != 0)
        {
            float tOff = translation * offset;

            if (translationCurve != 0)
            {
                float tCurveOff = Math.abs(translationCurve * offset);

                // The curve term points away from the centre and is capped at 50: curve 80 and
                // offset -1 add -50 to the translation.
                tOff += offset > 0 ? 
                        ClampUtils.clamp(tCurveOff, 0, 50) : -ClampUtils.clamp(tCurveOff, 0, 50);
            }

            view.setTranslationX(tOff);
        }
        
        if (rotation != 0)
        {
            // Unlike the cover-flow rotation this is not capped, so a page two positions away
            // turns by twice the factor.
            float r = Math.abs(rotation * offset);

            view.setRotationY( offset < 0 ? r : -r);
        }
    }
}
