/*
 * Collects a name, an operator, a state and a city in a titleless dialog and hands them to an
 * ISubmit listener. The constructor wires the views and listeners, then fetches the state list,
 * and each state pick fetches that state's cities. selectedState and selectedCity are shared by
 * the spinner listeners, the two network callbacks and the Done check. The loaders also use them
 * to restore an earlier pick in a freshly loaded list. Done validates, dismisses and only then
 * calls the listener.
 */
package com.dramevio.paisatoday.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.PackageUtils;
import com.dramevio.paisatoday.adapter.CityStateAdapter;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.network.PostRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class UserInfoDialog extends Dialog {

    ProgressBar progressBar;

    AutoCompleteTextView acOperator;

    Button btnDone;

    Spinner etCity, etState;

    EditText etName;

    /**
     * An empty string means no pick yet, and Done will not close while either is empty.
     */
    String selectedState = "", selectedCity = "";

    /**
     * Read only when Done is clicked, so it may be set any time after construction; when null,
     * Done just dismisses.
     */
    private ISubmit submitListener;

    public UserInfoDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_info);

        // Back press and outside touches cannot close the dialog, so Done is the only way out
        // until a list fails to load.
        setCancelable(false);

        etName = (EditText) findViewById(R.id.et_name);

        etCity = (Spinner) findViewById(R.id.et_city);

        etState = (Spinner) findViewById(R.id.et_state);

        acOperator = (AutoCompleteTextView) findViewById(R.id.ac_operator);

        btnDone = (Button) findViewById(R.id.btn_done);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Suggestions come from a string-array resource, while the prefilled text comes from
        // PackageUtils and can be edited or replaced.
        String[] operatorArray = context.getResources().getStringArray(R.array.operators_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                operatorArray);

        acOperator.setAdapter(adapter);

        acOperator.setText(PackageUtils.getOperator(context));

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run operator, then city, then state, stopping at the first failure. The
                // name is not checked, so an empty name reaches onDone as "".
                if(acOperator.getText().toString().length() == 0) {
                    acOperator.setError("Required");
                    return;
                }

                if(selectedCity.length() == 0) {
                    Toast.makeText(getContext(), "Please select city", Toast.LENGTH_LONG).show();
                    return;
                }

                if(selectedState.length() == 0){
                    Toast.makeText(getContext(), "Please select state", Toast.LENGTH_LONG).show();
                    return;
                }

                // The dialog is dismissed before the listener runs. An exception from onDone,
                // including the JSONException that ISubmit declares, is only printed, and the
                // dialog does not come back.
                dismiss();

                if(null != submitListener) {

                    try {

                        submitListener.onDone(etName.getText().toString(), acOperator.getText().toString(), selectedCity, selectedState);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Each state pick reloads the city list for that state. A new state clears selectedCity
        // until the city spinner reports a pick from the new list.
        etState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String state = parent.getItemAtPosition(position).toString();
                // A spinner also reports its initial selection after a new adapter is set, so
                // loading the states picks the first one and fetches its cities without a tap.
                // Picking the same state again keeps selectedCity and fetches its list again.
                if(!state.equals(selectedState)) {
                    selectedCity = "";
                }
                selectedState = state;
                loadCities(selectedState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city spinner also reports its initial selection after each new city adapter,
                // so a loaded list fills this without a tap as well.
                selectedCity = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Called last so that both selection listeners are in place before the state adapter
        // arrives.
        loadStates();
    }

    /**
     * On error the progress bar is hidden and the dialog may be cancelled, as nothing can be
     * picked.
     */
    private void loadStates() {
        progressBar.setVisibility(View.VISIBLE);
        PostRequest request = new PostRequest(getActivity(),
                "https://service.example/api/getStates.php");
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                // A refused answer holds no list, so it is handled as a failure.
                if(!response.isSuccess) {
                    error();
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                // Gson reads the "states" array, handed over as JSON text, into a list. The
                // TypeToken keeps the String element type that a plain class literal would lose.
                ArrayList<String> states = gson.fromJson(response.getArrayAsString("states"), type);
                CityStateAdapter stringArrayAdapter = new CityStateAdapter(getActivity(),
                                android.R.layout.simple_spinner_item, states);
                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                etState.setAdapter(stringArrayAdapter);

                // loadStates runs once, from the constructor, while selectedState is still "".
                // indexOf finds nothing unless the list holds an empty entry, so the spinner keeps
                // its first item.
                int statePos = states.indexOf(selectedState);

                if(statePos > -1) {
                    etState.setSelection(statePos);
                }
            }

            @Override
            public void error() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Could not load states", Toast.LENGTH_LONG).show();
                // Once a list fails, back press and outside touches can close the dialog without
                // Done, and the listener is not called then.
                setCancelable(true);
            }
        });
        request.request();
    }

    /**
     * Each call sends its own request and captures state, so several can be in flight when states
     * are switched quickly. state is what the arriving answer is compared with.
     */
    private void loadCities(String state) {
        progressBar.setVisibility(View.VISIBLE);
        PostRequest request = new PostRequest(getActivity(),
                "https://service.example/api/getCities.php");
        request.addRequestParameter("state", state);
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                // The cities of a state picked before the current one are dropped.
                if(!state.equals(selectedState)) {
                    return;
                }
                if(!response.isSuccess) {
                    error();
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                ArrayList<String> cities = gson.fromJson(response.getArrayAsString("cities"), type);
                CityStateAdapter stringArrayAdapter = new CityStateAdapter(getActivity(),
                        android.R.layout.simple_spinner_item, cities);
                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                etCity.setAdapter(stringArrayAdapter);

                // selectedCity was cleared if the state changed, so a match happens only when the
                // same state's cities load again and still contain the old city. For example, "B"
                // at index 4 is selected again.
                int cityPos = cities.indexOf(selectedCity);

                if(cityPos > -1) {
                    etCity.setSelection(cityPos);
                }
            }

            @Override
            public void error() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Could not load cities", Toast.LENGTH_LONG).show();
                // A failure here also makes the dialog cancellable and leaves the city spinner
                // with whatever adapter it had before.
                setCancelable(true);
            }
        });
        request.request();
    }

    public void setSubmitListener(ISubmit submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Returns the dialog's own context, which the requests and adapters receive.
     */
    public Context getActivity() {
        return getContext();
    }

    /**
     * onDone gets the texts and picks in the order name, operator, city, state.
     */
    public interface ISubmit {
        void onDone(String name, String operator, String city, String state) throws JSONException;
    }
}
