/*
 * Wraps a ViewPager, its first child, so that touches anywhere in this larger frame drive the
 * pager and a tap on a neighbouring page selects that page. Clipping is turned off so neighbouring
 * pages drawn outside the pager stay visible. After inflation the container registers itself as
 * the pager's page listener. It relays scroll and selection events to an optional SelectListener
 * and, when overlap is enabled, raises the selected page's elevation above nearby pages.
 */
package ada.Carousel.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.carousel.Carousel;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;

    /**
     * Set while the pager's scroll state is anything but idle; onPageScrolled redraws only then.
     */
    boolean dragging = false;
    boolean overlapEnabled = false;

    private Point center = new Point();

    /**
     * Last down point, or last non-tap up point, in container coordinates; onTouchEvent shifts
     * each forwarded event by its distance to center.
     */
    private Point touchDownPoint = new Point();
    private Point anchor = new Point();

    public interface SelectListener {
        public void onSelectionChanged();
        public void onPageSelected(int position);
        public void onPageScrolled(int position, float positionOffSet,
                                   int positionOffSetPixels);
    }
    private SelectListener selectListener;

    /**
     * Pixel offset reported by the latest onPageScrolled call.
     */
    int scrollPosition = 0;

    public PagerContainer(Context context)
    {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setClipChildren(false);
    }

    public void setOverlapEnabled(boolean overlapEnabled) {
        this.overlapEnabled = overlapEnabled;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate()
    {
        try
        {
            // getChildAt gives null when there is no child, so the listener call fails, and a
            // child that is not a ViewPager fails the cast; both cases become the
            // IllegalStateException below.
            viewPager = (ViewPager) getChildAt(0);
            viewPager.addOnPageChangeListener(this);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(
                    "The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        // The centre is recomputed on every resize and is the point that touches are re-centred
        // onto.
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = true;

        // While either Carousel flag is set, events are reported as handled without reaching the
        // pager, so the carousel ignores input.
        if (!Carousel.isPaused && !Carousel.isActive) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // An up event within 10 pixels of the down point on both axes counts as a tap.
                    if (Math.abs(ev.getX() - touchDownPoint.x) < 10 && Math.abs
                            (ev.getY() - touchDownPoint.y) < 10) {
                        // A tap: jump to the page lying under the touch point
                        float distance = center.x - touchDownPoint.x;
                        int indexCurrentPage = viewPager.getCurrentItem();
                        int pageWidth = viewPager.getWidth();
                        int newPageIndex;
                        if (distance > 0) {
                            // With center.x 540, pageWidth 300 and current page 3, a tap at x 100
                            // gives distance 440 and 3 - (440 - 150) / 300 = 2.03, truncated to
                            // page 2.
                            newPageIndex = (int) (indexCurrentPage -
                                    (distance - pageWidth / 2) / pageWidth);
                        } else {
                            // Mirror case: a tap at x 980 gives distance -440, then 290 / 300 + 3
                            // = 3.97, truncated to 3 and plus 1, so page 4.
                            newPageIndex = 1 + (int) (-(distance + pageWidth / 2
                            )
                                    / pageWidth + indexCurrentPage);
                        }

                        viewPager.setCurrentItem(newPageIndex, true);

                        if (selectListener != null) {
                            selectListener.onSelectionChanged();
                        }

                        // Tap events go to the pager without the re-centring shift below.
                        return viewPager.dispatchTouchEvent(ev);
                    }
                    // fall through
                case MotionEvent.ACTION_DOWN:
                    // A non-tap up also resets the point, so the shift below places that event
                    // exactly on center.
                    touchDownPoint.x = (int) ev.getX();
                    touchDownPoint.y = (int) ev.getY();
                    break;
                default:
                    break;
            }

            // Shifting by one vector for the whole gesture makes the pager see it as starting at
            // its centre while keeping the drag distances.
            ev.offsetLocation(center.x - touchDownPoint.x, center.y -
                    touchDownPoint.y);
            handled = viewPager.dispatchTouchEvent(ev);

        }

        return handled;
    }

    @Override
    public void onPageScrolled(int position, float v, int offset) {

        if (selectListener != null){
            selectListener.onPageScrolled(position, v, offset);
        }
        scrollPosition = offset;
        if (dragging) {
            invalidate();
        }

    }

    @Override
    public void onPageSelected(final int position) {

        if (overlapEnabled) {
            // Raise the selected slide above its neighbours

            int wcStart = 0;
            // The window runs from position - 2, floored at 0, to position + 1 because wcEnd is
            // exclusive: position 5 updates pages 3 to 6.
            if (position >= 2)
                wcStart = position - 2;
            final int wcEnd = position + 2;

            int i = wcStart;
            do {
                if (i < viewPager.getAdapter().getCount()) {
                    // Needs an adapter whenever overlap is enabled; a Fragment's view is raised or
                    // lowered, and any other page object is cast to ViewGroup.
                    Object element = viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (element instanceof Fragment) {
                        Fragment f = (Fragment) element;
                        if (i == position) {
                            // Move slide on to foreground
                            ViewCompat.setElevation(f.getView(), 8);
                        } else {
                            // Move slide on to background
                            ViewCompat.setElevation(f.getView(), 0);
                        }
                    } else {
                        ViewGroup f = (ViewGroup) element;
                        if (i == position) {
                            // Move slide on to foreground
                            ViewCompat.setElevation(f, 8);
                        } else {
                            // Move slide on to background
                            ViewCompat.setElevation(f, 0);
                        }
                    }
                }
                i++;
            } while (i < wcEnd);

        }

        // The listener is told of the selection only after the elevations are updated.
        if (selectListener != null){
            selectListener.onPageSelected(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // 0 is the idle scroll state
        dragging = state != 0;

    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }



}
