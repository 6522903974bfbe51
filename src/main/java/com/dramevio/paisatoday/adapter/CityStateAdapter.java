package com.dramevio.paisatoday.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Names of states or cities for a spinner.
 */
public class CityStateAdapter extends ArrayAdapter<String> {

    public CityStateAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
