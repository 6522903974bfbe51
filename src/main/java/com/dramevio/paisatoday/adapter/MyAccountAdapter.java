/*
 * Shows the user's campaigns as rows with only a title and icon, and on tap loads the campaign's
 * full App from the server and opens the detail screen. Binding uses a Holder cached in each row's
 * tag. The tap path posts the stored user id and access token with the campaign id and hands the
 * parsed App to AppDetailActivity.
 */
package com.dramevio.paisatoday.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.dramevio.paisatoday.AppDetailActivity;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.models.AppCash;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.network.URLS;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyAccountAdapter extends BaseAdapter {
    Context mContext;
    
    ArrayList<AppCash> appCashArrayList;
    LayoutInflater mLayoutInflater;

    public MyAccountAdapter(Context context, ArrayList<AppCash> list) {
        mContext = context;
        appCashArrayList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return appCashArrayList.size();
    }

    @Override
    public AppCash getItem(int position) {
        return appCashArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.row_my_account,parent,false);
            holder = new Holder();

            holder.tvTitle = (TextView)view.findViewById(R.id.tv_app_name);
            holder.icIcon = (ImageView)view.findViewById(R.id.iv_app_icon);
            view.setTag(holder);
        } else {
            holder = (Holder)view.getTag();
        }
        // Title and icon are reset on each bind, because the row may be recycled from another
        // position.
        final AppCash cash = getItem(position);
        holder.tvTitle.setText(cash.title);
        Picasso.with(mContext).load(Uri.parse(cash.icon)).into(holder.icIcon);

        // A new listener on each bind ties the tap to this row's campaign_id, not the one the
        // recycled row had before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppDetail(cash.campaign_id);
            }
        });
        return view;
    }

    /**
     * Puts up a progress dialog, then sends a POST with user_id, token and campaign_id; the dialog
     * closes in either callback.
     */
    private void showAppDetail(int campaign_id) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // The user id and token are read from PreferenceHandler on each tap, so the values stored
        // at that moment are sent.
        PostRequest postRequest = new PostRequest(mContext, URLS.CAMPAIGN_URL);
        postRequest.addRequestParameter("user_id", PreferenceHandler.getInstance(mContext).getString(PreferenceHandler.PAYTM_USER_ID));
        postRequest.addRequestParameter("token", PreferenceHandler.getInstance(mContext).getString(PreferenceHandler.ACCESS_TOKEN));
        postRequest.addRequestParameter("campaign_id",String.valueOf(campaign_id));
        postRequest.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // When isSuccess is set, Gson reads the response's "campaign" field as JSON into
                // an App, which goes to the detail screen as the "app" extra; otherwise the tap
                // ends with the dialog closed and no change of screen.
                if (response.isSuccess) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<App>(){}.getType();
                    App app = gson.fromJson(response.getString("campaign"), type);

                    Intent intent = new Intent(mContext, AppDetailActivity.class);
                    intent.putExtra("app",app);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void error() {
                // An error only closes the dialog; no retry or message follows.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        postRequest.request();
    }

    static class Holder {
        TextView tvTitle;
        ImageView icIcon;
    }
}
