/*
 * Shows the details of one agent withdrawal, passed in the Intent extra "Withdraw". The title-bar
 * action to process it is offered only when its status is not "已处理". initData reloads the full
 * record by case number and merges the reply into the passed object before setData fills the
 * views. The action calls payAgentWithdraw and, on success, returns result code 10235 and closes.
 */
package com.fenbera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.bean.AgentWithdraws;
import com.fenbera.httphelper.GetDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理商提现详情
 */
public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView title_left;
	private TextView title_center;
	private TextView title_right;
	private TextView iv_name;		//订单编号
	private TextView tv_addTime;	//提现时间
	private TextView tv_1;			//提现用户
	private TextView tv_2;			//提现金额
	private TextView tv_3;			//提现状态
	private TextView tv_4;			//收款银行
	private TextView tv_5;			//银行卡号
	private TextView tv_6;			//收款人
	
	/**
	 * This starts as the object from the Intent and is replaced by the merged copy after a
	 * successful load. The action reads its case number from here.
	 */
	private AgentWithdraws mAgentWithdraws;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawdetails);
		// initView and initData both dereference this at once, so the extra must hold an
		// AgentWithdraws.
		mAgentWithdraws = (AgentWithdraws) getIntent().getSerializableExtra("Withdraw");

		initView();
		initData();
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("提现详情");
		// A null status also fails this equals test, so such a record still gets the action.
		if(!"已处理".equals(mAgentWithdraws.getStatus())){
			title_right.setText("处理");
			title_right.setOnClickListener(this);
		}
		iv_name = (TextView) findViewById(R.id.iv_name);
		tv_addTime = (TextView) findViewById(R.id.tv_addTime);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		tv_6 = (TextView) findViewById(R.id.tv_6);
		title_left.setOnClickListener(this);
	}
	
	private void initData() {
		showProgressDialog();
		// The lookup key is the case number from the passed object; the server reply supplies the
		// remaining detail fields.
		GetDataHelper.getAgentWithdrawDetails(mAgentWithdraws.getCaseNumber(), new GetDataHelper.Callback() {
			
			@Override
			public void onSuccess(Object object) {
				hideProgress();
				try {
					JSONObject jsonObject= new JSONObject((String)object);
					int code = jsonObject.optInt("Success");
					if(code == 1){
						// json2Object2 gets the raw reply text together with the current object,
						// and the object it returns replaces the field before the views are
						// filled.
						mAgentWithdraws = AgentWithdraws.json2Object2((String) object,mAgentWithdraws);
						// Only a successful load fills the views; on failure or code 2 they keep
						// their layout text.
						setData();						
					}else if(code == 2){
						goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFail(String message) {
				hideProgress();
				Toast.makeText(WithdrawDetailActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Each value is shown after its Chinese label. Null getters appear as the text "null", since
	 * string concatenation converts them.
	 */
	private void setData(){
		iv_name.setText("订单编号:  " + mAgentWithdraws.getCaseNumber());
		tv_addTime.setText("提现时间:  " + mAgentWithdraws.getAddTime());
		tv_1.setText("提现用户:  " + mAgentWithdraws.getWithdrawUser());
		tv_2.setText("提现金额:  " + mAgentWithdraws.getAmount() + " RMB");
		tv_3.setText("提现状态:  " + mAgentWithdraws.getStatus());
		tv_4.setText("收款银行:  " + mAgentWithdraws.getBank());
		tv_5.setText("银行卡号:  " + mAgentWithdraws.getCardNumber());
		tv_6.setText("收款人:  " + mAgentWithdraws.getCardOwner());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// Unlike the detail load, this request shows no progress dialog first, so the
			// hideProgress calls in its callbacks have nothing of their own to dismiss. The button
			// stays disabled until the answer comes, so repeated taps send the request once.
			title_right.setEnabled(false);
			GetDataHelper.payAgentWithdraw(mAgentWithdraws.getCaseNumber(), new GetDataHelper.Callback() {
				
				@Override
				public void onSuccess(Object object) {
					hideProgress();
					title_right.setEnabled(true);
					try {
						JSONObject jsonObject = new JSONObject((String)object);
						int code = jsonObject.optInt("Success");
						if(code == 1){
							// The caller receives result code 10235 and can refresh its list of
							// withdrawals.
							setResult(10235);
							Toast.makeText(WithdrawDetailActivity.this, "处理成功", Toast.LENGTH_LONG).show();
							finish();
						}else if(code == 2){
							goLogin(true);
						}else{
							String msg = jsonObject.optString("ResponseMsg");
							// The server's ResponseMsg is shown when present; otherwise a generic
							// retry message appears.
							Toast.makeText(WithdrawDetailActivity.this, TextUtils.isEmpty(msg) ? "处理失败，请重试" : msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike the detail load, a reply that is not valid JSON here still tells
						// the user the action failed.
						Toast.makeText(WithdrawDetailActivity.this, "处理失败，请重试", Toast.LENGTH_LONG).show();
					}
					
				}
				
				@Override
				public void onFail(String message) {
					hideProgress();
					title_right.setEnabled(true);
					Toast.makeText(WithdrawDetailActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
				}
			});
			break;
		default:
			break;
		}
	}

}
