/*
 * Binds an Alipay account as the withdrawal account. It reads account, name, ID number and phone,
 * validates them in order, and sends them through GetDataHelper.bindPaymentAccountForAlipay.
 * Response handling goes to BankCardVerify2.bindCallback, so success, login expiry and error
 * messages behave the same as on the bank card page.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.SharedPreferencesUtil;
import com.fenbera.utils.StringUtil;

/**
 * 绑定支付宝提现账号
 */
public class BankCardVerify3 extends BaseActivity implements View.OnClickListener {
	private TextView title_left, title_center, title_right;
	private EditText et_card, et_username, et_id, et_telephone;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_bangding);
		initView();
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("绑定支付宝");
		et_card = (EditText) findViewById(R.id.et_card);
		et_username = (EditText) findViewById(R.id.et_username);
		et_id = (EditText) findViewById(R.id.et_id);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		submit = (Button) findViewById(R.id.submit);
		// 身份证号和手机号默认取登录时保存的
		et_id.setText(SharedPreferencesUtil.GetStringConfig("Id"));
		et_telephone.setText(SharedPreferencesUtil.GetStringConfig("UserPhone"));
		title_left.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.submit:
			final String CardNumber = et_card.getText().toString().trim();
			final String CardName = et_username.getText().toString().trim();
			String Id = et_id.getText().toString().trim();
			String Telephone = et_telephone.getText().toString().trim();
			// The account is only required to be non-empty; unlike the bank card number, it has no
			// minimum length.
			if (TextUtils.isEmpty(CardNumber)) {
				Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtil.isChineseChar(CardName)) {
				Toast.makeText(this, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtil.checkId(Id)) {
				Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtil.checkPhone(Telephone)) {
				Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog();
			// The Alipay name is passed in the bank name slot and "Alipay" as the payment method,
			// so the saved withdrawal account uses the same preference keys as a bank card
			// binding.
			GetDataHelper.bindPaymentAccountForAlipay(Id, Telephone, CardName, CardNumber,
					BankCardVerify2.bindCallback(this, CardNumber, CardName, "支付宝", "Alipay"));
			break;
		default:
			break;
		}
	}
}
