/*
 * Bundles a request body, a service name and a POST flag with slots for an error string and a
 * JSONObject. All are private fields that plain accessors set and read without checks.
 */
package com.dalralia.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ServiceModel implements Serializable {
    private String requestBody;

    private String serviceName;
    /**
     * Boxed Boolean that stays null until setIsPost runs, so unboxing getIsPost() before then
     * throws NullPointerException.
     */
    private Boolean  isPost;

    private String volleyError;

    private JSONObject jsonObject;

    /**
     * Reads the requestBody field; the accessor names carry a Service prefix that the field lacks.
     */
    public String getServiceRequestBody() {
        return requestBody;
    }

    public void setServiceRequestBody(String serviceRequestBody) {
        this.requestBody = serviceRequestBody;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Boolean getIsPost() {
        return isPost;
    }

    public void setIsPost(Boolean isPost) {
        this.isPost = isPost;
    }

    public String getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(String volleyError) {
        this.volleyError = volleyError;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
