/*
 * Shows the user's profile and lets them edit the name, mobile operator, state and city. The
 * operator field is first filled from the device. loadMyProfile then fills the fields and the
 * stored state and city, and only then calls loadStates. Selecting a state, including the
 * preselection in loadStates, triggers loadCities, which fills and preselects the city spinner.
 * selectedState and selectedCity are shared by the spinner listeners, the network callbacks and
 * the Done check. One lazily created ProgressDialog is reused by the load and save requests, each
 * setting its own message.
 */
package com.dramevio.paisatoday.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.Utils.PackageUtils;
import com.dramevio.paisatoday.adapter.CityStateAdapter;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class NewMyAccountFragment extends Fragment {

    Button btnDone;
    EditText etName;
    Spinner etCity, etState;
    AutoCompleteTextView acOperator;

    /**
     * Created by whichever of loadCities, loadMyProfile or updateProfile runs first, then reused
     * with a new message on each call.
     */
    ProgressDialog progressDialog;
    View rootView;
    /**
     * An empty string means no choice, and Done refuses to save while either value is empty. Both
     * are filled from the profile and then overwritten by spinner picks.
     */
    String selectedState = "", selectedCity = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_account_new, container, false);

        etName = (EditText) rootView.findViewById(R.id.et_name);

        etCity = (Spinner) rootView.findViewById(R.id.et_city);
        etState = (Spinner) rootView.findViewById(R.id.et_state);
        acOperator = (AutoCompleteTextView) rootView.findViewById(R.id.ac_operator);

        btnDone = (Button) rootView.findViewById(R.id.btn_done);

        // The adapter only offers suggestions: the field still accepts free text, so the Done
        // check only tests that it is non-empty.
        String[] operators = getActivity().getResources().getStringArray(R.array.operators_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, operators);
        acOperator.setAdapter(adapter);

        GATracker.sendScreen("My Account");

        // This device-derived value is replaced by the profile's operator if the profile answer
        // parses as far as that key.
        acOperator.setText(PackageUtils.getOperator(getActivity()));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first failure is reported. For example, an
                // empty operator with no city shows only the field error and no toast.
                if (acOperator.getText().toString().length() == 0) {
                    acOperator.setError("Required");
                } else if (selectedCity.length() == 0) {
                    Toast.makeText(getActivity(), "Please select city", Toast.LENGTH_LONG).show();
                } else if (selectedState.length() == 0) {
                    Toast.makeText(getActivity(), "Please select state", Toast.LENGTH_LONG).show();
                } else {
                    updateProfile();
                }

            }
        });

        // Exceptions thrown while building or sending the request are printed. The screen then
        // keeps the device operator and empty state and city selections.
        try {
            loadMyProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every state selection, including the preselection done in loadStates, stores the state
        // and reloads the city list for it. A state other than the stored one clears the city
        // until the city spinner reports a pick from the new list.
        etState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String state = parent.getItemAtPosition(position).toString();
                if (!state.equals(selectedState)) {
                    selectedCity = "";
                }
                selectedState = state;
                loadCities(selectedState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Every city pick, including the setSelection preselection in loadCities, overwrites
        // selectedCity.
        etCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCity = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }


    /**
     * Posts the stored user id and token, then replaces the state spinner's adapter with the
     * returned list. Selecting the stored state fires the state listener, which is what starts
     * loadCities.
     */
    private void loadStates() {

        PostRequest request = new PostRequest(getActivity(), "https://backend.example/app/getStates.php");
        request.addRequestParameter("user_id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.ACCESS_TOKEN));

        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {

                // A refused answer holds no list, so it is handled as a failure.
                if (!response.isSuccess) {
                    error();
                    return;
                }

                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<String>>() {
                }.getType();

                // The "states" array is taken as a JSON string and parsed by Gson into plain
                // strings.
                ArrayList<String> states = gson.fromJson(response.getArrayAsString("states"), listType);

                CityStateAdapter stringArrayAdapter =
                        new CityStateAdapter(getActivity(), android.R.layout.simple_spinner_item, states);

                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                etState.setAdapter(stringArrayAdapter);

                // Preselect the state stored in the profile
                int index = states.indexOf(selectedState);
                if (index > -1) {
                    etState.setSelection(index);
                }
            }

            // A failure leaves the state spinner as it was and shows no message.
            @Override
            public void error() {

            }
        });

        request.request();
    }

    /**
     * Shows the shared dialog and posts the state to fetch its cities. The callback keeps the
     * state it was asked for and compares it with the latest selectedState.
     */
    private void loadCities(String state) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage("Loading cities...");
        progressDialog.show();

        PostRequest request = new PostRequest(getActivity(), "https://backend.example/app/getCities.php");
        request.addRequestParameter("user_id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.ACCESS_TOKEN));
        request.addRequestParameter("state", state);

        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {

                // The cities of a state picked before the current one are dropped.
                if (!state.equals(selectedState)) {
                    return;
                }
                if (!response.isSuccess) {
                    error();
                    return;
                }

                progressDialog.hide();

                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<String>>() {
                }.getType();

                ArrayList<String> cities = gson.fromJson(response.getArrayAsString("cities"), listType);

                CityStateAdapter stringArrayAdapter =
                        new CityStateAdapter(getActivity(), android.R.layout.simple_spinner_item, cities);

                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                etCity.setAdapter(stringArrayAdapter);

                // Preselect the city stored in the profile
                int index = cities.indexOf(selectedCity);
                if (index > -1) {
                    etCity.setSelection(index);
                }

            }

            @Override
            public void error() {
                progressDialog.dismiss();
            }
        });

        request.request();
    }


    /**
     * Posts the user id and token and expects a "profile" field holding a JSON object as a string.
     * On a transport failure the dialog closes, and neither loadStates nor loadCities runs.
     */
    private void loadMyProfile() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage("Loading profile...");
        progressDialog.show();

        PostRequest postRequest = new PostRequest(getActivity(), "https://backend.example/app/myProfile.php");
        postRequest.addRequestParameter("user_id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        postRequest.addRequestParameter("token", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.ACCESS_TOKEN));

        postRequest.setResponseListener(new IResponse() {

            @Override
            public void success(ApiResponse response) {
                progressDialog.dismiss();

                // getString throws on a missing key, so assignment stops there. For example, a
                // missing "state" leaves the name and city set, but the old state and the operator
                // unchanged; loadStates still runs afterwards.
                try {
                    JSONObject profile = new JSONObject(response.getString("profile"));

                    etName.setText(profile.getString("user_name"));
                    selectedCity = profile.getString("city");
                    selectedState = profile.getString("state");
                    acOperator.setText(profile.getString("operator"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // States are only ever loaded from here, so the spinners stay empty until the
                // profile request answers.
                loadStates();
            }

            @Override
            public void error() {
                progressDialog.dismiss();
            }
        });

        postRequest.request();
    }


    /**
     * Sends the form values with the stored id, token, mobile number and device details. The
     * dialog is closed on both outcomes, and no other feedback is given.
     */
    private void updateProfile() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage("Saving profile...");
        progressDialog.show();

        PostRequest postRequest = new PostRequest(getActivity(), "https://backend.example/app/registerUser.php");

        postRequest.addRequestParameter("id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.PAYTM_USER_ID));
        postRequest.addRequestParameter("token", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.ACCESS_TOKEN));
        postRequest.addRequestParameter("mobile_number", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.MOBILE_NUMBER));
        postRequest.addRequestParameter("expires", "");

        // The name is sent as typed, and may be empty, since the Done check does not test it.
        postRequest.addRequestParameter("user_name", etName.getText().toString());
        postRequest.addRequestParameter("operator", acOperator.getText().toString());
        postRequest.addRequestParameter("city", selectedCity);
        postRequest.addRequestParameter("state", selectedState);

        // Brand, model and OS come from PackageUtils, and the stored GCM id is sent as device_id.
        postRequest.addRequestParameter("brand", PackageUtils.getDeviceBrand());
        postRequest.addRequestParameter("model", PackageUtils.getDeviceModel());
        postRequest.addRequestParameter("os", PackageUtils.getDeviceOsl());
        postRequest.addRequestParameter("device_id", PreferenceHandler.getInstance(getActivity()).getString(PreferenceHandler.GCM_ID));

        postRequest.setResponseListener(new IResponse() {

            @Override
            public void success(ApiResponse response) {
                progressDialog.dismiss();
            }

            @Override
            public void error() {
                progressDialog.dismiss();
            }
        });

        postRequest.request();
    }

}
