/*
 * Binds Complaints records to list_item_complaints rows showing subject, handling result, body,
 * finish time and submission time. Recycled rows take their ViewHolder back from the view tag, and
 * setContent replaces the list and refreshes the view.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.Complaints;

import java.util.List;

public class ComplanintsListAdapter extends BaseAdapter{
	private Context mContext;
	private List<Complaints> content;
	LayoutInflater inflater;
	
	private class ViewHolder{
		private TextView  iv_name,tv_Results,tv_desc,tv_finishTime,tv_addTime;
	}
	
	public ComplanintsListAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the caller's list directly, and a null list shows no rows.
	 */
	public void setContent( List<Complaints> content){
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
		// A new row gets its views looked up once and cached in the tag, and a recycled row skips
		// the lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_complaints, null);
			vh = new ViewHolder();
			
			vh.iv_name = (TextView)convertView.findViewById(R.id.iv_name);
			vh.tv_Results = (TextView)convertView.findViewById(R.id.tv_Results);
			vh.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			vh.tv_finishTime = (TextView)convertView.findViewById(R.id.tv_finishTime);
			vh.tv_addTime=(TextView)convertView.findViewById(R.id.tv_addTime);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Complaints mComplaints = content.get(position);
		
		vh.iv_name.setText(mComplaints.getSubject());
		// TextUtils.isEmpty covers both null and "", so a complaint with no result yet shows "未处理"
		// (unprocessed) instead of a blank.
		vh.tv_Results.setText(TextUtils.isEmpty(mComplaints.getResults())?"未处理":mComplaints.getResults());
		vh.tv_desc.setText(mComplaints.getBody());
		vh.tv_finishTime.setText(mComplaints.getFinishTime());
		vh.tv_addTime.setText(mComplaints.getAddTime());
		

		return convertView;
	}

}
