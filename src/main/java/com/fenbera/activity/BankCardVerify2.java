/*
 * Collects bank card details for a withdrawal account, checks them locally and submits them
 * through GetDataHelper.bindPaymentAccountForCard. The bank name comes from a server-supplied list
 * shown in a dialog. The province spinner is filled from a string array, and each selection
 * reloads the city spinner. ID number and phone are prefilled from saved preferences. The static
 * bindCallback is shared with the Alipay binding page: on success it stores card number, holder
 * name, bank and payment method in preferences and closes the calling activity.
 */
package com.fenbera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.SharedPreferencesUtil;
import com.fenbera.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡提现账号：开户行、支行、省市、持卡人信息
 */
public class BankCardVerify2 extends BaseActivity implements View.OnClickListener {
	private TextView title_left, title_center, title_right;
	private RelativeLayout rl_yinhang;
	private TextView tv_yinhang_content;
	private EditText et_fenhang, et_card, et_username, et_id, et_telephone;
	private Spinner sp_province, sp_city;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_bangding);
		initView();
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("绑定银行卡");
		rl_yinhang = (RelativeLayout) findViewById(R.id.rl_yinhang);
		tv_yinhang_content = (TextView) findViewById(R.id.tv_yinhang_content);
		et_fenhang = (EditText) findViewById(R.id.et_fenhang);
		sp_province = (Spinner) findViewById(R.id.sp_province);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		et_card = (EditText) findViewById(R.id.et_card);
		et_username = (EditText) findViewById(R.id.et_username);
		et_id = (EditText) findViewById(R.id.et_id);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		submit = (Button) findViewById(R.id.submit);
		// Prefilled from values saved under "Id" and "UserPhone"; both stay editable and are
		// validated again on submit.
		et_id.setText(SharedPreferencesUtil.GetStringConfig("Id"));
		et_telephone.setText(SharedPreferencesUtil.GetStringConfig("UserPhone"));

		sp_province.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item,
				getResources().getStringArray(R.array.province)));
		// 城市数组以省份名命名（R.array.北京 ...）
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every entry of the province array needs a string-array resource with exactly
				// that name; otherwise getIdentifier returns 0 and getStringArray throws
				// Resources.NotFoundException. Each selection replaces the city adapter, so the
				// city resets to its first entry, and the spinner's initial selection fills the
				// city list before the user touches it.
				int cities = getResources().getIdentifier((String) parent.getItemAtPosition(position), "array", getPackageName());
				sp_city.setAdapter(new ArrayAdapter<String>(BankCardVerify2.this, R.layout.spinner_item,
						getResources().getStringArray(cities)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		title_left.setOnClickListener(this);
		rl_yinhang.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/** 从服务器取可选的银行，选中的显示在 tv_yinhang_content */
	private void chooseBank() {
		showProgressDialog();
		GetDataHelper.getBankCards(new GetDataHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					if (code == 1) {
						JSONArray body = jsonObject.getJSONArray("Body");
						// Body is read as an array of bank names; the array is final so the
						// dialog's click handler can index it with the chosen position.
						final String[] banks = new String[body.length()];
						for (int i = 0; i < banks.length; i++) {
							banks[i] = body.getString(i);
						}
						new AlertDialog.Builder(BankCardVerify2.this).setTitle("选择开户银行")
								.setItems(banks, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only the displayed text changes; submit reads the bank
										// back from this TextView.
										tv_yinhang_content.setText(banks[which]);
									}
								}).show();
					} else if (code == 2) {
						goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String message) {
				hideProgress();
				Toast.makeText(BankCardVerify2.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.rl_yinhang:
			chooseBank();
			break;
		case R.id.submit:
			// Inputs are checked in screen order, and the first failure shows a toast and returns,
			// so no request is sent until all six checks pass.
			final String IssuingBank = tv_yinhang_content.getText().toString().trim();
			String SubsidiaryBank = et_fenhang.getText().toString().trim();
			final String CardNumber = et_card.getText().toString().trim();
			final String CardName = et_username.getText().toString().trim();
			String Id = et_id.getText().toString().trim();
			String Telephone = et_telephone.getText().toString().trim();
			if (TextUtils.isEmpty(IssuingBank)) {
				Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(SubsidiaryBank)) {
				Toast.makeText(this, "请输入开户支行", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the length is checked here, not the characters: an 8-character number is
			// rejected, and any 9 or more characters pass.
			if (CardNumber.length() < 9) {
				Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtil.isChineseChar(CardName)) {
				Toast.makeText(this, "请输入正确的持卡人", Toast.LENGTH_SHORT).show();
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
			// The spinner items are cast to String because both adapters are ArrayAdapter<String>;
			// the callback keeps the values it will store once the server accepts them.
			GetDataHelper.bindPaymentAccountForCard(Id, Telephone, CardName, CardNumber, IssuingBank, SubsidiaryBank,
					(String) sp_province.getSelectedItem(), (String) sp_city.getSelectedItem(),
					bindCallback(this, CardNumber, CardName, IssuingBank, "BankCard"));
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定银行卡和绑定支付宝共用：成功后保存提现帐号并关闭界面
	 */
	static GetDataHelper.Callback bindCallback(final BaseActivity activity, final String CardNumber,
			final String CardName, final String IssuingBank, final String PaymentMethod) {
		// The activity is passed in rather than captured, so the same callback can hide that
		// activity's dialog, send it to login or finish it.
		return new GetDataHelper.Callback() {

			@Override
			public void onSuccess(Object object) {
				activity.hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					String ResponseMsg = jsonObject.optString("ResponseMsg");
					if (code == 1) {
						// 提现界面和个人中心都读这几项
						SharedPreferencesUtil.SetStringConfig("User_CardNumber", CardNumber);
						SharedPreferencesUtil.SetStringConfig("User_CardName", CardName);
						SharedPreferencesUtil.SetStringConfig("User_IssuingBank", IssuingBank);
						// PaymentMethod records which page bound the account: "BankCard" from this
						// page, "Alipay" from BankCardVerify3.
						SharedPreferencesUtil.SetStringConfig("User_PaymentMethod", PaymentMethod);
						Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
						activity.finish();
					} else if (code == 2) {
						activity.goLogin(true);
					} else {
						// Any code other than 1 or 2 shows the server's message, or a fixed retry
						// text when it is empty, and keeps the form open for correction.
						activity.showDialog2("提示", TextUtils.isEmpty(ResponseMsg) ? "绑定失败，请重试" : ResponseMsg, new DialogCallBack() {

							@Override
							public void positive() {
							}

							@Override
							public void negative() {
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String message) {
				activity.hideProgress();
				Toast.makeText(activity, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		};
	}
}
