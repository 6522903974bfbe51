/*
 * Shows how much each app has earned for the stored user, and their sum. onCreateView looks up the
 * views, logs the screen and starts one request that carries the stored user id and access token.
 * On success the list gets a CashEarnedAdapter and the total line is rewritten.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.adapter.CashEarnedAdapter;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.AppCash;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CashEarnedFragment extends Fragment {

    View rootView;

    ListView lvCash;

    ProgressBar progressBar;

    TextView tvTotalCash;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_cash_earned, container,false);

        // The views are found before loadCashData, which shows progressBar at once.
        lvCash = (ListView) rootView.findViewById(R.id.lv_cash);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        tvTotalCash = (TextView) rootView.findViewById(R.id.tv_total_cash_earned);

        GATracker.sendScreen("Cash Earned");

        loadCashData();

        return rootView;
    }

    private void loadCashData() {

        progressBar.setVisibility(View.VISIBLE);

        PostRequest request = new PostRequest(getActivity(), "https://service.example/api/cashEarned.php");
        // Both values are read from PreferenceHandler at request time, so they reflect what was
        // stored when the screen was created.
        request.addRequestParameter("user_id",
                PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token",
                PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.ACCESS_TOKEN));
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                // Hidden before the isSuccess check, so a refused answer just leaves the list and
                // total unchanged.
                progressBar.setVisibility(View.GONE);

                if(response.isSuccess) {

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<AppCash>>(){}.getType();
                    // "apps" arrives as JSON text and is parsed into AppCash objects through the
                    // TypeToken.
                    ArrayList<AppCash> appList = gson.fromJson(response.getString("apps"), type);
                    CashEarnedAdapter adapter = new CashEarnedAdapter(getActivity(), appList);
                    lvCash.setAdapter(adapter);

                    // The sum runs over the same list the adapter shows. Amounts 10, 25 and 5 give
                    // "Total Cash Earned Rs 40", and an empty list gives Rs 0.
                    int totalCash = 0;

                    for(AppCash appCash : appList) {
                        totalCash += appCash.amount;
                    }

                    tvTotalCash.setText("Total Cash Earned Rs " + totalCash);
                }
            }

            @Override
            public void error() {

            }
        });
        request.request();
    }
}
