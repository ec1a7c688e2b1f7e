/*
 * Shows a withdrawal screen that pays out the user's whole available balance to the bank card
 * saved in SharedPreferences. onCreate first checks for a saved card number. If there is none, it
 * opens one of two card-verification screens, chosen by the saved payment method, and closes
 * itself. Otherwise initView fills the card fields from preferences and initData asks the server
 * for the balances. The load callback stores the balances in fields that the submit handler later
 * reads. In every server reply, a "Success" value of 1 means success and 2 sends the user to
 * login.
 */
package com.fenbera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.SharedPreferencesUtil;
import com.fenbera.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TixianActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_left;
	private TextView title_center;
	private TextView title_right;
	private TextView tv_kahuhang;
	private TextView tv_yinhangkahao;
	private TextView tv_chikaren;
	private EditText tv_telephone;
	private TextView tv_ketixian;
	private TextView tv_tixianjine;
	private TextView tv_renminbi;
	private Button submit;
	private Button cancle;
	
	/**
	 * These are written only by the balance-load callback and stay null until it succeeds, so a
	 * submit made before then is refused with the amount shown as "null".
	 */
	private String TotalAmount;
	private String TotalUnpaiedAmount;
	private String AvailableAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);		
		// An empty or missing card number means no card is bound, so the form is never built and
		// only the redirect below runs.
		String cardNumber = SharedPreferencesUtil.GetStringConfig("User_CardNumber");
		if(TextUtils.isEmpty(cardNumber)){
			String method = SharedPreferencesUtil.GetStringConfig("User_PaymentMethod");
			// Only the exact value "BankCard" leads to BankCardVerify2; any other value, or none
			// at all, leads to BankCardVerify3.
			if("BankCard".equals(method)){
				Intent intent = new Intent(this,BankCardVerify2.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,BankCardVerify3.class);
				startActivity(intent);
			}
			// This screen is closed so that Back from the verification screen does not return
			// here; initView and initData are skipped.
			finish();
		}else{
			initView();
			initData();
		}
		
	}

	private void initView() {
		title_left = (TextView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left.setBackgroundResource(R.drawable.btn_before);
		title_center.setText("结账");
		tv_kahuhang = (TextView) findViewById(R.id.tv_kahuhang);
		tv_yinhangkahao = (TextView) findViewById(R.id.tv_yinhangkahao);
		tv_chikaren = (TextView) findViewById(R.id.tv_chikaren);
		tv_telephone = (EditText) findViewById(R.id.tv_telephone);
		tv_ketixian = (TextView) findViewById(R.id.tv_ketixian);
		tv_tixianjine = (TextView) findViewById(R.id.tv_tixianjine);
		tv_renminbi = (TextView) findViewById(R.id.tv_renminbi);
		submit = (Button) findViewById(R.id.submit);
		cancle = (Button) findViewById(R.id.cancle);
		
		
		// The bank, card number and holder are display-only TextViews filled from preferences, so
		// submit validates saved data rather than typed input. Only the phone field is editable.
		tv_kahuhang.setText(SharedPreferencesUtil.GetStringConfig("User_IssuingBank"));
		tv_yinhangkahao.setText(SharedPreferencesUtil.GetStringConfig("User_CardNumber"));
		tv_chikaren.setText(SharedPreferencesUtil.GetStringConfig("User_CardName"));
		title_left.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	private void initData() {
		showProgressDialog();
		GetDataHelper.huaBeiAmount(new GetDataHelper.Callback() {
			
			@Override
			public void onSuccess(Object object) {
				hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String)object);
					// optInt gives 0 when the key is missing, so a reply without "Success", or
					// with any code other than 1 or 2, leaves the balances blank with no message.
					int code = jsonObject.optInt("Success");
					if(code == 1){
						JSONObject jsonObj = jsonObject.getJSONObject("Body");
						TotalAmount = jsonObj.optString("TotalAmount");
						TotalUnpaiedAmount = jsonObj.optString("TotalUnpaiedAmount");
						AvailableAmount = jsonObj.optString("AvailableAmount");
						// The total amount goes to tv_tixianjine, the unpaid amount to tv_renminbi
						// and the available amount to tv_ketixian, which is the value submit
						// checks and sends.
						tv_tixianjine.setText(TotalAmount);
						tv_renminbi.setText(TotalUnpaiedAmount);
						tv_ketixian.setText(AvailableAmount);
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
				Toast.makeText(TixianActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.submit:                    //确定
			// These are read and trimmed, so a value made only of spaces counts as empty in the
			// checks below.
			String Bank = tv_kahuhang.getText().toString().trim();
			String CardNumber = tv_yinhangkahao.getText().toString().trim();
			String CardOwner = tv_chikaren.getText().toString().trim();
			String Telephone = tv_telephone.getText().toString().trim();
			// The amount check runs before the field checks. If AvailableAmount is not numeric, it
			// counts as 0, and the failure message below then shows the raw value, "null" included.
			if (!TextUtils.isEmpty(AvailableAmount) && StringUtil.toFloat(AvailableAmount, 0)>0) {
				if(TextUtils.isEmpty(Bank))
				{
					Toast.makeText(TixianActivity.this, "请选择开户行", Toast.LENGTH_SHORT).show();
					return;
				}
				// A card number under nine characters fails, for example "12345678" (8). No check
				// on digits is made here.
				if(TextUtils.isEmpty(CardNumber) || CardNumber.length()<9)
				{
					Toast.makeText(TixianActivity.this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each check returns at its first failure, so only one toast shows per tap.
				if(TextUtils.isEmpty(CardOwner) || !StringUtil.isChineseChar(CardOwner))
				{
					Toast.makeText(TixianActivity.this, "请输入正确的持卡人", Toast.LENGTH_SHORT).show();
					return;
				}	
				if(TextUtils.isEmpty(Telephone) || !StringUtil.checkPhone(Telephone))
				{
					Toast.makeText(TixianActivity.this, "手机号不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog();
				// The amount sent is AvailableAmount exactly as the server returned it, so the
				// user cannot choose a partial sum. The method label and the 2 are fixed for this
				// screen.
				GetDataHelper.withdraw(AvailableAmount, "银行卡", Bank, CardNumber, CardOwner, Telephone, 2,new GetDataHelper.Callback() {
					
					@Override
					public void onSuccess(Object object) {
						hideProgress();
						try {
							JSONObject jsonObject = new JSONObject((String)object);
							int code = jsonObject.optInt("Success");
							String ResponseMsg = jsonObject.optString("ResponseMsg");
							if(code == 1){
								// The calling activity receives result code 200, which it can use
								// to refresh its own balance.
								setResult(200);
								finish();
								Toast.makeText(TixianActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
							}else if(code == 2){
								goLogin(true);
							}else if(!TextUtils.isEmpty(ResponseMsg)){
								showDialog2("提示", ResponseMsg, new DialogCallBack() {
									
									@Override
									public void positive() {
										
									}
									
									@Override
									public void negative() {
										
									}
								});
							}else{
								Toast.makeText(TixianActivity.this, "提现失败，请重试", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(String message) {
						hideProgress();
						Toast.makeText(TixianActivity.this, "网络请求失败，请检查网络", Toast.LENGTH_LONG).show();
					}
				});
			}else{
				Toast.makeText(this, "提现金额不能为" + AvailableAmount, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancle:                              //取消
			finish();
			break;

		default:
			break;
		}
	}
	/** 下拉选择框 */
	private void showPop(final String[] items,final TextView anchor) {
		// Builds a dropdown that lists the given strings under the anchor view. Picking one copies
		// it into the anchor and closes the popup.
		View view = LayoutInflater.from(TixianActivity.this).inflate(R.layout.pop_shanhu, null);
		// Each string is wrapped in a one-entry map under the key "text", which the SimpleAdapter
		// below binds to the R.id.item view of each row.
		List<Map<String, String>> item = new ArrayList<Map<String, String>>();
		for(int i=0;i<items.length;i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", items[i]);
			item.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, item, R.layout.pop_shanhu_item, new String[] { "text" },new int[] { R.id.item });
		ListView listview = (ListView) view.findViewById(R.id.listview);
		listview.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shpen_bg_text));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		// Focusable plus outside-touchable lets a tap outside, or Back, close the popup without a
		// choice.
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor, 0, 0);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same items array the adapter was built from, so the
				// chosen text matches the tapped row.
				anchor.setText(items[position]);
				popupWindow.dismiss();
			}

		});
	}
}
