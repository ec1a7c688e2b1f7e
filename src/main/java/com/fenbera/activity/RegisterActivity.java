/*
 * Collects registration details from a form, checks them locally, and only when every check passes
 * sends them through GetDataHelper.registeruser. onCreate inflates the layout and calls initView,
 * which binds the views and routes the back title and submit button to onClick. onClick either
 * closes the screen or runs doRegister. The reply is read as JSON: a "Success" value of 1 closes
 * the activity, either at once or after the user confirms a dialog showing "ResponseMsg". A
 * progress dialog is shown before the request and hidden in both callbacks.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields are assigned in initView. Click listeners are attached there too, so onClick and
 * doRegister only run after the fields are bound.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button submit;
    private EditText et_id, et_telephone, et_username, et_password, et_extendcode, et_invitecode, confirm_password;
    private TextView title_left, title_center, title_right;
    private ToggleButton register_accede;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    private void initView() {
        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        title_left.setBackgroundResource(R.drawable.btn_before);
        title_center.setText("注册");
        et_id = (EditText) findViewById(R.id.et_id);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_extendcode = (EditText) findViewById(R.id.et_extendcode);
        et_invitecode = (EditText) findViewById(R.id.et_invitecode);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        register_accede = (ToggleButton) findViewById(R.id.register_accede);
        submit = (Button) findViewById(R.id.submit);

        title_left.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back title and submit ids are handled. A click from any other view matches no
        // case and is ignored.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.submit:
                doRegister();
                break;
        }
    }

    private void doRegister() {
        // The agreement toggle is checked before any field is read, so no field toast appears
        // while it is off.
        if (!register_accede.isChecked()) {
            Toast.makeText(this, "请同意条款", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every value is trimmed, so surrounding spaces never count toward a length rule. For
        // example, " 12345 " becomes "12345", which has five characters and fails the
        // six-character password check.
        final String id = et_id.getText().toString().trim();
        final String telephone = et_telephone.getText().toString().trim();
        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        String strconfritmpwd = confirm_password.getText().toString().trim();
        final String extendcode = et_extendcode.getText().toString().trim();
        final String invitecode = et_invitecode.getText().toString().trim();
        // The checks run in form order and return at the first failure, so each tap shows at most
        // one toast. The isEmpty test comes first, so StringUtil's checks are never given an empty
        // string.
        if (TextUtils.isEmpty(id) || !StringUtil.checkId(id)) {
            Toast.makeText(this, "身份证号不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(telephone) || !StringUtil.checkPhone(telephone)) {
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(username) || !StringUtil.isChineseCharOfFrist(username)) {
            Toast.makeText(this, "用户名不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            Toast.makeText(this, "密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation is compared with equals after both are trimmed, so it must match
        // exactly, including case.
        if (!password.equals(strconfritmpwd)) {
            Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked: the extension code must be exactly 9 characters and the
        // invite code exactly 36.
        if (TextUtils.isEmpty(extendcode) || extendcode.length() != 9) {
            Toast.makeText(this, "推广码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(invitecode) || invitecode.length() != 36) {
            Toast.makeText(this, "激活码不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is asynchronous, so each callback must call hideProgress or the dialog would
        // stay up.
        showProgressDialog();
        GetDataHelper.registeruser(id, telephone, username, password, extendcode, invitecode, new GetDataHelper.Callback() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                try {
                    // The reply object is cast to String and parsed. optInt gives 0 when "Success"
                    // is missing, so a missing value is treated like a failure. optString gives ""
                    // when "ResponseMsg" is missing, which skips the dialog.
                    JSONObject jsonObject = new JSONObject((String) object);
                    final int code = jsonObject.optInt("Success");
                    String msg = jsonObject.optString("ResponseMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        // With a message, the screen closes only if the code is 1 and the user
                        // presses the positive button. The code is final so the inner class can
                        // read it.
                        showDialog2("提示", msg, new DialogCallBack() {
                            @Override
                            public void positive() {
                                if (code == 1) {
                                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }

                            @Override
                            public void negative() {

                            }
                        });
                    } else {
                        // Without a message, code 1 closes the screen at once. Any other code
                        // leaves the form open with no feedback.
                        if (code == 1) {
                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed as JSON gets the same generic retry toast as a
                    // network failure.
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String msg) {
                // The failure message passed in is not shown. The user always sees the fixed retry
                // text.
                hideProgress();
                Toast.makeText(RegisterActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
