/*
 * Shows withdrawal records in the same list_item_agentuser layout used for agent users. It
 * rewrites the title labels for withdrawal fields and hides both action buttons. Rows are recycled
 * through a ViewHolder kept in the view tag, and setContent swaps in a new list and refreshes the
 * view.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.AgentWithdraws;

import java.util.ArrayList;

public class AgentWithdrawsListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AgentWithdraws> content;
	LayoutInflater inflater;

	private class ViewHolder {
		private TextView iv_name, iv_btn1, iv_btn2;
		private TextView tv_1, tv_2, tv_3, tv_4;
		private TextView tv_title1, tv_title2, tv_title3, tv_title4;
	}

	public AgentWithdrawsListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setContent(ArrayList<AgentWithdraws> content) {
		this.content = content;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero rows until setContent supplies a non-null list.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			// Shares the agent-user row layout, so the title views are looked up as well and their
			// labels are replaced below.
			convertView = inflater.inflate(R.layout.list_item_agentuser, null);
			vh = new ViewHolder();
			vh.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			vh.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			vh.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			vh.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
			vh.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);

			vh.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			vh.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			vh.tv_title3 = (TextView) convertView.findViewById(R.id.tv_title3);
			vh.tv_title4 = (TextView) convertView.findViewById(R.id.tv_title4);

			vh.iv_btn1 = (TextView) convertView.findViewById(R.id.iv_btn1);
			vh.iv_btn2 = (TextView) convertView.findViewById(R.id.iv_btn2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final AgentWithdraws agentWithdraws = content.get(position);
		// Logs the order number on every bind, so scrolling writes one debug line per row shown.
		Log.d("WithdrawsList", "CaseNumber = "+ agentWithdraws.getCaseNumber());
		
		// Uses the name field for the order number, for example "订单编号: " followed by the case
		// number.
		vh.iv_name.setText("订单编号: " + agentWithdraws.getCaseNumber());
		
		vh.tv_title1.setText("提现用户:");
		vh.tv_1.setText(agentWithdraws.getWithdrawUser());
		
		vh.tv_title2.setText("提现金额:");
		// String concatenation turns the amount into text with a currency suffix, for example
		// 50.00 becomes "50.00RMB".
		vh.tv_2.setText(agentWithdraws.getAmount()+"RMB");
		
		vh.tv_title3.setText("提现状态:");
		vh.tv_3.setText(agentWithdraws.getStatus());
		
		vh.tv_title4.setText("提现时间:");
		vh.tv_4.setText(agentWithdraws.getAddTime());
		
		// These rows carry no actions, so both buttons are hidden on every bind.
		vh.iv_btn1.setVisibility(View.GONE);
		vh.iv_btn2.setVisibility(View.GONE);
		
		return convertView;
	}

}
