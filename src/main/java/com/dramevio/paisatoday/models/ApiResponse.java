/*
 * Wraps a JSON response string, reading its success flag and code once at construction and serving
 * string or array fields by key afterwards. Both getters return an empty string instead of
 * throwing when the field is absent or cannot be read.
 */
package com.dramevio.paisatoday.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public boolean isSuccess = false;
    public int code = 0;
    JSONObject responseObject;

    public ApiResponse(String object) {
        try {
            // If parsing fails here, responseObject stays null, isSuccess false and code 0. If
            // success parses but code is missing, isSuccess keeps its parsed value and code stays
            // 0.
            responseObject = new JSONObject(object);
            isSuccess = responseObject.getBoolean("success");
            code = responseObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        if (responseObject != null && responseObject.has(key)) {
            try {
                return responseObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public String getArrayAsString(String key) {
        if (responseObject != null && responseObject.has(key)) {
            try {
                // The array comes back re-serialized as JSON text. A key holding a non-array value
                // throws, which falls through to the empty string.
                return responseObject.getJSONArray(key).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
