/*
 * Fetches campaigns from the server each time the view is created and shows them in a list through
 * AppsAdapter. The fragment is its own IResponse, so success and error receive the answer.
 * ButterKnife binds the views in onCreateView and unbinds them in onDestroyView, which nulls
 * progressBar. Both callbacks test progressBar to drop answers that arrive after the view is gone.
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

public class RecommendedFragment extends Fragment implements IResponse {

    @Bind(R.id.lv_apps)
    ListView lvApps;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    /**
     * Starts empty, and no adapter is set on the list until a successful answer replaces it with
     * the parsed campaigns.
     */
    ArrayList<App> appList = new ArrayList<>();

    AppsAdapter appsAdapter;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_apps, container, false);

        ButterKnife.bind(this, rootView);

        GATracker.sendScreen("Recommended");

        loadCampaigns();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls lvApps and progressBar, which makes later callbacks return early.
        ButterKnife.unbind(this);
    }

    /**
     * The user id is added only when the stored login flag is set, so a logged-out user's request
     * carries no parameters.
     */
    private void loadCampaigns() {

        progressBar.setVisibility(View.VISIBLE);

        PostRequest postRequest = new PostRequest(getActivity(), "https://backend.example/app/getSurveys.php");

        if (PreferenceHandler.getInstance(getActivity()).getBoolean(PreferenceHandler.IS_LOGGED_IN)) {
            postRequest.addRequestParameter("user_id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        }

        postRequest.setResponseListener(this);
        postRequest.request();
    }

    @Override
    public void success(ApiResponse response) {

        // progressBar is null once the view has been unbound, and the answer is then dropped.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        if (response.isSuccess) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<App>>() {
            }.getType();

            // "campaigns" is read as a JSON string, and Gson maps each element to an App.
            appList = gson.fromJson(response.getString("campaigns"),
                    listType);

            appsAdapter = new AppsAdapter(getActivity(), appList);
            lvApps.setAdapter(appsAdapter);
        } else {
            // A refused answer hides the progress bar, like a successful one, but leaves any
            // earlier list on screen.
            Dialogs.showErrorDialog(getActivity(), "Error", "An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.");
        }
    }

    /**
     * A failed request shows the same message as a response whose isSuccess is false, unless the
     * view has been unbound.
     */
    @Override
    public void error() {
        if (progressBar == null) {
            return;
        }
        Dialogs.showErrorDialog(getActivity(), "Error", "An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.");
    }
}
