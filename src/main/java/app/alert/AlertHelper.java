package app.alert;

import android.graphics.Typeface;

import com.brarevio.neptune15.R;

import java.util.Locale;

import app.page.BasePageActivity;
import app.dialog.ChoiceDialog2;

/**
 * AlertHelper - Utility for displaying the standard alert dialogs.
 * 
 * <p>Shows the device not ready, data sync, sync done and sync error notifications
 * through one shared dialog.
 */
public class AlertHelper {
    BasePageActivity context;
    Typeface typeface;
    public ChoiceDialog2 dialog = null;

    /**
     * Creates the one dialog every show method reuses; they use it without a null check, so it
     * must exist before any of them runs.
     */
    public AlertHelper(BasePageActivity context) {
        this.context = context;
        typeface = context.titleTypeface;
        ensureDialog();
    }

    public void ensureDialog() {
        if (dialog == null) {
            dialog = new ChoiceDialog2(context, 0, null);
        }
    }

    /**
     * Displays a "Device Not Ready" alert dialog.
     *
     * @param listener listener passed to the dialog
     */
    public void showNotReady(ChoiceDialog2.ChoiceListener listener) {
        dialog.listener = listener;
        // Each alert sets a distinct value, from 0x6000 to 0x6003.
        dialog.selectedIndex = 0x6000;
        dialog.setDialogHeight(0);
        // Locale.ENGLISH keeps upper-casing independent of the device locale, such as Turkish
        // dotted i.
        dialog.title = context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        dialog.message = context.getString(R.string.device_not_ready);
        // Because the dialog is shared, options, progress and timeout are reset on every call;
        // otherwise buttons or flags from the previous alert would remain.
        dialog.options.clear();
        dialog.options.add(context.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        dialog.showProgress = false;
        dialog.timeoutEnabled = false;
        dialog.typeface = typeface;
        dialog.applyLayout();
        dialog.show();
    }

    /**
     * Displays a "Syncing Data" progress dialog.
     *
     * @param listener listener passed to the dialog
     */
    public void showSyncData(ChoiceDialog2.ChoiceListener listener) {
        dialog.listener = listener;
        dialog.selectedIndex = 0x6001;
        dialog.setDialogHeight(0);
        dialog.title = context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        dialog.message = context.getString(R.string.device_sync_data);
        dialog.options.clear();
        // No options are added, so this alert has no button and shows progress with the timeout
        // enabled.
        dialog.showProgress = true;
        dialog.timeoutEnabled = true;
        dialog.typeface = typeface;
        dialog.applyLayout();
        dialog.show();
    }

    /**
     * Displays a "Data Sync Complete" alert.
     *
     * @param listener listener passed to the dialog
     */
    public void showSyncDone(ChoiceDialog2.ChoiceListener listener) {
        dialog.listener = listener;
        dialog.selectedIndex = 0x6002;
        dialog.setDialogHeight(0);
        dialog.title = context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        dialog.message = context.getString(R.string.device_sync_done);
        dialog.options.clear();
        dialog.options.add(context.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        dialog.showProgress = false;
        dialog.timeoutEnabled = false;
        dialog.typeface = typeface;
        dialog.applyLayout();
        dialog.show();
    }

    /**
     * Displays a "Data Sync Error" alert.
     *
     * @param listener listener passed to the dialog
     */
    public void showSyncError(ChoiceDialog2.ChoiceListener listener) {
        dialog.listener = listener;
        dialog.selectedIndex = 0x6003;
        dialog.setDialogHeight(0);
        dialog.title = context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        dialog.message = context.getString(R.string.device_sync_error);
        dialog.options.clear();
        dialog.options.add(context.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        dialog.showProgress = false;
        dialog.timeoutEnabled = false;
        dialog.typeface = typeface;
        dialog.applyLayout();
        dialog.show();
    }

    /**
     * Cancels the currently displayed dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            // The timeout is cancelled first, so the one enabled by showSyncData stops together
            // with the dialog.
            dialog.cancelTimeout();
            dialog.cancel();
        }
    }
}
