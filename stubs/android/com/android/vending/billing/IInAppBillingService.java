/*
 * Stand-in for the Play Store's in-app billing service interface (the IInAppBillingService AIDL of
 * billing API version 3). The real service runs in the Play Store app on a phone and is reached by
 * binding to it; a Robolectric "phone" has no Play Store, so PlayStore holds the service in-process.
 * Only the calls the app's IabHelper makes, with the v3 Bundle answers (RESPONSE_CODE and the
 * INAPP_* keys).
 */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type);

    /**
     * RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST (one JSON object per
     * purchase: productId, purchaseToken, ...), and INAPP_CONTINUATION_TOKEN when more follow.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /**
     * RESPONSE_CODE and, when it is 0 (OK), the BUY_INTENT PendingIntent of the purchase screen.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
