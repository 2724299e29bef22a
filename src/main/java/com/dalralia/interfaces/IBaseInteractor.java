/*
 * Contract with one method that takes a ServiceModel and returns nothing.
 */
package com.dalralia.interfaces;

import com.dalralia.model.ServiceModel;

public interface IBaseInteractor {
    void executeService(ServiceModel service);
}
