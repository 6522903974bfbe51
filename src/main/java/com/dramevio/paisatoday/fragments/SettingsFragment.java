/*
 * Shows one switch tied to the IS_NOTIFICATION_ON preference. It starts from the stored value, and
 * each toggle is written straight back, with no separate save step.
 */
package com.dramevio.paisatoday.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.storage.PreferenceHandler;

public class SettingsFragment extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        Switch sw = (Switch) rootView.findViewById(R.id.sw_notification);

        TextView tvStatus = (TextView) rootView.findViewById(R.id.tv_status);

        GATracker.sendScreen("Settings");

        boolean isOn = PreferenceHandler.getInstance(getActivity()).getBoolean(PreferenceHandler.IS_NOTIFICATION_ON);

        // The switch is set before the listener is attached, so restoring the stored value does
        // not trigger a write.
        sw.setChecked(isOn);

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is written at once, so leaving the screen needs no extra save.
                PreferenceHandler.getInstance(getActivity()).putBoolean(PreferenceHandler.IS_NOTIFICATION_ON, isChecked);
            }
        });

        return rootView;
    }

}
