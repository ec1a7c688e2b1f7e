/*
 * Renews an account: the form's username, phone number and renewal code are checked locally, then
 * sent through GetDataHelper.renewal. onCreate inflates the layout and calls initView, which binds
 * the views and routes the back title and submit button to onClick. A JSON reply with a
 * "ResponseMsg" opens a dialog. Confirming it closes the screen when "Success" is 1, or calls
 * goLogin(true) when it is 2. The progress dialog is shown before the request and hidden in both
 * callbacks.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewrActivity extends BaseActivity implements View.OnClickListener {
    private Button submit;
    private EditText tv_username, tv_telephone, renewr_number;
    private TextView title_left, title_center, title_right;
    private LinearLayout ll_tiaokuan;
    private ToggleButton register_accede;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewr);
        initView();
    }

    private void initView() {
        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        title_left.setBackgroundResource(R.drawable.btn_before);
        title_center.setText("续费");
        tv_username = (EditText) findViewById(R.id.tv_username);
        tv_telephone = (EditText) findViewById(R.id.tv_telephone);
        renewr_number = (EditText) findViewById(R.id.renewr_number);
        ll_tiaokuan = (LinearLayout) findViewById(R.id.ll_tiaokuan);
        register_accede = (ToggleButton) findViewById(R.id.register_accede);
        submit = (Button) findViewById(R.id.submit);
        title_left.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the back title and submit are ignored.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.submit:
                doRenewr();
                break;
        }
    }

    private void doRenewr() {
        // The confirmation toggle must be on before any field is read. This toast uses
        // LENGTH_LONG, unlike the field toasts.
        if (!register_accede.isChecked()) {
            Toast.makeText(this, "请先确认帐号", Toast.LENGTH_LONG).show();
            return;
        }
        // The inputs are trimmed. Username and renewal code are only checked for emptiness; the
        // phone number must also pass StringUtil.checkPhone.
        String strusername = tv_username.getText().toString().trim();
        String struserphone = tv_telephone.getText().toString().trim();
        String strrenewrnumber = renewr_number.getText().toString().trim();
        if (TextUtils.isEmpty(strusername)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(struserphone) || !StringUtil.checkPhone(struserphone)) {
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strrenewrnumber)) {
            Toast.makeText(this, "续费码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown before the asynchronous call, and each callback hides it first.
        showProgressDialog();
        GetDataHelper.renewal(strusername, struserphone, strrenewrnumber, new GetDataHelper.Callback() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                try {
                    // optInt yields 0 for a missing "Success", and optString yields "" for a
                    // missing "ResponseMsg". An empty message skips the dialog entirely, so
                    // nothing more happens whatever the code is.
                    JSONObject jsonObject = new JSONObject((String) object);
                    final int code = jsonObject.optInt("Success");
                    String msg = jsonObject.optString("ResponseMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        showDialog2("提示", msg, new DialogCallBack() {
                            @Override
                            public void positive() {
                                // Only the positive button acts on the code: 1 finishes this
                                // screen and 2 goes to login. Other codes leave the form open.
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
                    // An unparsable reply shows a retry toast; the form keeps its input.
                    e.printStackTrace();
                    Toast.makeText(RenewrActivity.this, "续费失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
                // The server's failure message is ignored in favour of a fixed network-failure
                // toast.
                Toast.makeText(RenewrActivity.this, "网络请求失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
