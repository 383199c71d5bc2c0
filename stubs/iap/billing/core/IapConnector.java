// Stand-in for an in-app billing wrapper library (not served), written over the Play Billing API (itself a
// stand-in here, whose store offers nothing and owns nothing): so the user stays unpaid. On connecting it
// fetches the subscriptions' details, then checks the owned subscriptions (onPurchasesChecked comes before
// onPurchasedProductsFetched) and acknowledges them when asked to.
package iap.billing.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Purchases made through the purchase flow reach the same onPurchases handler as the startup
 * query, so each batch reports onPurchasesChecked and onPurchasedProductsFetched again. A failed
 * result, a null purchase list or a disconnect goes to onBillingError; a disconnect is reported
 * with code -1. Events raised while no listener is set are dropped. purchase always uses a
 * subscription's first offer token, and it only finds subscriptions whose details have already
 * been fetched.
 */
public class IapConnector {
    private final BillingClient billingClient;
    private final List<ProductDetails> subscriptions = new ArrayList<>();
    private List<String> subscriptionIds = Collections.emptyList();
    private boolean autoAcknowledge;
    private IapListener listener;

    /** key: the app's licensing key, for checking purchase signatures; the stand-in store signs none. */
    public IapConnector(Context context, String key) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener((result, purchases) -> onPurchases(result, purchases)).build();
    }

    public IapConnector setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
        return this;
    }

    public IapConnector autoAcknowledge() {
        autoAcknowledge = true;
        return this;
    }

    public IapConnector connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    reportError(result);
                    return;
                }
                fetchSubscriptions();
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                        (queryResult, purchases) -> onPurchases(queryResult, purchases));
            }

            @Override
            public void onBillingServiceDisconnected() {
                reportError(null);
            }
        });
        return this;
    }

    public void setBillingEventListener(IapListener listener) {
        this.listener = listener;
    }

    /** Starts the store's purchase flow for a fetched subscription; null when the store did not offer it. */
    public BillingResult purchase(Activity activity, String skuId) {
        for (ProductDetails details : subscriptions) {
            if (details.getProductId().equals(skuId)) {
                BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken()).build();
                return billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
            }
        }
        return null;
    }

    private void fetchSubscriptions() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : subscriptionIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("subs").build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    subscriptions.clear();
                    subscriptions.addAll(detailsList);
                    List<SkuInfo> skus = new ArrayList<>();
                    for (ProductDetails details : detailsList) {
                        skus.add(new SkuInfo(details));
                    }
                    if (listener != null) listener.onSubscriptionsFetched(skus);
                });
    }

    private void onPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            reportError(result);
            return;
        }
        List<PurchaseInfo> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            PurchaseInfo info = new PurchaseInfo(purchase);
            owned.add(info);
            if (autoAcknowledge && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        ackResult -> {
                            if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
                                listener.onPurchaseAcknowledged(info);
                            }
                        });
            }
        }
        if (listener == null) return;
        listener.onPurchasesChecked(!owned.isEmpty());
        listener.onPurchasedProductsFetched(owned);
    }

    private void reportError(BillingResult result) {
        if (listener != null) {
            listener.onBillingError(this, result == null ? new IapError(-1, "disconnected")
                    : new IapError(result.getResponseCode(), result.getDebugMessage()));
        }
    }
}
