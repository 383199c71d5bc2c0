// Stand-in for an in-app billing wrapper library (not served): a failed billing call.
package iap.billing.core;

public class IapError {
    public final int responseCode;
    public final String message;

    public IapError(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }
}
