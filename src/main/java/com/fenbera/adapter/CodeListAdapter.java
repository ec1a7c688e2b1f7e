package com.fenbera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// SKELETON: compile-only, to be written for real
public class CodeListAdapter extends BaseAdapter {
	public CodeListAdapter(Context context) {
	}

	public void setContent(ArrayList<String> codes) {
	}

	public void setContent(int selectedCount) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
