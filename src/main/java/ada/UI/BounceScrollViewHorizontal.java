/*
 * Scrolls content horizontally with a horizontal overscroll limit that is replaced by a
 * density-scaled distance, fixed once in init. It also notifies three screen-level static hooks on
 * every change of scroll position.
 */
package ada.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.Screens.ScreenBase;
import app.Screens.InfoBinder;
import app.Screens.ForecastSelection;

public class BounceScrollViewHorizontal extends HorizontalScrollView {

	private int overscrollDistance;
	private Context context;

	public BounceScrollViewHorizontal(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BounceScrollViewHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BounceScrollViewHorizontal(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Called from every constructor after the context is stored, because the density is read from
	 * it; with factor 0 the distance is 0 at any density, so content cannot be dragged past its
	 * ends.
	 */
	private void init() {
		final float density = context.getResources().getDisplayMetrics().density;
		// change the float to increase or decrease the maximum distance.	
		overscrollDistance = (int) (0 * density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {

		// Only the horizontal limit is replaced; the vertical limit passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, overscrollDistance, 
				maxOverScrollY, isTouchEvent);

	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// These hooks run after the superclass update, for every position change, including
		// programmatic scrolls and flings.
		ScreenBase.onScroll();
		InfoBinder.onScroll();
		ForecastSelection.clearPending();
	}
}
