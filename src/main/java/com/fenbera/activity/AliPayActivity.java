/*
 * Shows one payment order passed as the serializable extra "HuabeiOrder" (order number, amount,
 * subject) and loads its payment page in an embedded WebView. onCreate calls the overridable
 * getLayoutId and getPayUrl, so a subclass can change the layout and target URL without touching
 * the rest. That layout must still provide every view id looked up here.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.bean.HuabeiOrder;

/**
 * 支付宝收款：显示订单，在网页中打开订单的收款链接（ChargeUrl）
 */
public class AliPayActivity extends BaseActivity {
	private TextView title_left, title_center, title_right;
	private TextView tv1, tv_TotalAmount, tv_shanghu;
	private WebView webview;
	protected HuabeiOrder huabeiOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		huabeiOrder = (HuabeiOrder) getIntent().getSerializableExtra("HuabeiOrder");
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_center.setText("支付宝收款");
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv1 = (TextView) findViewById(R.id.tv1);
		tv_TotalAmount = (TextView) findViewById(R.id.tv_TotalAmount);
		tv_shanghu = (TextView) findViewById(R.id.tv_shanghu);
		tv1.setText("订单号：" + huabeiOrder.getOrderNo());
		tv_TotalAmount.setText("金额：" + huabeiOrder.getAmount());
		tv_shanghu.setText(huabeiOrder.getSubject());
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser; JavaScript is enabled above so the page's scripts run.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getPayUrl());
	}

	/**
	 * Called from onCreate before any view lookup; getPayUrl runs later, after huabeiOrder has
	 * been read from the intent.
	 */
	protected int getLayoutId() {
		return R.layout.activity_alipay;
	}

	protected String getPayUrl() {
		return huabeiOrder.getChargeUrl();
	}
}
