/*
 * Opens the subscription dialog under the editor's names and forwards a finished purchase to the
 * dialog's success display.
 */
package common;

import androidx.appcompat.app.AppCompatActivity;

import app.assets.SubscriptionDialog;

/** SubscriptionDialog under the names that the photo editor uses. */
public class PremiumDialog extends SubscriptionDialog {

    public interface PurchaseListener extends SubscriptionListener {
    }

    /**
     * Mode and listener are set before show commits the fragment to the activity's fragment
     * manager under the tag "SubscriptionDialog".
     */
    public static PremiumDialog show(AppCompatActivity activity, PurchaseListener listener, DialogMode mode) {
        PremiumDialog dialog = new PremiumDialog();
        dialog.setMode(mode);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "SubscriptionDialog");
        return dialog;
    }

    /** 0 monthly, 1 yearly, 2 one-time purchase. */
    public void onPurchaseCompleted(int type) {
        showSuccess(type);
    }
}
