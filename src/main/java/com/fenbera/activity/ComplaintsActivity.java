/*
 * Collects a complaint subject and body, checks that neither is blank, and sends both through
 * GetDataHelper.ComplaintsNew while a progress dialog is shown. The reply is parsed as JSON with a
 * Success field. A value of 1 shows a confirmation and closes the screen, and 2 hands over to
 * goLogin(true). A network failure shows a toast, and the back arrow in the title bar closes the
 * screen.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉
 *
 */
public class ComplaintsActivity extends BaseActivity implements View.OnClickListener{
	private TextView title_left,title_center,title_right;
	private EditText et_subject,et_body;
	private Button btn_OK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaints);
		initView();
	}
	
	private void initView() {
		title_left=(TextView) findViewById(R.id.title_left);
		title_center=(TextView) findViewById(R.id.title_center);
		title_right=(TextView) findViewById(R.id.title_right);
		
		et_subject=(EditText) findViewById(R.id.et_subject);
		et_body=(EditText) findViewById(R.id.et_body);
		btn_OK=(Button) findViewById(R.id.btn_OK);
		
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("投诉");
		
		title_left.setOnClickListener(this);
		btn_OK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn_OK:
			// Both fields are trimmed before the checks, so input made only of spaces counts as
			// empty and nothing is sent.
			final String subject = et_subject.getText().toString().trim();
			String body = et_body.getText().toString().trim();
			
			if (TextUtils.isEmpty(subject)) {
				Toast.makeText(ComplaintsActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (TextUtils.isEmpty(body)) {
				Toast.makeText(ComplaintsActivity.this, "投诉内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The dialog opened here is closed by hideProgress in both callbacks, so every outcome
			// of the request clears it.
			showProgressDialog();
			GetDataHelper.ComplaintsNew(subject, body, new GetDataHelper.Callback() {
				@Override
				public void onSuccess(Object result) {
					hideProgress();
					try {
						JSONObject json = new JSONObject((String)result);
						// optInt yields 0 when Success is missing, which matches neither branch,
						// so such a reply only clears the dialog and the screen stays open.
						int success = json.optInt("Success");
						if (success == 1) {
							Toast.makeText(ComplaintsActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (success == 2) {
							goLogin(true);
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}

				@Override
				public void onFail(String message) {
					hideProgress();
					Toast.makeText(ComplaintsActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
				}
			});
			break;
		default:
			break;
		}
		
	}

}
