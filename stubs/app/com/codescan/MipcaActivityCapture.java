package com.codescan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbera.bean.HuabeiOrder;

/**
 * STAND-IN for the outside camera QR scanner (zxing "MipcaActivityCapture"), which needs a camera
 * device. It takes the "HuabeiOrder" extra like the real scanner and only shows the order and the
 * BarcodePayUrl that a scanned payment code would be submitted to; it scans nothing.
 */
public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HuabeiOrder order = (HuabeiOrder) getIntent().getSerializableExtra("HuabeiOrder");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] lines = { "扫码收款（相机扫码替身）", "订单号：" + order.getOrderNo(), "金额：" + order.getAmount(),
				order.getSubject(), order.getBarcodePayUrl() };
		for (String line : lines) {
			TextView textView = new TextView(this);
			textView.setText(line);
			textView.setPadding(24, 16, 24, 16);
			layout.addView(textView);
		}
		setContentView(layout);
	}
}
