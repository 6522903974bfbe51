/*
 * Inflates the static policy layout and holds no logic; the view is returned unattached so the
 * fragment manager can place it in the container.
 */
package com.dramevio.paisatoday.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramevio.paisatoday.R;

/**
 * Shows the terms and conditions.
 */
public class PolicyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }
}
