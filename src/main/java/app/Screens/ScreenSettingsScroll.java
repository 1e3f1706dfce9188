/*
 * A ScrollView that reports each scroll position change to a single optional listener.
 * ScreenSettingsContext uses it to drop a pending row press when the list scrolls.
 */
package app.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScreenSettingsScroll extends ScrollView {

    private ScrollListener listener;

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public ScreenSettingsScroll(Context context) {
        super(context);
    }

    public ScreenSettingsScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSettingsScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is called after the base class has handled the change, and it receives no
     * position values.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            listener.onScrolled();
        }
    }

    public static interface ScrollListener {
        public void onScrolled();
    }
}
