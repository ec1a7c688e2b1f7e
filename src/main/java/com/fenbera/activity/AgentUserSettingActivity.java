/*
 * Loads the rate items of one agent user, passed in as the serializable extra "agentUser", builds
 * one editable row per item, and sends the edited values back as a single comma-separated string.
 * initData fills ll_parent from the "Body" array, and save reads the rows back in child order, so
 * the server must match values to items by position. A successful save returns RESULT_OK and
 * closes the page. Success code 2 sends the user to login, and other codes show the server message
 * in a one-button dialog.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.bean.AgentUser;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核 / 设置下级用户的费率；保存费率即审核通过
 */
public class AgentUserSettingActivity extends BaseActivity implements View.OnClickListener {
	private AgentUser agentUser;
	private TextView title_left, title_center, title_right;
	private LinearLayout ll_parent;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		// The extra must be present: getUserName is called on it right away and again for both
		// requests, so a missing extra fails in onCreate.
		agentUser = (AgentUser) getIntent().getSerializableExtra("agentUser");
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText(agentUser.getUserName() + " 费率");
		title_left.setOnClickListener(this);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		initData();
	}

	// 每项费率一行：名称、值、单位
	private void initData() {
		showProgressDialog();
		GetDataHelper.getAgentRates(agentUser.getUserName(), new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					if (code == 1) {
						JSONArray rates = jsonObject.getJSONArray("Body");
						// Rows are cleared only on a Success code of 1, so a failed reload keeps
						// the previous rows on screen.
						ll_parent.removeAllViews();
						for (int i = 0; i < rates.length(); i++) {
							JSONObject rate = rates.getJSONObject(i);
							// Inflating against ll_parent with attachToRoot false applies the
							// parent's layout params to the row; addView below attaches it.
							View row = LayoutInflater.from(AgentUserSettingActivity.this).inflate(R.layout.list_item_usersetting, ll_parent, false);
							((TextView) row.findViewById(R.id.tv_c)).setText(rate.optString("Name"));
							((EditText) row.findViewById(R.id.ed1)).setText(rate.optString("Rate"));
							((TextView) row.findViewById(R.id.tv_danwei2)).setText(rate.optString("Unit"));
							ll_parent.addView(row);
						}
					} else if (code == 2) {
						goLogin(true);
					} else {
						showMsg(jsonObject.optString("ResponseMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				hideProgress();
				Toast.makeText(AgentUserSettingActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	// 费率按列表顺序逗号分隔，一项一个值
	private void save() {
		String rates = "";
		for (int i = 0; i < ll_parent.getChildCount(); i++) {
			// Each value is trimmed and joined in row order. For rows holding 0.38, an empty field
			// and 3 the result is "0.38,,3", so an empty field still keeps its position.
			rates += (i > 0 ? "," : "") + ((EditText) ll_parent.getChildAt(i).findViewById(R.id.ed1)).getText().toString().trim();
		}
		showProgressDialog();
		GetDataHelper.setAgentRates(agentUser.getUserName(), rates, new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					String msg = jsonObject.optString("ResponseMsg");
					if (code == 1) {
						Toast.makeText(AgentUserSettingActivity.this, TextUtils.isEmpty(msg) ? "设置成功" : msg, Toast.LENGTH_LONG).show();
						// RESULT_OK is set before finish so the caller receives a success result;
						// the toast falls back to a fixed text when ResponseMsg is empty.
						setResult(RESULT_OK);
						finish();
					} else if (code == 2) {
						goLogin(true);
					} else {
						showMsg(TextUtils.isEmpty(msg) ? "设置失败，请重试" : msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				hideProgress();
				Toast.makeText(AgentUserSettingActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Uses the base class's non-cancelable one-button dialog; both callbacks do nothing, so
	 * tapping OK only dismisses it.
	 */
	private void showMsg(String msg) {
		showDialog2("提示", msg, new DialogCallBack() {
			@Override
			public void positive() {
			}

			@Override
			public void negative() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == title_left) {
			finish();
		} else if (v == submit) {
			save();
		}
	}
}
