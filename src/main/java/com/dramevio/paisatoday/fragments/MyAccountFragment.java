/*
 * Lists the user's apps using the same request as the cash-earned screen: the same address, with
 * the stored user id and access token. It renders them through MyAccountAdapter and computes no
 * total. onCreateView finds the views, logs the screen and starts the load.
 */
package com.dramevio.paisatoday.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.adapter.MyAccountAdapter;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.AppCash;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyAccountFragment extends Fragment {

    View rootView;

    ProgressBar progressBar;

    ListView lvApps;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_account, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        lvApps = (ListView) rootView.findViewById(R.id.lv_apps);

        GATracker.sendScreen("My Account");
        loadMyApps();
        return rootView;
    }

    /**
     * Each call sends a fresh request and, on success, replaces the list's adapter instead of
     * adding to it.
     */
    void loadMyApps() {
        progressBar.setVisibility(View.VISIBLE);
        PostRequest request = new PostRequest(getActivity(),
                "https://service.example/api/cashEarned.php");
        // The id and token are read from PreferenceHandler at the moment of the call.
        request.addRequestParameter("user_id",
                PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token",
                PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.ACCESS_TOKEN));
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                // Hidden before the isSuccess check, so a refused answer leaves the list as it
                // was.
                progressBar.setVisibility(View.GONE);

                if(response.isSuccess) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<AppCash>>(){}.getType();
                    // The "apps" JSON text is parsed into AppCash objects, the same model that
                    // CashEarnedFragment uses.
                    ArrayList<AppCash> appList = gson.fromJson(response.getString("apps"), type);
                    MyAccountAdapter adapter = new MyAccountAdapter(getActivity(), appList);
                    lvApps.setAdapter(adapter);
                }
            }

            @Override
            public void error() {

            }
        });
        request.request();
    }
}
