/*
 * Changes a password: the form's username, phone number, old password and new password are checked
 * locally, then sent through GetDataHelper.resetPwd. onCreate inflates the layout and calls
 * initView, which binds the views and routes the back title and submit button to onClick. onClick
 * closes the screen or runs resetPwd. A JSON reply with a "ResponseMsg" opens a dialog. Confirming
 * it finishes the screen when "Success" is 1, or calls goLogin(true) when it is 2.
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
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetpwdActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_submit;
    private EditText username, telephone, oldpassword, newpassword, confirm_password;
    private TextView title_left, title_center, title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        initView();
    }

    private void initView() {
        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        title_left.setBackgroundResource(R.drawable.btn_before);
        title_center.setText("重置密码");
        username = (EditText) findViewById(R.id.username);
        telephone = (EditText) findViewById(R.id.telephone);
        oldpassword = (EditText) findViewById(R.id.oldpassword);
        newpassword = (EditText) findViewById(R.id.newpassword);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        title_left.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back title and submit ids are handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.btn_submit:
                resetPwd();
                break;
        }
    }

    private void resetPwd() {
        // All five values are trimmed before checking, so spaces at either end are not part of any
        // password sent.
        String strusername = username.getText().toString().trim();
        String struserphone = telephone.getText().toString().trim();
        String stroldpwd = oldpassword.getText().toString().trim();
        String strnewpwd = newpassword.getText().toString().trim();
        String strconfritmpwd = confirm_password.getText().toString().trim();
        // The checks return at the first failure, in form order, so only one toast appears per
        // tap.
        if (TextUtils.isEmpty(strusername)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(struserphone) || !StringUtil.checkPhone(struserphone)) {
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // The old and new passwords each need at least six characters after trimming. Only the new
        // password is compared with the confirmation.
        if (TextUtils.isEmpty(stroldpwd) || stroldpwd.length() < 6) {
            Toast.makeText(this, "旧密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strnewpwd) || strnewpwd.length() < 6) {
            Toast.makeText(this, "新密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!strnewpwd.equals(strconfritmpwd)) {
            Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog is shown before the asynchronous request, and both callbacks hide it
        // before doing anything else.
        showProgressDialog();
        GetDataHelper.resetPwd(strusername, struserphone, stroldpwd, strnewpwd, new GetDataHelper.Callback() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                try {
                    JSONObject jsonObject = new JSONObject((String) object);
                    // A missing "Success" reads as 0 and a missing "ResponseMsg" as "". In that
                    // case no dialog opens and the screen stays unchanged.
                    final int code = jsonObject.optInt("Success");
                    String msg = jsonObject.optString("ResponseMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        showDialog2("提示", msg, new DialogCallBack() {
                            @Override
                            public void positive() {
                                // In the dialog's positive button, 1 closes this screen and 2 goes
                                // to login with true. Any other code leaves the form as it is.
                                if (code == 1)
                                    finish();
                                else if (code == 2)
                                    goLogin(true);
                            }

                            @Override
                            public void negative() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged. The progress dialog is
                    // already hidden, and no toast is shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String msg) {
                // A fixed retry toast replaces the failure message passed to onFail.
                hideProgress();
                Toast.makeText(ResetpwdActivity.this, "重置密码失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
