package app.rate;

import android.content.Context;
import com.meteoscope.free.R;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds the rate dialog's options and text; AppRater's setters fill it and the dialog reads it
 * when built. Each text getter returns its override string when one is set, otherwise it resolves
 * the default string resource with the given context. The listener is held through a
 * WeakReference, so getListener returns null both when none was set and when the listener has been
 * collected, and callers must handle that. Defaults: cancelable, later and never buttons shown,
 * not show-only-once, Google Play store.
 */
final class RateConfig {
    private View view;
    private Reference<RateListener> listener;
    private boolean cancelable = true;
    private boolean showLaterButton = true;
    private boolean showNeverButton = true;
    private boolean showOnlyOnce = false;
    private AppStore store = AppStore.GOOGLEPLAY;
    private int titleResId = R.string.rate_dialog_title;
    private int messageResId = R.string.rate_dialog_message;
    private int okResId = R.string.rate_dialog_ok;
    private int cancelResId = R.string.rate_dialog_cancel;
    private int noResId = R.string.rate_dialog_no;
    private String titleText = null;
    private String messageText = null;
    private String okText = null;
    private String cancelText = null;
    private String noText = null;

    public boolean getCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean getShowLaterButton() {
        return showLaterButton;
    }

    public boolean getShowNeverButton() {
        return showNeverButton;
    }

    public boolean getShowOnlyOnce() {
        return showOnlyOnce;
    }

    public void setShowOnlyOnce(boolean showOnlyOnce) {
        this.showOnlyOnce = showOnlyOnce;
    }

    public AppStore getStore() {
        return store;
    }

    public void setStore(AppStore store) {
        this.store = store;
    }

    public View getView() {
        return view;
    }

    public RateListener getListener() {
        return listener != null ? listener.get() : null;
    }

    public void setListener(RateListener listener) {
        this.listener = new WeakReference<RateListener>(listener);
    }

    public String getTitle(Context context) {
        return titleText==null ? context.getString(titleResId) : titleText;
    }

    public String getMessage(Context context) {
        return messageText==null ? context.getString(messageResId) : messageText;
    }

    public String getOkText(Context context) {
        return okText==null ? context.getString(okResId)  : okText;
    }

    public String getCancelText(Context context) {
        return cancelText==null ? context.getString(cancelResId) : cancelText;
    }

    public String getNoText(Context context) {
        return noText==null ? context.getString(noResId) : noText;
    }

}
