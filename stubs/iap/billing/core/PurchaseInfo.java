// Stand-in for an in-app billing wrapper library (not served): an owned purchase.
package iap.billing.core;

import com.android.billingclient.api.Purchase;

public class PurchaseInfo {
    private final Purchase purchase;

    public PurchaseInfo(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getSkuId() {
        return purchase.getProducts().get(0);
    }
}
