/*
 * Reads from identifier.AdIdClient whether the advertising ID is a fake one for debug logging,
 * hands that flag to ic0.j and logs the chosen value with kc0.g.
 */
package ads.network;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.ads.ic0;
import com.google.android.gms.internal.ads.kc0;

import java.io.IOException;

final class DebugLoggingTask extends BackgroundTask {
    private final Context context;

    @Override
    public final void execute() {
        // Starts false so that when any of the four caught exceptions occurs, the exception is
        // logged and false is still passed on and logged.
        boolean isAdIdFakeForDebugLogging = false;
        try {
            isAdIdFakeForDebugLogging = identifier.AdIdClient.isAdIdFakeForDebugLogging(context);
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            kc0.e("Fail to get isAdIdFakeForDebugLogging", e);
        }
        ic0.j(isAdIdFakeForDebugLogging);
        kc0.g("Update ad debug logging enablement as " + isAdIdFakeForDebugLogging);
    }

    DebugLoggingTask(Context context) {
        this.context = context;
    }
}
