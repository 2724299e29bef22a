package com.dalralia.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) for one-time products: setup, the owned purchases, buying
 * through the store's purchase screen and consuming. The billing service is the one in
 * PlayStore.service. Purchases are not checked against the public key.
 *
 * One asynchronous operation at a time: starting another while one is running throws
 * IllegalStateException, as does any operation before setup has succeeded or after dispose.
 * flagEndAsync clears the running operation. Results are delivered on the main thread; setup,
 * inventory and consume results are posted to it, a purchase result comes from
 * handleActivityResult (or at once, when the store refuses to start the purchase).
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;

    // IabHelper's own result codes.
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Keys of the billing service's answers.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String TAG = "IabHelper";

    private boolean mDebugLog = false;

    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    private Context mContext;
    private IInAppBillingService mService;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // The purchase waiting for its activity result.
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * base64PublicKey is the app's licence key from the Play console; purchases are not verified
     * against it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Connects to the billing service and checks that it supports in-app products. The result
     * arrives on the main thread, as the real service connection does.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                if (mDisposed) return;
                mService = PlayStore.service;
                int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                IabResult result;
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error checking for billing v3 support.");
                } else {
                    mSetupDone = true;
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                }
                logDebug("Setup finished. " + result);
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Opens the store's purchase screen for sku with startIntentSenderForResult on act; its
     * result must be passed to handleActivityResult. If the store does not give a purchase
     * screen, the listener hears the failure at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("Unable to buy item, response: " + response);
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            flagEndAsync();
            mPurchaseListener = null;
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the result of the purchase screen. Returns false if requestCode is not the one the
     * running purchase was started with.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        logDebug("Purchase result: resultCode " + resultCode + ", response " + responseCode + ", data " + purchaseData);

        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the purchases the user owns. The app reads no product details, so querySkuDetails and
     * moreSkus ask for nothing more.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            public void run() {
                if (mDisposed) return;
                Inventory inv = new Inventory();
                int response = queryPurchases(inv);
                IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Inventory refresh successful.");
                } else {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    inv = null;
                }
                logDebug("Inventory query finished. " + result);
                flagEndAsync();
                if (listener != null) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            public void run() {
                if (mDisposed) return;
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
                } else {
                    result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                }
                logDebug("Consume finished. " + result);
                flagEndAsync();
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void flagStartAsync(String operation) {
        if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" +
                operation + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Adds every owned purchase to inv, following the service's continuation tokens. Returns the
     * service's response code, or IABHELPER_BAD_RESPONSE for purchase data that is not JSON.
     */
    private int queryPurchases(Inventory inv) {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            for (String purchaseData : purchaseDataList) {
                try {
                    inv.addPurchase(new Purchase(purchaseData));
                } catch (JSONException e) {
                    return IABHELPER_BAD_RESPONSE;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
