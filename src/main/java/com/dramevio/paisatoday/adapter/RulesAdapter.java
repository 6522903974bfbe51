/*
 * Shows a campaign's rules as a vertical step list, one row per AppRule, each with a title, a
 * status line, a reward circle and connector lines above and below. A separate map from rule type
 * to status, set through setRuleStatus, decides whether a row reads Pending or Completed. A rule
 * whose type has no entry shows text describing what to do instead.
 */
package com.dramevio.paisatoday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.models.AppRule;
import com.dramevio.paisatoday.models.Rules;

import java.util.ArrayList;
import java.util.HashMap;

public class RulesAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<AppRule> appRules;

    LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so every row shows its task text until statuses are set; the keys are rule
     * types, not positions.
     */
    HashMap<Integer,Integer> ruleStatusList = new HashMap<>();

    public RulesAdapter(Context context, ArrayList<AppRule> rules) {
        mContext = context;
        appRules = rules;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the map by reference; getView is the only place it is read, so visible rows change
     * only after the list redraws.
     */
    public void setRuleStatus(HashMap<Integer,Integer> ruleStatusList) {
        this.ruleStatusList = ruleStatusList;
    }

    @Override
    public int getCount() {
        return appRules.size();
    }

    @Override
    public AppRule getItem(int position) {
        return appRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return appRules.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.row_rules,parent,false);
        }

        TextView tvRuleTitle = (TextView) view.findViewById(R.id.tv_rule_title);
        TextView tvRuleStatus = (TextView) view.findViewById(R.id.tv_rule_status);
        View vTop = view.findViewById(R.id.v_top);
        View vBottom = view.findViewById(R.id.v_bottom);
        TextView tvCash = (TextView) view.findViewById(R.id.tv_cash);

        AppRule rule = getItem(position);
        String ruleStatus = "";
        // The hollow circle is set first so a recycled row that was Completed does not keep the
        // filled one.
        tvCash.setBackground(mContext.getDrawable(R.drawable.circle_back));
        if (ruleStatusList.containsKey(rule.type)) {
            int value = ruleStatusList.get(rule.type);
            // A stored 0 means Pending; any other value, such as 1, means Completed and fills the
            // circle.
            if (value == 0){
                ruleStatus = "Pending";
            } else {
                ruleStatus = "Completed";
                tvCash.setBackground(mContext.getDrawable(R.drawable.circle_back_filled));

            }
        } else {
            // Types 0, 1 and 3 put rule.value into the text, so type 3 with value 50 reads "Use 50
            // MB of data"; a type that matches no branch leaves the status empty.
            if (rule.type == 0){
                ruleStatus = "Keep the app for "+rule.value+" days";
            } else if (rule.type == 1){
                ruleStatus = "Open the app after "+rule.value+" days";
            }else if (rule.type == 2){
                ruleStatus = "Register in the app" ;
            }
            else if (rule.type == 3){
                ruleStatus = "Use "+rule.value+" MB of data";
            }
            else if (rule.type == Rules.INSTALL_AND_TRY_THE_APP){
                ruleStatus = "Install and try the app";
            }
            else if (rule.type == 5){
                ruleStatus = "Open the app";
            }
        }

        tvRuleTitle.setText(rule.title);
        tvRuleStatus.setText(ruleStatus);
        tvCash.setText("₹ " + rule.amount);

        // Recycled rows may carry hidden connectors from another position
        if (position == 0){
            // A single rule takes this branch and hides both connectors; with two rules, the
            // second takes the last-row branch.
            vTop.setVisibility(View.GONE);
            vBottom.setVisibility(appRules.size() > 1 ? View.VISIBLE : View.GONE);
        } else if (position == appRules.size() - 1){
            vTop.setVisibility(View.VISIBLE);
            vBottom.setVisibility(View.GONE);
        } else {
            vTop.setVisibility(View.VISIBLE);
            vBottom.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
