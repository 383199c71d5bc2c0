// Stand-in for an in-app billing wrapper library (not served): the events IapConnector reports.
package iap.billing.core;

import java.util.List;

public interface IapListener {
    void onPurchasesChecked(boolean isPurchased);

    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onProductsFetched(List<SkuInfo> skuDetailList);

    void onSubscriptionsFetched(List<SkuInfo> skuDetailList);

    void onBillingError(IapConnector connector, IapError errorCode);

    void onPurchasedProductsFetched(List<PurchaseInfo> purchases);
}
