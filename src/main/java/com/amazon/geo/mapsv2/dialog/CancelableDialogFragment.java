package com.amazon.geo.mapsv2.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A class for displaying a cancelable dialog.
 */
public class CancelableDialogFragment extends DialogFragment {

    /**
     * The dialog is held in a field, not a Bundle, so it survives configuration changes only
     * because the fragment is retained.
     */
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Creates a {@link CancelableDialogFragment} instance.
     *
     * @param dialog
     *            the dialog to display.
     * @param cancelListener
     *            the listener notified when the dialog is canceled, may be null.
     * @return the {@link CancelableDialogFragment} instance.
     */
    public static CancelableDialogFragment newInstance(final Dialog dialog,
                                                       final DialogInterface.OnCancelListener cancelListener) {
        CancelableDialogFragment frag = new CancelableDialogFragment();
        frag.dialog = dialog;
        frag.cancelListener = cancelListener;
        // Retaining the instance keeps the dialog and listener fields across recreation; without
        // it onCreateDialog would return null after a rotation.
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Returns the same Dialog on every call, so each fragment instance displays one dialog
        // object.
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The listener is optional; a null listener makes cancel a no-op here.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        super.show(manager, tag);
    }
}
