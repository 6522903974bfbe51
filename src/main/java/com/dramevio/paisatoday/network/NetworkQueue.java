package com.dramevio.paisatoday.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URL;

/**
 * One Volley queue for the whole app. When the system property SERVER_PROPERTY is set (for
 * example "http://127.0.0.1:8080"), every request goes to that server in place of the scheme and
 * host its URL names, keeping the path; unset, requests go out as written.
 */
public class NetworkQueue {

    public static final String SERVER_PROPERTY = "paisatoday.server";

    private static NetworkQueue _instance = null;

    private RequestQueue mRequestQueue;

    private NetworkQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = System.getProperty(SERVER_PROPERTY);
                if (server == null) {
                    return originalUrl;
                }
                try {
                    return server + new URL(originalUrl).getFile();
                } catch (Exception e) {
                    return originalUrl;
                }
            }
        }));
    }

    public static NetworkQueue getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new NetworkQueue(ctx);
        }

        return _instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
