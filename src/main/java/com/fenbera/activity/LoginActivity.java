/*
 * Signs a user in and saves the returned account data to shared preferences. initData fills the
 * fields from the stored name and password, and doLogin checks the input and calls
 * GetDataHelper.login. On Success 1 it stores each user field and keeps or clears the password
 * according to the remember toggle. It then sets result code 200 and, after an optional server
 * message dialog, leaves through loginSuccess. When the intent has no "Activity" extra, the screen
 * goes on to MainActivity; otherwise it just finishes back to its caller.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mivato.R;
import com.fenbera.bean.UserInfo;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_left;
	private TextView title_center;
	private TextView title_right;
	private ToggleButton cb_remdpwd;
	private EditText username, password;
	private Button loginBtn;
	private LinearLayout ll_login;
	private TextView register_btn;
	private boolean goMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if(null==getIntent().getStringExtra("Activity")) {
			goMain=true;
		}
		initView();
		initData();
	}

	private void initView() {
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_center.setText("登录");
		cb_remdpwd = (ToggleButton) findViewById(R.id.cb_remdpwd);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		register_btn = (TextView) findViewById(R.id.register_btn);
		loginBtn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}

	private void initData() {
		String strName = SharedPreferencesUtil.GetStringConfig("UserName");
		username.setText(strName);
		// Puts the cursor after the restored user name, so typing continues at its end.
		username.setSelection(strName.length());
		// This is empty when the remember toggle was off at the last login, because doLogin then
		// stores an empty password.
		password.setText(SharedPreferencesUtil.GetStringConfig("UserPassward"));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.register_btn:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.loginBtn:
			doLogin();
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键和菜单键
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the key before the superclass sees it, so back and menu
			// presses do nothing here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doLogin() {
		final String str_username = username.getText().toString().trim();
		final String str_password = password.getText().toString().trim();
		// Input is trimmed first, so a name of only spaces counts as empty. A password shorter
		// than 6 characters is rejected locally without a request; for example, a five-character
		// password gets the error toast.
		if (TextUtils.isEmpty(str_username)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(str_password) || str_password.length() < 6) {
			Toast.makeText(this, "密码不正确", Toast.LENGTH_SHORT).show();
		} else {

			showProgressDialog();
			GetDataHelper.login(str_username, str_password, new GetDataHelper.Callback() {

				@Override
				public void onSuccess(Object object) {
					hideProgress();
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						int code = jsonObject.optInt("Success");
						String msg = jsonObject.optString("ResponseMsg");
						if (code == 1) {
							// Result code 200 is set before any dialog or finish, so a launching
							// activity receives 200 once this screen finishes.
							setResult(200);
							// 成功
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							UserInfo mUserInfo = UserInfo.json2Object((String) object);
							SharedPreferencesUtil.SetStringConfig("Id", mUserInfo.getId());
							SharedPreferencesUtil.SetStringConfig("UserName", mUserInfo.getUserName());
							// The entered password is kept only when the remember toggle is
							// checked; otherwise an empty string overwrites any saved one.
							if (cb_remdpwd.isChecked()) {
								SharedPreferencesUtil.SetStringConfig("UserPassward", str_password);
							} else {
								SharedPreferencesUtil.SetStringConfig("UserPassward", "");
							}
							SharedPreferencesUtil.SetStringConfig("UserPhone", mUserInfo.getUserPhone());
							SharedPreferencesUtil.SetStringConfig("UserReferee", mUserInfo.getUserReferee());
							SharedPreferencesUtil.SetStringConfig("UserRegTime", mUserInfo.getUserRegTime());
							SharedPreferencesUtil.SetStringConfig("UserEndTime", mUserInfo.getUserEndTime());
							SharedPreferencesUtil.SetStringConfig("RemainDays", mUserInfo.getRemainDays());
							SharedPreferencesUtil.SetStringConfig("UserXufeiMoney", mUserInfo.getUserXufeiMoney());
							SharedPreferencesUtil.SetStringConfig("Status", mUserInfo.getStatus());
							SharedPreferencesUtil.SetStringConfig("Key", mUserInfo.getKey());
							SharedPreferencesUtil.SetStringConfig("User_UserType", mUserInfo.getUserType());
							SharedPreferencesUtil.SetStringConfig("User_ExtendCode", mUserInfo.getExtendCode());
							SharedPreferencesUtil.SetStringConfig("User_IssuingBank", mUserInfo.getIssuingBank());
							SharedPreferencesUtil.SetStringConfig("User_CardName", mUserInfo.getCardName());
							SharedPreferencesUtil.SetStringConfig("User_CardNumber", mUserInfo.getCardNumber());
							SharedPreferencesUtil.SetStringConfig("User_PaymentMethod", mUserInfo.getPaymentMethod());
							SharedPreferencesUtil.SetStringConfig("User_RealNameStatus ",
									mUserInfo.getRealNameStatus());

							// A non-empty ResponseMsg is shown first, and loginSuccess runs only
							// from the dialog's positive button. The negative button leaves the
							// user on this screen with the account data already saved.
							if (!TextUtils.isEmpty(msg)) {
								showDialog2("提示", msg, new DialogCallBack() {
									@Override
									public void positive() {
										loginSuccess();
									}

									@Override
									public void negative() {
									}
								});
							} else {
								loginSuccess();
							}
							
						} else {
							// On any Success value other than 1, the server message, if present,
							// is shown in a dialog and a failure toast follows.
							if (!TextUtils.isEmpty(msg)) {
								showDialog2("提示", msg, new DialogCallBack() {
									@Override
									public void positive() {
									}

									@Override
									public void negative() {
									}
								});
							}
							Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String msg) {
					hideProgress();
					Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void loginSuccess() {
		if(goMain) {
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}else {
			finish();
		}
	}
}
