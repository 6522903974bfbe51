// Stand-in for the attribution SDK of the same name, which no registry here serves: it logs the
// user id it is given and sends nothing.
package com.appsflyer;

import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        Log.i("AppsFlyerLib", "customer user id: " + id);
    }
}
