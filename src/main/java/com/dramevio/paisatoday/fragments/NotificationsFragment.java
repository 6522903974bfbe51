/*
 * Lists every notification stored in the local database and shows a placeholder view when there
 * are none. The list is read once each time the view is created, so notifications stored while it
 * is shown appear only after the view is recreated.
 */
package com.dramevio.paisatoday.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.adapter.NotificationAdapter;
import com.dramevio.paisatoday.models.Notification;
import com.dramevio.paisatoday.storage.DatabaseHandler;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    ListView lvNotifications;

    View rootView, emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        lvNotifications = (ListView) rootView.findViewById(R.id.lv_notifications);
        emptyView = rootView.findViewById(R.id.tv_empty_view);

        ArrayList<Notification> notifications = DatabaseHandler.getInstance(getActivity()).getAllNotifications();
        NotificationAdapter adapter = new NotificationAdapter(getActivity(), notifications);
        lvNotifications.setAdapter(adapter);
        // ListView shows tv_empty_view in place of the list whenever the adapter holds zero items.
        lvNotifications.setEmptyView(emptyView);

        GATracker.sendScreen("Notification");
        return rootView;
    }
}
