/*
 * Backs a list of code strings. setContent(ArrayList) replaces the data and setContent(int) sets
 * how many leading rows count as selected, and each refreshes the list. getView numbers rows from
 * 1 and marks a row only when its position is below that count, so the marked rows are always a
 * prefix of the list.
 */
package com.fenbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivato.R;

import java.util.ArrayList;

/**
 * 可下拨的激活码列表，前 N 个标为已选（下拨时取的就是前 N 个）
 */
public class CodeListAdapter extends BaseAdapter {
	private ArrayList<String> content;
	/**
	 * Rows whose position is below this value show the selected icon: 0 marks none, and any value
	 * at or above the list size marks every row.
	 */
	private int selectedCount = 0;
	LayoutInflater inflater;

	private class ViewHolder {
		private ImageView iv_sel;
		private TextView tv_number, tv_content;
	}

	public CodeListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setContent(ArrayList<String> codes) {
		this.content = codes;
		notifyDataSetChanged();
	}

	public void setContent(int selectedCount) {
		this.selectedCount = selectedCount;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, which is the state before setContent is first called, reads as an empty
		// list.
		return content == null ? 0 : content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Reuses a recycled row together with its cached holder when one is offered; otherwise it
		// inflates a new row and stores the holder in the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_downcode, null);
			vh = new ViewHolder();
			vh.iv_sel = (ImageView) convertView.findViewById(R.id.iv_sel);
			vh.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Shown numbers start at 1, so position 0 displays "1".
		vh.tv_number.setText((position + 1) + "");
		vh.tv_content.setText(content.get(position));
		// With selectedCount 3, positions 0 to 2 get the selected drawable and positions from 3 on
		// get the unselected one. Both branches set a drawable because a recycled row would
		// otherwise keep its old background.
		vh.iv_sel.setBackgroundResource(position < selectedCount ? R.drawable.register_accede_selected
				: R.drawable.register_accede_unselected);
		return convertView;
	}
}
