/*
 * Binds an ArrayList of Rebate2 records to rows of list_item_rebate2, with a ViewHolder kept in
 * each row's tag so view lookups happen only when a row is inflated. setContent replaces the list
 * and triggers a redraw, and getCount is zero while no list is set. Each row shows the case
 * number, times, bank, amount, card owner, card number and status, hiding the finish-time line
 * when it is empty and tinting the status by its text.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.Rebate2;

import java.util.ArrayList;

public class Rebate2ListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until setContent; only getCount guards against that.
     */
    private ArrayList<Rebate2> content;

    LayoutInflater inflater;

    public Rebate2ListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setContent(ArrayList<Rebate2> content) {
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
        // Position doubles as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only new rows are inflated and searched; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_rebate2, null);
            vh = new ViewHolder();
            vh.iv_casenumber = (TextView) convertView.findViewById(R.id.iv_casenumber);
            vh.iv_finishtime = (TextView) convertView.findViewById(R.id.iv_finishtime);
            vh.iv_addTime = (TextView) convertView.findViewById(R.id.iv_addTime);
            vh.tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
            vh.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            vh.tv_cardowner = (TextView) convertView.findViewById(R.id.tv_cardowner);
            vh.tv_cardnumber = (TextView) convertView.findViewById(R.id.tv_cardnumber);
            vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Rebate2 rebate2 = content.get(position);
        vh.iv_casenumber.setText("订单号：" + rebate2.getCaseNumber());
        // TextUtils.isEmpty is true for both null and an empty string, and visibility is set in
        // both branches so a recycled row does not keep the previous record's state.
        if(TextUtils.isEmpty(rebate2.getFinishTime())) {
            vh.iv_finishtime.setVisibility(View.GONE);
        } else {
            vh.iv_finishtime.setVisibility(View.VISIBLE);
            vh.iv_finishtime.setText("审核时间:"+rebate2.getFinishTime());
        }
        vh.iv_addTime.setText("结账时间:" + rebate2.getAddTime());
        vh.tv_bank.setText(rebate2.getBank());
        vh.tv_amount.setText(rebate2.getAmount());
        vh.tv_cardowner.setText(rebate2.getCardOwner());
        vh.tv_cardnumber.setText(rebate2.getCardNumber());
        vh.tv_status.setText(rebate2.getStatus());
        // Only an exact match of "已处理" gets the theme colour; any other value, null included, gets
        // #333333, set every time to override a recycled row's colour.
        if("已处理".equals(rebate2.getStatus())) {
            vh.tv_status.setTextColor(mContext.getResources().getColor(R.color.app_theme_text));
        } else {
            vh.tv_status.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView iv_casenumber;
        TextView iv_finishtime;
        TextView iv_addTime;
        TextView tv_bank;
        TextView tv_amount;
        TextView tv_cardowner;
        TextView tv_cardnumber;
        TextView tv_status;
    }
}
