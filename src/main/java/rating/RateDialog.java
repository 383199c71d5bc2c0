/*
 * Builds and shows the rate prompt. Only the positive button has an action, and the dismiss
 * listener runs however the dialog closes.
 */
package rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dravidex.collagemaker.R;

import app.assets.PrefsHelper;

/** "Rate us" dialog: its rate button records the app as rated and opens the app's store page. */
public class RateDialog {
    public static AlertDialog show(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_us)
                .setPositiveButton(R.string.rate_now, (d, which) -> openStorePage(activity))
                .setNegativeButton(R.string.rate_not_now, null)
                .setOnDismissListener(onDismiss)
                .show();
        return dialog;
    }

    private static void openStorePage(Activity activity) {
        // The rated flag is stored before the launch, so it stays set even if the store page then
        // fails to open.
        PrefsHelper.setRatedStatus(activity.getApplicationContext(), true);
        String appPackageName = activity.getPackageName();
        // The market scheme opens a store app. When no activity handles it,
        // ActivityNotFoundException falls back to the web URL for the same package.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
