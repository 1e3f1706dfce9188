package app.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the rating dialog from a RateConfig: rate opens the store page, later restarts the
 * remind interval, never stops the prompt.
 */
final class RateDialogFactory {
    static Dialog create(final Activity activity, final RateConfig config) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setMessage(config.getMessage(activity));
        builder.setTitle(config.getTitle(activity));
        builder.setCancelable(config.getCancelable());
        if (config.getView() != null) {
            builder.setView(config.getView());
        }
        final RateListener listener = config.getListener();

        builder.setPositiveButton(config.getOkText(activity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = activity.getPackageName();
                Uri uri = config.getStore() == AppStore.AMAZON ? StoreUtils.amazonStoreUri(packageName) : StoreUtils.playStoreUri(packageName);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ignored) {
                }
                RatePreferences.setPromptEnabled(activity, false);
                if (listener != null) listener.onClickButton(which);
            }
        });

        if (config.getShowLaterButton()) {
            builder.setNeutralButton(config.getCancelText(activity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatePreferences.storeRemindStart(activity);
                    if (listener != null) listener.onClickButton(which);
                }
            });
        }

        if (config.getShowNeverButton()) {
            builder.setNegativeButton(config.getNoText(activity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatePreferences.setPromptEnabled(activity, false);
                    if (listener != null) listener.onClickButton(which);
                }
            });
        }

        if (config.getShowOnlyOnce()) {
            RatePreferences.setPromptEnabled(activity, false);
        }
        return builder.create();
    }
}
