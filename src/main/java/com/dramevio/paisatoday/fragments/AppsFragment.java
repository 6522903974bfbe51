/*
 * Shows a list of campaigns fetched from the server. onCreateView inflates the layout, binds the
 * views through ButterKnife, logs the screen and starts the request, with the fragment itself as
 * the response listener. onDestroyView unbinds, which sets the bound views back to null. Both
 * callbacks test progressBar for that before touching any view.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.Dialogs;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.adapter.AppsAdapter;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppsFragment extends Fragment implements IResponse {

    View rootView;

    @Bind(R.id.lv_apps)
    ListView lvApps;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    AppsAdapter appsAdapter;

    /**
     * Replaced wholesale by each successful response, and the adapter is rebuilt around the new
     * list rather than updated.
     */
    ArrayList<App> appList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apps, container, false);

        // Must run before loadCampaigns, which touches progressBar straight away.
        ButterKnife.bind(this, rootView);

        GATracker.sendScreen("Apps");
        loadCampaigns();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private void loadCampaigns() {
        progressBar.setVisibility(View.VISIBLE);

        PostRequest postRequest = new PostRequest(getActivity(),
                "https://service.example/api/getCampaigns.php");

        // Only a logged-in user's stored id is sent. Otherwise the request goes out with no
        // parameters added here.
        if(PreferenceHandler.getInstance(getActivity()).getBoolean(PreferenceHandler.IS_LOGGED_IN)) {
            postRequest.addRequestParameter("user_id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        }

        postRequest.setResponseListener(this);
        postRequest.request();
    }

    @Override
    public void success(ApiResponse response) {

        // progressBar is null after onDestroyView, and a response can arrive after that.
        // Nothing is left to fill then, so the answer is dropped.
        if(null == progressBar) return;
        progressBar.setVisibility(View.GONE);

        if(response.isSuccess) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<App>>(){}.getType();
            // "campaigns" is read as a JSON string and parsed into App objects, with the TypeToken
            // keeping the element type for Gson.
            appList = gson.fromJson(response.getString("campaigns"), type);
            appsAdapter = new AppsAdapter(getActivity(), appList);
            lvApps.setAdapter(appsAdapter);
        } else {
            // A refused answer shows the error dialog and leaves the list as it was.
            Dialogs.showErrorDialog(getActivity(), "Error",
                    "An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.");
        }
    }

    @Override
    public void error() {
        // A failure that arrives after onDestroyView is dropped the same way.
        if(null == progressBar) return;
        // A transport failure shows the same dialog text as a refused answer.
        Dialogs.showErrorDialog(getActivity(), "Error",
                "An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.");
    }
}
