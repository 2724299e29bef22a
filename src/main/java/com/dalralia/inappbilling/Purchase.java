/*
 * Parses the purchase JSON once in the constructor, keeping the raw text for toString and the
 * productId and purchaseToken values for the two getters.
 */
package com.dalralia.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service describes it (the INAPP_PURCHASE_DATA JSON).
 */
public class Purchase {

    private String mOriginalJson;
    private String mSku;
    private String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // A missing key, or text that is not a JSON object, throws JSONException out of the
        // constructor, so no Purchase is left half-filled.
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
