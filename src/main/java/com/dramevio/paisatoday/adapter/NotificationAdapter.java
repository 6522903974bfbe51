/*
 * A ListView adapter over a list of Notification models. Each new row is inflated once and its
 * three TextViews are cached in a Holder set as the view's tag, so recycled rows skip findViewById
 * and only have their text refilled.
 */
package com.dramevio.paisatoday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.models.Notification;

import java.util.ArrayList;

/**
 * Rows for saved notifications: the title, the message and when it arrived.
 */
public class NotificationAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    ArrayList<Notification> notifications;

    public NotificationAdapter(Context context, ArrayList<Notification> list) {
        mContext = context;
        // The caller's list is kept, not copied, so changes to it show once the list view is told
        // the data changed.
        notifications = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id shifts when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        if (view == null) {
            // attachToRoot is false because the ListView adds the row itself.
            view = mLayoutInflater.inflate(R.layout.row_notification, parent, false);
            holder = new Holder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_description);
            holder.tvDateTime = (TextView) view.findViewById(R.id.tv_installed_on);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Notification notification = getItem(position);
        holder.tvTitle.setText(notification.title);
        holder.tvMessage.setText(notification.description);
        // The time, formatted by the model with the context, goes into the view with id
        // tv_installed_on.
        holder.tvDateTime.setText(notification.getFormattedDateTime(mContext));
        return view;
    }

    static class Holder {
        TextView tvTitle, tvMessage, tvDateTime;
    }
}
