package com.fenbera.view;

import android.content.Context;

// SKELETON: compile-only, to be written for real
public class ActionSheetDialog {
	public ActionSheetDialog(Context context) {
	}

	public ActionSheetDialog builder() {
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		return this;
	}

	public void show() {
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue, Red
	}
}
