/*
 * Shows a popup list of choices over the settings screen. show records an anchor view and
 * transitions the layout in. setup clears the static row list and asks
 * ScreenSettings.handleContextAction to fill it through addItem, which inflates one row per item.
 * All row and touch state is static and shared by the listeners. The touch layer maps a touch's Y
 * position to a row, highlights the row, and on release selects it, passes it to
 * ScreenSettings.dispatchOption and hides the popup. Scrolling drops a pending press, and a
 * release on the popup root outside the list also hides it.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.log.Log2;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.util.ScreenScaler;

import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenSettingsContext extends BaseScreen {

    public ScreenSettingsContext(Context context) {
        super(context);
    }

    public ScreenSettingsContext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSettingsContext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks for the popup by its screen_context id inside the activity's container. It returns
     * null when there is no activity, no container or no match, or when any Exception or
     * OutOfMemoryError occurs.
     */
    public static ScreenSettingsContext get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();

            if (activity == null) {
                return null;
            }

            RelativeLayout contextContainer = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId("container"));

            if (contextContainer == null) {
                return null;
            }

            ScreenSettingsContext scr = (ScreenSettingsContext)contextContainer.findViewById(ResourceLookup.getIdId("screen_context"));

            if (scr != null) {
                return scr;
            }
        }
        catch (Exception | OutOfMemoryError err) {}

        return null;
    }

    /**
     * Set by show before the transition so that setup can hand it to handleContextAction.
     */
    static volatile View anchor = null;

    static volatile RelativeLayout contextRoot = null;

    /**
     * Index i holds the row whose layout tag is i. Separators are not in this list, so child
     * positions in itemContainer differ from these indexes.
     */
    public static CopyOnWriteArrayList<ChoiceRow> items = new CopyOnWriteArrayList<>();
    /**
     * pointerIndex is the action index of the pointer that started a press; pressedItem is the
     * highlighted row. -1 means no press is in progress.
     */
    static volatile int pointerIndex = -1, pressedItem = -1;

    /**
     * An index at or past the end is clamped to the last row: with 5 rows, 7 returns row 4.
     */
    public ChoiceRow getItem(int idx) {
        return items.get(idx >= items.size() ? items.size() - 1 : idx);
    }

    public void addItem(int sectionId, int imgId, int itemId, int captionId) {
        addItem(sectionId, imgId, itemId, captionId, null);
    }

    /**
     * If the caption resource cannot be read, the error is logged and the row is added with a null
     * caption.
     */
    public void addItem(int sectionId, int imgId, int itemId, int captionId, int[] options) {
        Resources resources = WeatherApp.getCurrentActivity().getResources();

        String caption = null;

        try {
            caption = resources.getString(captionId);
        }
        catch (Exception err) {
            Log2.log("e:" + err.getMessage());
        }

        addItem(sectionId, imgId, itemId, caption, options);
    }

    public void addItem(int sectionId, int imgId, int itemId, String captionText) {
        addItem(sectionId, imgId, itemId, captionText, null);
    }

    /**
     * itemContainer must already be set, which setup does before handleContextAction runs. Each
     * row's tag is its index in items, taken before the item is appended.
     */
    public void addItem(int sectionId, int imgId, int itemId, String captionText, int[] options) {
        ScreenScaler.initScreenScale();

        ChoiceRow item = new ChoiceRow(imgId, captionText, options);

        RelativeLayout itemLayout;

        // A 1 px separator goes before every row except the first, so the first child of
        // itemContainer is always a row.
        if (items.size() > 0) {
            RelativeLayout separator = new RelativeLayout(WeatherApp.getCurrentActivity());

            separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1 ));
            separator.setBackgroundColor(Color.parseColor("#3e3e3e"));

            itemContainer.addView(separator);
        }

        itemLayout = (RelativeLayout) ((LayoutInflater) WeatherApp.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceLookup.getLayoutId("screen_settings_context_item"), this, false);
        itemLayout.setTag(items.size());

        itemContainer.addView(itemLayout);

        items.add(item);
        item.bindViews(itemLayout);
    }

    /**
     * Selects only row sel and clears all the others. An out-of-range sel leaves no row selected.
     */
    public static void applySelection(ScreenSettingsContext ctx, int sel) {
        for (int i = 0; i < items.size(); i++) {
            ChoiceRow itm = items.get(i);

            itm.setSelected(i == sel);
        }
    }

    /**
     * Runs only when no popup is attached, so at this point scr is always null.
     */
    public static void show(View anchor0) {
        ScreenSettingsContext scr = get();

        if (scr != null) {
            return;
        }

        anchor = anchor0;

        transition(ResourceLookup.getLayoutId("screen_context"), ResourceLookup.getIdId("container"), null, scr);
    }

    /**
     * The settings sections are updated before the popup is removed.
     */
    public static void hide() {
        ScreenSettingsContext scr = get();

        if (scr == null) {
            return;
        }

        ScreenSettings settings = ScreenSettings.get();
        if (settings != null) {
            settings.updateSections();
        }

        transition(null, scr, true);
    }

    /**
     * Any scroll cancels a pending press: the highlight is removed and both indexes are reset, so
     * lifting the finger afterwards selects nothing.
     */
    static ScreenSettingsScroll.ScrollListener scrollListener = new ScreenSettingsScroll.ScrollListener() {
        @Override
        public void onScrolled() {
            if (pressedItem != -1) {
                ChoiceRow.applyBackground(false, pressedItem);
                pointerIndex = -1;
                pressedItem = -1;
            }
        }
    };

    static LinearLayout itemContainer = null;

    static void setSelectItem(int index) {
        int count = items.size();

        for (int i = 0; i < count; i++) {
            ChoiceRow item = items.get(i);
            item.setSelected(i == index);
        }
    }

    static ScreenSettingsScroll scrollView = null;

    /**
     * Every event goes to the scroll view first, so one touch layer both scrolls the list and
     * picks rows. The row is (scrollY + y) / height of the first child: with a row height of 60, a
     * scrollY of 100 and a y of 50, it is row 2. While a press is tracked, events from other
     * pointers are ignored.
     */
    static View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            scrollView.onTouchEvent(event);

            final int action = event.getActionMasked();
            final int index = event.getActionIndex();

            if (pointerIndex != -1 && pointerIndex != index)
            {
                // ignore event from other pointers
            }
            else {
                final float y = event.getY(index);
                final int row = (int) ((scrollView.getScrollY() + y) / ((RelativeLayout) itemContainer.getChildAt(0)).getHeight());

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        if (pointerIndex == -1) {
                            pointerIndex = index;
                            pressedItem = row;
                            ChoiceRow.applyBackground(true, pressedItem);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (pressedItem != -1 && pressedItem != row) {
                            ChoiceRow.applyBackground(false, pressedItem);
                            pressedItem = -1;
                        }
                        break;
                    }

                    // Release on the pressed row: the highlight is cleared, the row is marked
                    // selected, its item is dispatched to the settings screen and the popup is
                    // hidden. Both indexes are then reset whether or not a row was pressed.
                    case MotionEvent.ACTION_UP: {
                        if (pressedItem != -1) {
                            ChoiceRow.applyBackground(false, pressedItem);
                            setSelectItem(pressedItem);

                            ScreenSettings scr = ScreenSettings.get();

                            if (scr != null) {
                                ScreenSettingsContext ctx = ScreenSettingsContext.get();

                                if (ctx != null) {
                                    scr.dispatchOption(ctx.getItem(pressedItem));

                                    ScreenSettingsContext.hide();
                                }
                            }
                        }

                        pointerIndex = -1;
                        pressedItem = -1;
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        if (pressedItem != -1) {
                            ChoiceRow.applyBackground(false, pressedItem);
                        }

                        pointerIndex = -1;
                        pressedItem = -1;
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }

            return true;
        }
    };

    /**
     * Order matters here: scrollView and itemContainer must be set, and items cleared, before
     * handleContextAction adds rows. Otherwise rows from an earlier popup would stay in the list
     * and addItem would have no container.
     */
    @Override
    public void setup() {
        try {
            RelativeLayout touch = (RelativeLayout) findViewById(ResourceLookup.getIdId("touch"));
            scrollView = (ScreenSettingsScroll) findViewById(ResourceLookup.getIdId("context_scrollview"));

            scrollView.setListener(scrollListener);

            touch.setOnTouchListener(scrollTouchListener);

            itemContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("context_scrollview_root"));

            items.clear();

            ScreenSettings.get().handleContextAction(this, anchor);

            // A release on the popup root closes it. Down, move and cancel are consumed so the
            // gesture stays here, and other actions are not handled.
            this.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            ScreenSettingsContext.hide();

                            return true;
                        }

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_MOVE: {
                            break;
                        }

                        default: {
                            return false;
                        }
                    }

                    return true;
                }
            });

            // Registering a no-op click listener makes the root clickable.
            this.setOnClickListener(new OnClickListener() { public void onClick(View v) {} });
        }
        catch (Exception | OutOfMemoryError err) {}
    }
}
