/*
 * Binds a list of AgentUser records to rows of list_item_agentuser, reusing recycled rows through
 * a ViewHolder kept in each row's tag. Each row shows name, status, phone, type and registration
 * time. The first button opens AgentUserSettingActivity. A second button appears only for agents
 * and opens DownCodeActivity. Both screens receive the row's AgentUser as the "agentUser" extra
 * and are started for a result through the hosting AgentUserActivity.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.activity.AgentUserActivity;
import com.fenbera.activity.AgentUserSettingActivity;
import com.fenbera.activity.DownCodeActivity;
import com.fenbera.bean.AgentUser;

import java.util.ArrayList;

public class AgentUserListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AgentUser> content;
	LayoutInflater inflater;

	private class ViewHolder {
		private TextView iv_name, iv_btn1, iv_btn2;
		private TextView tv_1, tv_2, tv_3, tv_4;
	}

	public AgentUserListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it only show after
	 * another notifyDataSetChanged call.
	 */
	public void setContent(ArrayList<AgentUser> content) {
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
		// Valid only for positions below getCount; with no content set this throws.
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
			convertView = inflater.inflate(R.layout.list_item_agentuser, null);
			vh = new ViewHolder();
			vh.iv_name = (TextView) convertView.findViewById(R.id.iv_name);
			vh.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			vh.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			vh.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
			vh.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
			vh.iv_btn1 = (TextView) convertView.findViewById(R.id.iv_btn1);
			vh.iv_btn2 = (TextView) convertView.findViewById(R.id.iv_btn2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final AgentUser agentUser = content.get(position);
		vh.iv_name.setText(agentUser.getUserName());
		vh.tv_1.setText(agentUser.getStatus());
		vh.tv_2.setText(agentUser.getUserPhone());
		vh.tv_3.setText(agentUser.getUserType());
		vh.tv_4.setText(agentUser.getUserRegTime());

		// Both branches set the text because a recycled row still carries the label of its
		// previous item. Approved ("通过") users get a settings label and all others get a review
		// label.
		if ("通过".equals(agentUser.getStatus())) {
			vh.iv_btn1.setText("设 置");
		} else {
			vh.iv_btn1.setText("审 核");
		}
		// Visibility is set in both branches for the same reason: a row reused from an agent would
		// otherwise keep its visible button.
		if ("代理".equals(agentUser.getUserType())) {
			vh.iv_btn2.setText("下拨激活码");
			vh.iv_btn2.setVisibility(View.VISIBLE);
		} else {
			vh.iv_btn2.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind so the captured agentUser always matches the row
		// now shown.
		vh.iv_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The context must be an AgentUserActivity or the cast throws. Both buttons use
				// request code 10234, so the activity sees the same code from either screen.
				Intent intent = new Intent(mContext, AgentUserSettingActivity.class);
				intent.putExtra("agentUser", agentUser);
				((AgentUserActivity) mContext).startActivityForResult(intent, 10234);
			}
		});
		vh.iv_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, DownCodeActivity.class);
				intent.putExtra("agentUser", agentUser);
				((AgentUserActivity) mContext).startActivityForResult(intent, 10234);
			}
		});
		return convertView;
	}

}
