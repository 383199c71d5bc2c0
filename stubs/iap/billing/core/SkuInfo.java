// Stand-in for an in-app billing wrapper library (not served): a product the store offers.
package iap.billing.core;

import com.android.billingclient.api.ProductDetails;

public class SkuInfo {
    private final ProductDetails skuDetails;

    public SkuInfo(ProductDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }
}
