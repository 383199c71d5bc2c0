package common;

import android.content.Context;

import java.util.Collections;

import app.assets.AppConfig;
import app.assets.ImageUtils;
import iap.billing.core.SkuInfo;

/** ImageUtils under the name that the photo editor uses. */
public final class AppUtils extends ImageUtils {
    private AppUtils() {
    }

    /** Keeps a subscription's store price for the premium dialog, as AppConfig.saveProductDetails does for a list. */
    public static void saveSkuInfo(SkuInfo skuInfo, Context context) {
        AppConfig.saveProductDetails(Collections.singletonList(skuInfo.getSkuDetails()), context);
    }
}
