/*
 * Binds a list of App offers into rows that show icon, title, description and reward amount, and
 * opens the detail screen for a tapped row. It uses the view-holder pattern: the first inflate
 * caches the child views in a Holder stored as the row's tag, and recycled rows read that Holder
 * back instead of searching the views again.
 */
package com.dramevio.paisatoday.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramevio.paisatoday.AppDetailActivity;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.models.App;

import java.util.ArrayList;

public class AppsAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    ArrayList<App> appsList;

    public AppsAdapter(Context context, ArrayList<App> apps) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        appsList = apps;
    }

    @Override
    public int getCount() {
        return appsList.size();
    }

    @Override
    public App getItem(int position) {
        return appsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return appsList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final Holder holder;
        if (view == null) {
            view  = mLayoutInflater.inflate(R.layout.row_apps,parent,false);
            holder = new Holder();

            holder.ivAppIcon = (ImageView)view.findViewById(R.id.iv_app_icon);
            holder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView)view.findViewById(R.id.tv_description);
            holder.tvCash = (TextView)view.findViewById(R.id.tv_cash);

            view.setTag(holder);
        } else {
            holder = (Holder)view.getTag();
        }
        // Every field is rewritten on each bind, because a recycled row still shows the previous
        // item.
        final App app = getItem(position);

        holder.tvCash.setText("Earn ₹ "+app.amount);
        holder.tvTitle.setText(app.title);
        holder.tvDescription.setText(app.description);
        // Picasso loads the icon from the app's icon URL into the cached ImageView without
        // blocking the bind.
        Picasso.with(mContext).load(Uri.parse(app.icon)).into(holder.ivAppIcon);

        // The listener is replaced on each bind so a recycled row opens the item it now shows; the
        // whole App goes to the detail screen as the "app" extra.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AppDetailActivity.class);
                intent.putExtra("app",app);
                mContext.startActivity(intent);
            }
        });
        // Selecting the title lets a marquee ellipsize start scrolling, if the layout sets one.
        holder.tvTitle.setSelected(true);
        return view;
    }

    static class Holder {
        ImageView ivAppIcon;
        TextView tvTitle,tvDescription,tvCash;
    }
}
