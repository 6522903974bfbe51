/*
 * Lists campaigns the user has earned cash from, with title, amount, icon and install date in each
 * row. Tapping a row fetches that campaign's full record from the server by campaign id and, on
 * success, opens the detail screen with it. Rows use a Holder cached in the view tag. The request
 * carries the stored user id and access token.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CashEarnedAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    /**
     * The list is held by reference, so changes the caller makes to it show once the list redraws.
     */
    ArrayList<AppCash> appCashArrayList;

    public CashEarnedAdapter(Context context, ArrayList<AppCash> arrayList) {
        mContext = context;
        appCashArrayList = arrayList;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.row_cash_earned, parent, false);
            holder = new Holder();
            holder.tvAmount = (TextView) view.findViewById(R.id.tv_earned);
            holder.tvTitle = (TextView)view.findViewById(R.id.tv_app_name);
            holder.tvInstalledOn = (TextView)view.findViewById(R.id.tv_installed_on);
            holder.icIcon = (ImageView)view.findViewById(R.id.iv_app_icon);

            view.setTag(holder);
        } else {
            holder = (Holder)view.getTag();
        }

        final AppCash cash = getItem(position);
        holder.tvTitle.setText(cash.title);
        holder.tvAmount.setText("Rs "+ String.valueOf(cash.amount));
        Picasso.with(mContext).load(Uri.parse(cash.icon)).into(holder.icIcon);

        // installed_on is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy
        // after "Installed on", so the time of day is dropped.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = parseFormat.parse(cash.installed_on);
            holder.tvInstalledOn.setText("Installed on " + displayFormat.format(date));
            System.out.println(date);
        } catch (Exception e){
            // If parsing fails, null included, the raw installed_on text is shown without the
            // prefix.
            holder.tvInstalledOn.setText(cash.installed_on);
            e.printStackTrace();
        }
        // Only campaign_id is captured here; the App for the detail screen comes from the server
        // response.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppDetail(cash.campaign_id);
            }
        });
        return view;
    }

    /**
     * Shows a progress dialog, posts user_id, token and campaign_id to the campaign endpoint, and
     * leaves the rest to the response listener, which is set before request() is called.
     */
    private void showAppDetail(int campaign_id) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        PostRequest postRequest = new PostRequest(mContext, URLS.CAMPAIGN_URL);
        postRequest.addRequestParameter("user_id", PreferenceHandler.getInstance(mContext).getString(PreferenceHandler.PAYTM_USER_ID));
        postRequest.addRequestParameter("token",PreferenceHandler.getInstance(mContext).getString(PreferenceHandler.ACCESS_TOKEN));
        postRequest.addRequestParameter("campaign_id",String.valueOf(campaign_id));
        postRequest.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                // The dialog is closed before the result is checked, so it also closes when
                // isSuccess is false.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccess) {
                    Gson gson = new Gson();
                    // The response's "campaign" string is parsed as JSON by Gson into a single App
                    // through a TypeToken.
                    Type type = new TypeToken<App>(){}.getType();
                    App app = gson.fromJson(response.getString("campaign"),type);

                    // The activity is started from the adapter's Context; when isSuccess is false,
                    // nothing opens and no message is shown.
                    Intent intent = new Intent(mContext, AppDetailActivity.class);
                    intent.putExtra("app",app);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void error() {
                // On error, only the dialog is closed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        postRequest.request();
    }

    static class Holder {
        /*
        amount,installed_on,title,icon
         */
        TextView tvAmount,tvInstalledOn,tvTitle;
        ImageView icIcon;
    }
}
