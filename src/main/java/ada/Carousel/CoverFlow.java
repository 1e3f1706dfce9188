package ada.Carousel;

import android.support.v4.view.ViewPager;

import ada.Carousel.core.CoverFlowPageTransformer;
import ada.Carousel.core.LinkagePageTransformer;

/**
 * Keeps the cover-flow values copied from a CarouselBuilder and passes a transformer built from
 * them to whichever pager the builder holds.
 */
public class CoverFlow
{
    private final float scale, translation,
                        translationCurve, rotation, alpha;

    private final ViewPager viewPager;
    private final ViewPager linkagePager;

    public CoverFlow(CarouselBuilder builder) {
        // A null builder is rejected before any field is read, so the final fields are always
        // assigned from a real builder.
        if (builder == null) {
            throw new IllegalArgumentException(
                    "A non-null CoverFlow.Builde must be provided");
        }

        viewPager         = builder.viewPager;
        linkagePager      = builder.linkagePager;
        scale            = builder.scale;
        translation       = builder.translation;
        translationCurve  = builder.translationCurve;
        rotation        = builder.rotation;
        alpha             = builder.alpha;

        // If both pagers are set, only the ViewPager gets a transformer. If neither is set, no
        // transformer is created.
        if (viewPager != null)
        {
            viewPager.setPageTransformer(false, new CoverFlowPageTransformer
                                (this.scale, this.translation, this.translationCurve,
                                        this.rotation, this.alpha));
        }
        else if (linkagePager != null)
        {
            linkagePager.setPageTransformer(false,
                    new LinkagePageTransformer(this.scale, this.translation,
                            this.translationCurve, this.rotation));
        }
    }

    /**
     * This builder constructs the CoverFlow object. It provides setter methods
     * for the fields you can configure in a CoverFlow instance
     *
     */
    public static class CarouselBuilder
    {
        private ViewPager viewPager;
        private ViewPager linkagePager;
        /**
         * Values never set stay 0, which the transformers treat as "effect off". Alpha is compared
         * against -1, so an unset alpha of 0 still runs: 1 - |0 * offset| = 1, leaving pages fully
         * opaque.
         */
        private float scale, translation, translationCurve,
                rotation, alpha;

        /**
         * Used to set a ViewPager object that has already been created.
         * @param pager the ViewPager reference
         * @return the modified CarouselBuilder object
         */
        public CarouselBuilder setViewPager(ViewPager pager) {
            this.viewPager = pager;
            return this;
        }

        /**
         * Sets the scale of the fragments in the ViewPager
         * @param scale the float scale value to be applied to the viewpager.
         * @return the modified CarouselBuilder object
         */
        public CarouselBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Used to set the transparency value of the fragments in the ViewPager
         * @param alpha the float alpha value to be applied to the viewpager.
         * @return the modified CarouselBuilder object
         */
        public CarouselBuilder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        /**
         * Used to set the translation value of the fragments in the ViewPager
         * @param translation the float translation value to be applied to the
         *                    viewpager.
         * @return the modified CarouselBuilder object
         */
        public CarouselBuilder setTranslation(float translation) {
            this.translation = translation;
            return this;
        }

        /**
         * Used to set the specific translation curve on fragments in the
         * ViewPager
         * @param curve the float Translation Curve value to be applied to the
         *             fragments in the viewpager.
         * @return the modified CarouselBuilder object
         */
        public CarouselBuilder setTranslationCurve(float curve) {
            this.translationCurve = curve;
            return this;
        }

        /**
         * Construct an instance of CoverFlow with its set values
         * @return a CoverFlow object that has been constructed
         */
        public CoverFlow build() {
            // Every call builds a new CoverFlow and a new transformer for the pager set at that
            // moment.
            return new CoverFlow(this);
        }
    }
}
