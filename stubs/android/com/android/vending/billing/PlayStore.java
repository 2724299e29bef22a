/*
 * Stand-in for the Play Store app's in-app billing service. On a phone IabHelper would bind to the
 * Play Store; a Robolectric "phone" has none and nothing can be paid here. The service below owns
 * nothing and ends every purchase unpaid: the purchase screen answers "user cancelled" (response
 * 1), as when a buyer backs out. A test may put its own service in its place.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public final class PlayStore {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static IInAppBillingService service = new IInAppBillingService() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    };

    private PlayStore() {
    }
}
