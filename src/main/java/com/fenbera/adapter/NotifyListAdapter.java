/*
 * Binds Notify records to list_item_notify rows showing subject, publish time, body and publisher
 * name. Recycled rows are reused through a ViewHolder kept in the view tag. setContent swaps the
 * list and refreshes the view.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.Notify;

import java.util.List;

public class NotifyListAdapter extends BaseAdapter{
	private Context mContext;
	private List<Notify> content;
	LayoutInflater inflater;
	
	private class ViewHolder{
		private TextView  iv_name,iv_time,tv_content,tv_publishuser;
	}
	
	public NotifyListAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setContent( List<Notify> content){
		this.content = content;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Zero rows until setContent gives a non-null list.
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
		// Views are looked up only when a row is first inflated, and recycled rows reuse the
		// cached holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_notify, null);
			vh = new ViewHolder();
			
			vh.iv_name = (TextView)convertView.findViewById(R.id.iv_name);
			vh.iv_time = (TextView)convertView.findViewById(R.id.iv_time);
			vh.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			vh.tv_publishuser=(TextView)convertView.findViewById(R.id.tv_publishuser);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Notify mNotify = content.get(position);
		
		vh.iv_name.setText(mNotify.getSubject());
		vh.iv_time.setText(mNotify.getPublishTime());
		vh.tv_content.setText(mNotify.getBody());
		// Prefixes the publisher label, so a publisher name X shows as "发布者：X".
		vh.tv_publishuser.setText("发布者："+mNotify.getPublishUserName());

		return convertView;
	}

}
