/*
 * Sends a service request as a JSON POST through the application's shared Volley queue and reports
 * the result to one OnReceiveResponse. A parsed body is attached to the model, which is passed to
 * onSUCCESS. A transport failure or a body that is not a JSON object gives onERROR("Network
 * Error"). executeService sends only when the model is marked as a POST; otherwise nothing is sent
 * and no callback fires.
 */
package com.dalralia.ServerRequests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalralia.JordanApplication;
import com.dalralia.interfaces.IBaseInteractor;
import com.dalralia.interfaces.OnReceiveResponse;
import com.dalralia.model.ServiceModel;
import com.dalralia.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single class used for all REST API calls.
 */
public class BaseInteractorImpl implements IBaseInteractor {

    public String TAG = "BaseInteractorImpl";

    private ServiceModel serviceModel;
    /**
     * Every request this instance sends reports to this one listener.
     */
    private OnReceiveResponse onReceiveResponse;

    public BaseInteractorImpl(OnReceiveResponse onReceiveResponse) {
        this.onReceiveResponse = onReceiveResponse;
    }


    @Override
    public void executeService(ServiceModel serviceModel) {
        // Kept on the instance, but each request captures its own model, so overlapping requests
        // still report the model they were sent with.
        this.serviceModel = serviceModel;
        Utility.debug(1, "serviceModel executeService = " + serviceModel, TAG);
        if (serviceModel.getIsPost())
            requestVolleyService(serviceModel);
    }

    Response.Listener listener(final ServiceModel serviceModel) {
        return new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                Utility.debug(1, "Response" + jsonObj.toString(), TAG);
                serviceModel.setJsonObject(jsonObj);
                onReceiveResponse.onSUCCESS(serviceModel);
            } catch (JSONException e) {
                // A body that is not a JSON object, such as an HTML error page, fails like a
                // network error, so the caller is not left waiting.
                Utility.debug(1, "Exception" + e.getMessage(), TAG);
                onReceiveResponse.onERROR("Network Error");
            } catch (Exception e) {
                Utility.debug(1, "Exception" + e.getMessage(), TAG);
            }

        }
    };
    }

    /**
     * One error listener object is shared by all requests, so its callback does not say which
     * model failed.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utility.debug(1, "in volley error" + error, TAG);
            onReceiveResponse.onERROR("Network Error");
        }
    };

    private void requestVolleyService(final ServiceModel serviceModel) {

        // The service name is appended directly to the base read from the "dalralia.server" system
        // property or the default, so the base must end with a slash, as the default does. For
        // example, the name GetItems is added right after the trailing slash.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("dalralia.server", "http://api.example/api/Sales/") + serviceModel.getServiceName(),
                listener(serviceModel), errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Returns null when the model has no body, which sends an empty POST. getBytes
                // uses the platform default charset, UTF-8 on Android, which matches the declared
                // content type.
                byte[] bs = null;
                String postData = serviceModel.getServiceRequestBody();
                Utility.debug(1, "postData = " + postData, TAG);
                if (postData != null) {
                    try {
                        bs = postData.getBytes();
                    } catch (Exception e) {
                    }
                }
                return bs;
            }
        };
        // Each attempt gets a 60000 ms timeout, with Volley's default retry count and backoff. A
        // slow server can therefore receive the same POST more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Utility.debug(1, "String Requested = " + stringRequest, TAG);
        JordanApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
