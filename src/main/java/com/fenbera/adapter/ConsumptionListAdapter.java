/*
 * Binds Transaction records to list_item_consumption rows that show order number, withdrawal
 * state, case user, amount, description, case time and withdrawal time. Rows are recycled through
 * a ViewHolder in the view tag. The colour of the withdrawal-state text depends on its value.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.Transaction;

import java.util.List;

public class ConsumptionListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Transaction> content;
	LayoutInflater inflater;

	private class ViewHolder {
		TextView iv_name, iv_zhuantai, tv_caseuser, tv_amount, tv_desc, tv_casetime, tv_withdrawtime;
	}

	public ConsumptionListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list directly and redraws; a null list shows no rows.
	 */
	public void setContent(List<Transaction> content) {
		this.content = content;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return content == null ? 0 : content.size();
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below getCount.
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_consumption, null);
			vh = new ViewHolder();

			vh.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			vh.iv_zhuantai = (TextView) convertView.findViewById(R.id.iv_zhuantai);
			vh.tv_caseuser = (TextView) convertView.findViewById(R.id.tv_caseuser);
			vh.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			vh.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			vh.tv_casetime = (TextView) convertView.findViewById(R.id.tv_casetime);
			vh.tv_withdrawtime = (TextView) convertView.findViewById(R.id.tv_withdrawtime);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Transaction transaction = content.get(position);
		// Prefixes the order label, for example case number 1001 shows as "订单号：1001".
		vh.iv_name.setText("订单号：" + transaction.getCaseNumber());
		vh.iv_zhuantai.setText(transaction.getIsWithdraw());
		vh.tv_caseuser.setText(transaction.getCaseUser());
		vh.tv_amount.setText(transaction.getAmount());
		vh.tv_desc.setText(transaction.getDesc());
		vh.tv_casetime.setText(transaction.getCaseTime());
		vh.tv_withdrawtime.setText(transaction.getWithdrawTime());
		// Only the exact text "已提现" (withdrawn) gets the theme colour, and any other value, null
		// included, gets dark grey. Both branches set a colour because a recycled row would
		// otherwise keep the colour of its previous item.
		if("已提现".equals(transaction.getIsWithdraw())){
			vh.iv_zhuantai.setTextColor(mContext.getResources().getColor(R.color.app_theme_text));
		}else{
			vh.iv_zhuantai.setTextColor(Color.parseColor("#333333"));
		}

		return convertView;
	}

}
