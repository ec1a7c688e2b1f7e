/*
 * Reuses the AliPayActivity screen with a different layout and opens the order's AliPayUrl instead
 * of its ChargeUrl.
 */
package com.fenbera.activity;

import com.mivato.R;

/**
 * 支付宝网页收款：同 AliPayActivity，打开的是订单的 AliPayUrl
 */
public class AliPayActivity2 extends AliPayActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_alipay3;
	}

	@Override
	protected String getPayUrl() {
		return huabeiOrder.getAliPayUrl();
	}
}
