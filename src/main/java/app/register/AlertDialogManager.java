/*
 * Builds alert, confirm, message, quit and timed dialogs on one lazily created ChoiceDialog2 that
 * every show method shares and reconfigures. Each show method sets the request code, height,
 * option list, message, title, progress and timeout flags and typeface, then calls applyLayout()
 * and show(). A field that one call leaves unset, such as timeoutMillis outside showTimed, keeps
 * the value from the previous call. dismiss() stops the timeout and cancels whichever dialog was
 * last shown.
 */
package app.register;

import android.content.Context;
import android.graphics.Typeface;

import com.brarevio.neptune15.R;

import java.util.Locale;

import app.dialog.ChoiceDialog2;

public class AlertDialogManager {
    Context context;
    /**
     * Stays null until the first show call creates it; dismiss() checks for that case.
     */
    public ChoiceDialog2 dialog = null;
    Typeface typeface;

    public AlertDialogManager(Context context, Typeface typeface) {
        this.context = context;
        this.typeface = typeface;
    }

    public void showAlert(int requestCode, String message, ChoiceDialog2.ChoiceListener listener) {
        // Only the first show call's listener reaches the ChoiceDialog2 constructor; later calls
        // to any show method reuse that dialog and their listener argument goes nowhere.
        if (this.dialog == null) {
            this.dialog = new ChoiceDialog2(this.context, 0, listener);
        }
        // The caller's request code is stored in the dialog's selectedIndex field.
        this.dialog.selectedIndex = requestCode;
        this.dialog.setDialogHeight(0);
        // The dialog is reused, so without this clear the buttons from the previous call would
        // stay in the list.
        this.dialog.options.clear();
        // Locale.ENGLISH makes the upper-casing independent of the device locale, so labels come
        // out the same on every device.
        this.dialog.options.add(this.context.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        this.dialog.message = message;
        this.dialog.title = this.context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        this.dialog.showProgress = false;
        this.dialog.timeoutEnabled = false;
        this.dialog.typeface = this.typeface;
        this.dialog.applyLayout();
        this.dialog.show();
    }

    public void showConfirm(int requestCode, String message, ChoiceDialog2.ChoiceListener listener) {
        if (this.dialog == null) {
            this.dialog = new ChoiceDialog2(this.context, 0, listener);
        }
        this.dialog.selectedIndex = requestCode;
        this.dialog.setDialogHeight(0);
        this.dialog.options.clear();
        this.dialog.options.add(this.context.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        // OK is added before Cancel, so OK sits at position 0 and Cancel at position 1 of the
        // options list.
        this.dialog.options.add(this.context.getString(R.string.str_cancel).toUpperCase(Locale.ENGLISH));
        this.dialog.message = message;
        this.dialog.title = this.context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        this.dialog.showProgress = false;
        this.dialog.timeoutEnabled = false;
        this.dialog.typeface = this.typeface;
        this.dialog.applyLayout();
        this.dialog.show();
    }

    public void showMessage(int requestCode, String message, String title, ChoiceDialog2.ChoiceListener listener) {
        if (this.dialog == null) {
            this.dialog = new ChoiceDialog2(this.context, 0, listener);
        }
        this.dialog.selectedIndex = requestCode;
        this.dialog.setDialogHeight(0);
        this.dialog.options.clear();
        this.dialog.options.add(this.context.getString(R.string.str_ok).toUpperCase(Locale.ENGLISH));
        this.dialog.message = message;
        // An empty title selects the default alert title; a null title throws NullPointerException.
        if (title.equals("")) {
            this.dialog.title = this.context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        } else {
            this.dialog.title = title.toUpperCase(Locale.ENGLISH);
        }
        this.dialog.showProgress = false;
        this.dialog.timeoutEnabled = false;
        this.dialog.typeface = this.typeface;
        this.dialog.applyLayout();
        this.dialog.show();
    }

    public void showQuit(int requestCode, String message, String title, ChoiceDialog2.ChoiceListener listener) {
        if (this.dialog == null) {
            this.dialog = new ChoiceDialog2(this.context, 0, listener);
        }
        this.dialog.selectedIndex = requestCode;
        this.dialog.setDialogHeight(0);
        this.dialog.options.clear();
        // The single option is the quit label instead of OK; the title below follows the same
        // empty-or-null rule as showMessage.
        this.dialog.options.add(this.context.getString(R.string.str_quit).toUpperCase(Locale.ENGLISH));
        this.dialog.message = message;
        if (title.equals("")) {
            this.dialog.title = this.context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        } else {
            this.dialog.title = title.toUpperCase(Locale.ENGLISH);
        }
        this.dialog.showProgress = false;
        this.dialog.timeoutEnabled = false;
        this.dialog.typeface = this.typeface;
        this.dialog.applyLayout();
        this.dialog.show();
    }

    public void showTimed(int requestCode, String message, ChoiceDialog2.ChoiceListener listener, int timeoutSeconds) {
        if (this.dialog == null) {
            this.dialog = new ChoiceDialog2(this.context, 0, listener);
        }
        this.dialog.selectedIndex = requestCode;
        this.dialog.setDialogHeight(0);
        // No option is added after the clear, unlike the other show methods, and this is the only
        // method that sets showProgress and timeoutEnabled to true.
        this.dialog.options.clear();
        this.dialog.message = message;
        this.dialog.title = this.context.getString(R.string.str_alert).toUpperCase(Locale.ENGLISH);
        this.dialog.showProgress = true;
        this.dialog.timeoutEnabled = true;
        // A timeoutSeconds of 0 gives 20000 ms and 5 gives 5000 ms; above 2147483 the product
        // overflows int.
        if (timeoutSeconds == 0) {
            this.dialog.timeoutMillis = 20000;
        } else {
            // A negative timeoutSeconds passes through unchanged in sign, e.g. -3 gives -3000.
            this.dialog.timeoutMillis = timeoutSeconds * 1000;
        }
        this.dialog.typeface = this.typeface;
        this.dialog.applyLayout();
        this.dialog.show();
    }

    public void dismiss() {
        if (this.dialog != null) {
            // The timeout is cancelled before the dialog itself; if no show method has run yet,
            // nothing happens.
            this.dialog.cancelTimeout();
            this.dialog.cancel();
        }
    }
}
