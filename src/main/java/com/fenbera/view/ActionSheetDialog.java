/*
 * Bottom action sheet set up in a fixed order. Construct it with a Context and call builder() to
 * inflate the layout and create the Dialog. Then set the title and cancel options and add items,
 * and finally call show(), which turns the stored items into rows. setTitle, setCancelable and
 * setCanceledOnTouchOutside use the views and dialog that builder() creates, so they must come
 * after it. Each click reports a 1-based item index.
 */
package com.fenbera.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.R;

import java.util.ArrayList;

/**
 * 底部弹出的选择菜单：标题、选项（从1开始编号）、取消
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	/**
	 * Index i in itemNames, itemColors and itemListeners describes the same item; addSheetItem
	 * appends to all three together to keep them aligned.
	 */
	private ArrayList<String> itemNames = new ArrayList<String>();
	private ArrayList<SheetItemColor> itemColors = new ArrayList<SheetItemColor>();
	private ArrayList<OnSheetItemClickListener> itemListeners = new ArrayList<OnSheetItemClickListener>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		// A minimum width equal to the screen width makes the sheet span the display.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		// Must run before setContentView, because Android requires window features to be requested
		// before content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// LEFT|BOTTOM pins the window to the bottom edge; with MATCH_PARENT width it fills the
		// screen horizontally, while WRAP_CONTENT height sizes it to the rows.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		itemNames.add(strItem);
		itemColors.add(color);
		itemListeners.add(listener);
		return this;
	}

	public void show() {
		float density = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < itemNames.size(); i++) {
			// Indices start at 1, so the first item added reports 1 and the third reports 3.
			final int which = i + 1;
			final OnSheetItemClickListener listener = itemListeners.get(i);
			TextView textView = new TextView(context);
			textView.setText(itemNames.get(i));
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// Only Red selects the red color; Blue and a null color both get blue.
			textView.setTextColor(Color.parseColor(itemColors.get(i) == SheetItemColor.Red ? "#FD4A2E" : "#037BFF"));
			// 45 dp converted to pixels, for example 90 px at density 2.0; the fractional part is
			// dropped by the int cast.
			textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density)));
			// 点击选项先关闭菜单，再回调
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// A null listener is allowed; the click then only dismisses the sheet.
					if (listener != null) {
						listener.onClick(which);
					}
				}
			});
			lLayout_content.addView(textView);
		}
		dialog.show();
	}

	/**
	 * Receives the 1-based position of the tapped item.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue, Red
	}
}
