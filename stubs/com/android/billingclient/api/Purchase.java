// Stand-in for Google Play Billing (not available here): an owned purchase. The stand-in store
// never has one.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    public abstract int getPurchaseState();

    public abstract List<String> getProducts();

    public abstract boolean isAcknowledged();

    public abstract String getPurchaseToken();
}
