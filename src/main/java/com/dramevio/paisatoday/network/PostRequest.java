/*
 * Sends a form-encoded POST through Volley and reports the outcome to a single IResponse listener.
 * Callers construct it with a context and URL, add parameters, set the listener and then call
 * request. request builds a StringRequest whose body comes from the collected map and queues it on
 * the shared NetworkQueue. Successful responses are parsed into an ApiResponse before delivery.
 * Errors are reposted through a Handler before error() is called.
 */
package com.dramevio.paisatoday.network;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;

import java.util.HashMap;
import java.util.Map;

public class PostRequest {
    private String mURL;
    HashMap<String, String> requestParameters;
    IResponse mResponseListener;
    Context mContext;

    public PostRequest(Context aContext, String aURL) {
        mURL = aURL;
        requestParameters = new HashMap<>();
        mContext = aContext;
    }

    /**
     * Set this before the response arrives: while the listener is null, both callbacks drop the
     * result without any notice.
     */
    public void setResponseListener(IResponse aResponseListener) {
        mResponseListener = aResponseListener;
    }

    public void addRequestParameter(String aKey, String aValue) {
        requestParameters.put(aKey, aValue);
    }

    public void request() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body that is not valid JSON still reaches success, as an ApiResponse
                        // with isSuccess false and code 0.
                        if (mResponseListener != null) {
                            ApiResponse mResponse = new ApiResponse(response);

                            mResponseListener.success(mResponse);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResponseListener != null) {
                            // new Handler() binds to the looper of the thread running this
                            // callback. error() then runs on a later pass of that looper rather
                            // than inline.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mResponseListener.error();
                                }
                            });
                        }
                    }
                }) {

            //here I want to post data to sever

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the request body. Calling addRequestParameter
                // twice with the same key keeps only the last value.
                return requestParameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerParameters = new HashMap<>();
                headerParameters.put("Content-Type", "application/x-www-form-urlencoded");
                headerParameters.put("X_REQUESTED_WITH", "YOUR_APP_KEY");

                return headerParameters;
            }
        };

        // Each attempt waits up to 50000 ms before timing out, using Volley's default retry count
        // and backoff multiplier.
        stringPostRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        50000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        NetworkQueue.getInstance(mContext).addToRequestQueue(stringPostRequest);
    }
}
