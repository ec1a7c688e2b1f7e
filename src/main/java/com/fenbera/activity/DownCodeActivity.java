/*
 * Lets the user hand activation codes down to the agent passed in the intent as agentUser. Codes
 * of the chosen type (3 or 4, toggled by cb_1 and cb_2) are fetched through
 * GetDataHelper.getJihuoCodes into one of two lists. Each type keeps its own list and selected
 * count, so switching back shows the earlier selection without a refetch. A count typed in
 * tv_vaule2 only takes effect once tv_select confirms it. The title-bar action then sends the
 * first that many codes of the current list, with the value of tv_vaule3, through
 * GetDataHelper.allocateCodes.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.adapter.CodeListAdapter;
import com.fenbera.bean.AgentUser;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:DownCodeActivity
 * @Description:激活码下拨
 */
public class DownCodeActivity extends BaseActivity implements View.OnClickListener{
	private AgentUser agentUser;
	private TextView title_left,title_center,title_right;
	private TextView tv_select, tv_select2;
	private TextView tv_vaule1;
	private EditText tv_vaule2, tv_vaule3;
	private ImageView cb_1,cb_2;
	private ListView lv;
	private TextView number_tip;
	
	private ArrayList<String> userCodeList = new ArrayList<String>(); //用户拥有的激活码
	private ArrayList<String> agentCodeList = new ArrayList<String>(); //下级代理拥有的激活码
	private int userSelectSice = 0; //用户下拨选择的激活码数量
	private int agentSelectSice = 0; //代理下拨选择的激活码数量
	private CodeListAdapter codeListAdapter;
	/**
	 * Every handler uses this to pick its list, count and request type; it starts at 3, so the
	 * fetch made in onCreate asks for type 3 codes.
	 */
	private int type = 3; //3: 用户激活码, 4: 代理激活码

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_jihuoma);
		// initView puts this agent's user name into tv_vaule1 at once, so the extra has to be read
		// first and must be present.
		agentUser = (AgentUser) getIntent().getSerializableExtra("agentUser");
		initView();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(){
		title_left=(TextView) findViewById(R.id.title_left);
		title_center=(TextView) findViewById(R.id.title_center);
		title_right=(TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("下拨激活码");
		title_left.setOnClickListener(this);
		title_right.setText("下拨");
		title_right.setOnClickListener(this);
		tv_vaule1 = (TextView) findViewById(R.id.tv_vaule1);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_vaule2 = (EditText) findViewById(R.id.tv_vaule2);
		number_tip = (TextView) findViewById(R.id.number_tip);
		tv_select2 = (TextView) findViewById(R.id.tv_select2);
		tv_vaule3 = (EditText) findViewById(R.id.tv_vaule3);
		cb_1 = (ImageView) findViewById(R.id.cb_1);
		cb_2 = (ImageView) findViewById(R.id.cb_2);
		lv = (ListView) findViewById(R.id.lv);
		codeListAdapter = new CodeListAdapter(DownCodeActivity.this);
		lv.setAdapter(codeListAdapter);
		
		tv_vaule1.setText(agentUser.getUserName());
		tv_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field counts as 0. A count larger than the current list, or one that is
				// no int (too large, or not digits), is rejected, and the field goes back to the last
				// accepted count.
				int selectSice = 0;
				String inputText = tv_vaule2.getText().toString();
				if (inputText != null && !TextUtils.isEmpty(inputText)) {
					try {
						selectSice = Integer.valueOf(tv_vaule2.getText().toString());
					} catch (NumberFormatException e) {
						selectSice = Integer.MAX_VALUE;
					}
				}
				if (type == 3) {
					// Example: with 5 user codes, typing 7 shows the toast and restores the last
					// accepted count, say 2; typing 3 stores 3 and the tip reads 已选:3 可用激活码：5.
					if (selectSice > userCodeList.size()) {
						Toast.makeText(DownCodeActivity.this, "激活码数不够", Toast.LENGTH_LONG).show();
						tv_vaule2.setText(userSelectSice + "");
					} else {
						// The accepted count is stored per type, so it survives switching to the
						// other type and back.
						userSelectSice = selectSice;
						codeListAdapter.setContent(userSelectSice);
						setNumberTip();
					}
				} else if (type == 4) {
					if (selectSice > agentCodeList.size()) {
						Toast.makeText(DownCodeActivity.this, "激活码数不够", Toast.LENGTH_LONG).show();
						tv_vaule2.setText(agentSelectSice + "");
					} else {
						agentSelectSice = selectSice;
						codeListAdapter.setContent(agentSelectSice);
						setNumberTip();
					}
				}
			}
		});
		
		cb_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type != 3) {
					type = 3;
					tv_vaule3.setEnabled(true);
					cb_1.setBackgroundResource(R.drawable.register_accede_selected);
					cb_2.setBackgroundResource(R.drawable.register_accede_unselected);
					// The list of the chosen type is fetched only while it is empty; a list
					// already loaded is shown again with its stored count and no request.
					if (userCodeList == null || userCodeList.size() == 0) {
						initData();
					} else {
						codeListAdapter.setContent(userCodeList);
						codeListAdapter.setContent(userSelectSice);
						setNumberTip();
					}
				}
			}
		});
		cb_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type != 4) {
					// Type 4 forces this field to "0" and locks it, so allocating agent codes
					// sends a scanPayg of "0"; cb_1 unlocks it again but leaves the value as it
					// is.
					tv_vaule3.setText("0");
					tv_vaule3.setEnabled(false);
					type = 4;
					cb_2.setBackgroundResource(R.drawable.register_accede_selected);
					cb_1.setBackgroundResource(R.drawable.register_accede_unselected);
					if (agentCodeList == null || agentCodeList.size() == 0) {
						initData();
					} else {
						codeListAdapter.setContent(agentCodeList);
						codeListAdapter.setContent(agentSelectSice);
						setNumberTip();
					}
				}
			}
		});
	}
	
	private void initData() {
		showProgressDialog();
		// onSuccess reads type again when the reply arrives to choose which list the codes are
		// appended to.
		GetDataHelper.getJihuoCodes(type, new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object result) {
				hideProgress();
				try {
					JSONObject json = new JSONObject((String) result);
					int success = json.optInt("Success");
					if (success == 1) {
						String body = json.optString("Body");
						// An empty Body means there are no codes. The list and tip are still
						// refreshed so the screen shows zero available codes of this type.
						if (TextUtils.isEmpty(body)) {
							codeListAdapter.setContent(type == 3 ? userCodeList : agentCodeList);
							setNumberTip();
							return;
						}
						
						// Body holds codes separated by commas, appended in order; "A,B,C" adds
						// three entries and the tip then shows 可用激活码：3. String.split drops
						// trailing empty pieces, so "A,B," adds two.
						String[] codeArr = body.split(",");
						for (int i = 0; i < codeArr.length; i++) {
							if (type == 3) {
								userCodeList.add(codeArr[i]);
								setNumberTip();
								codeListAdapter.setContent(userCodeList);
							} else if (type == 4) {
								agentCodeList.add(codeArr[i]);
								setNumberTip();
								codeListAdapter.setContent(agentCodeList);
							}
						}
					} else if (success == 2) {
						goLogin(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String message) {
				hideProgress();
				Toast.makeText(DownCodeActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right: { // 下拨
			String codes = "";
			int selectSice = 0;
			ArrayList<String> array = null;
			if (type == 3) {
				selectSice = userSelectSice;
				array = userCodeList ;
			} else if (type == 4) {
				selectSice = agentSelectSice;
				array = agentCodeList;
			}
			// The count comes from the stored value set by tv_select, not from tv_vaule2 directly,
			// so a number typed but never confirmed is not used; 0 means nothing was confirmed.
			if (selectSice <= 0) {
				Toast.makeText(this, "请填写激活码数", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Codes are taken from the start of the list and joined with a trailing comma: with
			// A,B,C,D and a count of 2, codes is "A,B,". The count never exceeds the list size,
			// because tv_select only stores values up to the size and the lists only grow.
			for (int i = 0; i < selectSice; i++) {
				codes += array.get(i) + ",";
			}

			// An empty tv_vaule3 is sent as "0".
			String scanPayg = TextUtils.isEmpty(tv_vaule3.getText().toString()) ? "0" : tv_vaule3.getText().toString();
			GetDataHelper.allocateCodes(agentUser.getUserName(), codes, scanPayg, new GetDataHelper.Callback() {
				@Override
				public void onSuccess(Object result) {
					hideProgress();
					try {
						JSONObject json = new JSONObject((String) result);
						int success = json.optInt("Success");
						String ResponseMsg = json.optString("ResponseMsg");
						
						if (success == 1) {
							Toast.makeText(DownCodeActivity.this, "下拨成功", Toast.LENGTH_LONG).show();
							finish();
						} else if(success == 2) {
							goLogin(true);
						} else {
							// A failure reply with a server message shows it in a dialog whose
							// callbacks do nothing; without a message, a generic toast is shown
							// and the screen stays open for another try.
							if (!TextUtils.isEmpty(ResponseMsg)) {
								showDialog2("提示", ResponseMsg, new DialogCallBack() {
									@Override
									public void positive() { 
									}
									@Override
									public void negative() {
									}
								});
							} else {
								Toast.makeText(DownCodeActivity.this, "下拨失败，请重试", Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(String message) {
					hideProgress();
					Toast.makeText(DownCodeActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
					
				}
			});
			break;
		}
		default:
			break;
		}
	}
	
	//设置已选和可选的激活码
	private void setNumberTip() {
		// Writes the stored count of the current type back into tv_vaule2, replacing any
		// unconfirmed number typed there, and shows that count beside the size of the current
		// list.
		if (type == 3) {
			number_tip.setText("已选:" + userSelectSice + "        可用激活码：" + userCodeList.size());
			tv_vaule2.setText(userSelectSice + "");
		} else if (type == 4) {
			number_tip.setText("已选:" + agentSelectSice + "        可用激活码：" + agentCodeList.size());
			tv_vaule2.setText(agentSelectSice + "");
		}
	}
}
