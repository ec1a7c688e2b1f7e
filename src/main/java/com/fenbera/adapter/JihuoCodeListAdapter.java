/*
 * Lists activation codes in the shared list_item_agentuser layout and relabels its four title
 * fields for consumer, status, purchase time and use date. The first button becomes a copy action
 * that puts the row's code on the clipboard and confirms with a toast. The second button is hidden
 * on every bind. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.bean.JihuoCode;

import java.util.ArrayList;

public class JihuoCodeListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<JihuoCode> content;
	LayoutInflater inflater;
	
	private class ViewHolder{
		private TextView  iv_name,iv_btn1,iv_btn2;
		private TextView  tv_1,tv_2,tv_3,tv_4;
		private TextView  tv_title1,tv_title2,tv_title3,tv_title4;
	}
	
	public JihuoCodeListAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the caller's list directly and redraws; a null list shows no rows.
	 */
	public void setContent( ArrayList<JihuoCode> content){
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_agentuser, null);
			vh = new ViewHolder();
			vh.iv_name = (TextView)convertView.findViewById(R.id.iv_name);
			vh.tv_1 = (TextView)convertView.findViewById(R.id.tv_1);
			vh.tv_2 = (TextView)convertView.findViewById(R.id.tv_2);
			vh.tv_3 = (TextView)convertView.findViewById(R.id.tv_3);
			vh.tv_4 = (TextView)convertView.findViewById(R.id.tv_4);
			
			vh.tv_title1 = (TextView)convertView.findViewById(R.id.tv_title1);
			vh.tv_title2 = (TextView)convertView.findViewById(R.id.tv_title2);
			vh.tv_title3 = (TextView)convertView.findViewById(R.id.tv_title3);
			vh.tv_title4 = (TextView)convertView.findViewById(R.id.tv_title4);
			
			vh.iv_btn1 = (TextView)convertView.findViewById(R.id.iv_btn1);
			vh.iv_btn2 = (TextView)convertView.findViewById(R.id.iv_btn2);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below copies this row's code.
		final JihuoCode jihuoCode = content.get(position);
		vh.iv_name.setText("激活码: " + jihuoCode.getCodeNumber());
		
		vh.tv_title1.setText("消费者:");
		vh.tv_1.setText(jihuoCode.getCodeUsedBy());
		vh.tv_title2.setText("状态:");
		vh.tv_2.setText(jihuoCode.getStatus());
		vh.tv_title3.setText("购买时间:");
		vh.tv_3.setText(jihuoCode.getBuyTime());
		vh.tv_title4.setText("消费日期:");
		vh.tv_4.setText(jihuoCode.getCodeUsedTime());
		
		// The copy label is set on each bind. The button keeps the layout's visibility, since
		// nothing here hides it.
		vh.iv_btn1.setText("复 制");
		vh.iv_btn2.setVisibility(View.GONE);
		
		// A new listener on every bind keeps the copied code in step with the row that a recycled
		// view now shows.
		vh.iv_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses the older android.text ClipboardManager, whose setText stores the code as
				// plain text.
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(jihuoCode.getCodeNumber());
				Toast.makeText(mContext, "复制成功!", Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}

}
