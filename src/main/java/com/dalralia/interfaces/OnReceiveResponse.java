/*
 * Two-method callback contract: one receives a ServiceModel, the other an error String.
 */
package com.dalralia.interfaces;

import com.dalralia.model.ServiceModel;

public interface OnReceiveResponse {
    void onSUCCESS(ServiceModel model);
    void onERROR(String error);
}
