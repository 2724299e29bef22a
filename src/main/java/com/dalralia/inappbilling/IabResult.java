package com.dalralia.inappbilling;

/**
 * The outcome of an in-app billing operation: a billing response code (0 is success, the Play
 * Store's codes are positive, IabHelper's own negative) and a message.
 */
public class IabResult {

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
