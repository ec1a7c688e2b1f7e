/*
 * Binds an ArrayList of Rebate records to rows of list_item_rebate, storing a ViewHolder in each
 * row's tag so lookups run only on inflate. setContent replaces the list and notifies the list
 * view, and getCount stays zero until a list is set. getView copies country, total consumption,
 * rate, available commission, withdrawal fee and total withdrawn into six text views.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.Rebate;

import java.util.ArrayList;

public class RebateListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until setContent; getItem and getView assume it has been set.
     */
    private ArrayList<Rebate> content;

    LayoutInflater inflater;

    public RebateListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setContent(ArrayList<Rebate> content) {
        this.content = content;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content == null ? 0 : content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is returned as the id, so it does not follow a record across a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated only when no view is offered for reuse; otherwise its tag supplies
        // the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_rebate, null);
            vh = new ViewHolder();
            vh.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
            vh.tv_consumption = (TextView) convertView.findViewById(R.id.tv_consumption);
            vh.tv_ratio = (TextView) convertView.findViewById(R.id.tv_ratio);
            vh.tv_commision = (TextView) convertView.findViewById(R.id.tv_commision);
            vh.tv_counterfee = (TextView) convertView.findViewById(R.id.tv_counterfee);
            vh.tv_yitixian = (TextView) convertView.findViewById(R.id.tv_yitixian);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Rebate rebate = content.get(position);
        vh.iv_name.setText(rebate.getCountry());
        vh.tv_consumption.setText(rebate.getTotalConsumption());
        // Concatenating the rate with a string yields a String whatever getRate returns, so the
        // CharSequence overload of setText is used.
        vh.tv_ratio.setText(rebate.getRate()+"");
        vh.tv_commision.setText(rebate.getAvailableCommission());
        vh.tv_counterfee.setText(rebate.getWithdrawFee());
        vh.tv_yitixian.setText(rebate.getTotalWithdraw());
        return convertView;
    }

    private class ViewHolder {
        TextView iv_name;
        TextView tv_consumption;
        TextView tv_ratio;
        TextView tv_commision;
        TextView tv_counterfee;
        TextView tv_yitixian;
    }
}
