/*
 * Form for paying an amount in a chosen country's currency: the user picks a country from a popup,
 * types an amount, and sees it converted with that country's exchange rate, plus a payer name and
 * account. Country data comes from GetDataHelper.huaBeiCountries, is cached under
 * "huaBei_Countries" through SharedPreferencesUtil and is parsed into countriyList; mPosition
 * holds the picked index. Submitting with a country chosen fetches the server time and passes an
 * hour to goNext. goNext checks the stored account status, the converted amount against the
 * country's limits, the hour against its time window, and that name and account are filled in,
 * stopping at the first failed rule.
 */
package com.fenbera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivato.R;
import com.fenbera.activity.MainActivity;
import com.fenbera.bean.Countriy;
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

public class HuabeiTxFragment extends Fragment implements View.OnClickListener {
	private View mview;
	private TextView title_left, title_center, title_right;
	private EditText et_pay_money,et_name,et_zfb_accounts;
	private TextView tv_rmb_money,tv_notify,tv_danwei;
	private Button submit;
	private TextView tv_guojia_content;
	private RelativeLayout rl_guojia;
	/**
	 * Parsed country entries; the popup rows, mPosition and every conversion index into this list.
	 */
	private ArrayList<Countriy> countriyList=new ArrayList<Countriy>();
	/**
	 * Index into countriyList of the chosen country, -1 until the user picks one.
	 */
	private int mPosition =-1;
	/**
	 * Set while a country request is pending so repeated calls send no second request; each
	 * callback clears it.
	 */
	private boolean isDoing=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later code such as initView and getPayCountries uses mainActivity, and this cast throws
		// ClassCastException if the host is not a MainActivity.
		mainActivity = (MainActivity) getActivity();
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isHidden")) {
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isHidden", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.fragment_huabei_tx, container, false);
		return mview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// On first creation the list is empty, so a network refresh is started; the next line then
		// fills the list from the cache, and a code-1 reply later replaces it.
		if(countriyList==null ||countriyList.size()==0){
			getPayCountries();
		}
		countriyList=Countriy.json2Object(SharedPreferencesUtil.GetStringConfig("huaBei_Countries"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int SCANNIN_GREQUEST_CODE = 1111111;

	private void initView() {
		title_left = (TextView) mview.findViewById(R.id.title_left);
		title_center = (TextView) mview.findViewById(R.id.title_center);
		title_right = (TextView) mview.findViewById(R.id.title_right);
		title_center.setText("支付宝消费");

		et_pay_money=(EditText)mview.findViewById(R.id.et_pay_money);
		tv_danwei =(TextView)mview.findViewById(R.id.tv_danwei);
		tv_rmb_money=(TextView)mview.findViewById(R.id.tv_rmb_money);
		et_name=(EditText)mview.findViewById(R.id.et_name);
		et_zfb_accounts=(EditText)mview.findViewById(R.id.et_zfb_accounts);
		tv_notify = (TextView)mview.findViewById(R.id.tv_notify);
		submit =(Button)mview.findViewById(R.id.submit);
		submit.setOnClickListener(this);

		// Recomputes the converted amount on every edit of the typed amount.
		et_pay_money.addTextChangedListener(new EditChangedListener());
		rl_guojia=(RelativeLayout)mview.findViewById(R.id.rl_guojia);
		tv_guojia_content=(TextView)mview.findViewById(R.id.tv_guojia_content);
		rl_guojia.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if (view == rl_guojia) {
			showPopCountry();
		}

		if (view == submit) { 
			// Submit does nothing, with no message, until a country is chosen (mPosition at least
			// 0).
			if(countriyList!=null && countriyList.size() >= 0 && mPosition>=0){
				getServerTime();
			}
		}
	}
	/**
	 * Shows the progress dialog; goNext hides it on each of its return paths, as does the branch
	 * for codes other than 1 and 2.
	 */
	private void getServerTime() {
		mainActivity.showProgressDialog();
		GetDataHelper.getServerTime(new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					// The Body value is treated as an hour and compared with the country's start
					// and end hours; optInt gives 0 when it is missing.
					int time = jsonObject.optInt("Body");
					if (code == 1) {
						goNext(time);
					} else if (code == 2) {
						mainActivity.goLogin(true);
					} else {
						mainActivity.hideProgress();
						Toast.makeText(mainActivity, jsonObject.optString("ResponseMsg"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				// fall back to the local hour when the server time is unavailable
				Time t = new Time();
				t.setToNow();
				// Time.hour is the local hour of day, 0 to 23.
				goNext(t.hour);
			}
		});

	}

	/**
	 * Checks run in a fixed order and the first failure shows a message, hides progress and
	 * returns; when all pass, only the progress dialog is hidden.
	 */
	private void goNext(int hour) {
		String userStatus = SharedPreferencesUtil.GetStringConfig("Status");
		// The status must equal this exact string; a missing value fails the check.
		if (!"通过".equals(userStatus)) {
			mainActivity.showDialog2("提示", "未审核完成的账户暂不能花呗支付", new DialogCallBack() {

				@Override
				public void positive() {
				}

				@Override
				public void negative() {
				}
			});
			mainActivity.hideProgress();
			return;
		}
		// Index is valid because onClick calls getServerTime only when mPosition is at least 0.
		Countriy countriy= countriyList.get(mPosition);
		String payMoney=et_pay_money.getText().toString().trim();
		String rmbMoney=tv_rmb_money.getText().toString().trim();
		String payer=et_name.getText().toString().trim();
		String accounts=et_zfb_accounts.getText().toString().trim();
		int maximum=countriy.getMaximumAmount();
		int minmum=countriy.getMinimumAmount();
		
		// Limits apply to the converted figure shown in tv_rmb_money, not the typed amount.
		// Example: typed 100 at rate 0.5 shows 50.0; with limits 100 to 5000, 50.0 is rejected.
		float paymun = StringUtil.toFloat(rmbMoney, 0);
 		if(TextUtils.isEmpty(payMoney) || paymun > maximum || paymun < minmum){
			Toast.makeText(mainActivity, "刷卡金额要在"+minmum+"～"+maximum+"之间", Toast.LENGTH_LONG).show();
			mainActivity.hideProgress();
			return;
		}
  		int starttime =countriy.getStartTime();
		int endtime=countriy.getEndTime();
		// Start hour is inclusive and end hour exclusive: with 9 and 21, hour 9 passes and hour 21
		// fails.
		if(starttime<=hour && endtime>hour){
			
		}else{
			Toast.makeText(mainActivity, "时间要在"+starttime+"～"+endtime+"之间", Toast.LENGTH_LONG).show();
			mainActivity.hideProgress();
			return;
		}
		
		if(TextUtils.isEmpty(payer)){
			Toast.makeText(mainActivity, "支付宝姓名不正确", Toast.LENGTH_LONG).show();
			mainActivity.hideProgress();
			return;
		}
		
		if(TextUtils.isEmpty(accounts)){
			Toast.makeText(mainActivity, "支付宝账号不正确", Toast.LENGTH_LONG).show();
			mainActivity.hideProgress();
			return;
		}
		mainActivity.hideProgress();
	}

	/**
	 * Runs at most one request at a time because of isDoing; the progress dialog is hidden when
	 * the reply or the failure arrives.
	 */
	private void getPayCountries() {
		if(!isDoing){
			isDoing=true;
			mainActivity.showProgressDialog();
		GetDataHelper.huaBeiCountries(
				SharedPreferencesUtil.GetStringConfig("UserName"),
				new GetDataHelper.Callback() {
					@Override
					public void onSuccess(final Object object) {
						mainActivity.hideProgress();
						try {
							final JSONObject jsonObject = new JSONObject(
									(String) object);
							final int code = jsonObject.optInt("Success");
							String msg = jsonObject.optString("ResponseMsg");
							// When the reply carries a message it is shown first, and a code-1
							// list is cached and applied only if the user presses the positive
							// button; the negative button leaves the list unchanged.
							if (!TextUtils.isEmpty(msg)) {
								mainActivity.showDialog2("提示", msg,
										new DialogCallBack() {
											@Override
											public void positive() {
												if (code == 1) {
													// Raw reply text is cached so onActivityCreated can
													// rebuild the list without waiting for the network.
													SharedPreferencesUtil.SetStringConfig("huaBei_Countries",(String) object);
													countriyList = Countriy.json2Object((String) object);
												}
											}
											@Override
											public void negative() {
											}
										});
							} else {
								if (code == 1) {
									if (code == 1) {
										SharedPreferencesUtil.SetStringConfig("huaBei_Countries",(String) object);
										countriyList = Countriy.json2Object((String) object);
									}
								}
							}
							// Cleared once the dialog is shown, before the user answers it.
							isDoing=false;
						} catch (JSONException e) {
							e.printStackTrace();
							isDoing=false;
						}
					}

					@Override
					public void onFail(String msg) {
						isDoing=false;
						mainActivity.hideProgress();
						Toast.makeText(mainActivity, "网络请求失败，请检查网络",Toast.LENGTH_LONG).show();
					}
				});
		}
	}
	public MainActivity mainActivity = null;
	private void showPopCountry() {
		// With no country data there is nothing to pick, so the popup is not shown.
		if (countriyList ==null ||countriyList.size() == 0) {
			Toast.makeText(mainActivity, "获取刷卡国家数据失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		View view = LayoutInflater.from(mainActivity).inflate(
				R.layout.pop_shanhu, null);
		
		// One single-key map per country, in list order, so row positions match countriyList
		// indexes.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
 		for (int i = 0; i < countriyList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
  			map.put("text",countriyList.get(i).getCountryName());
			list.add(map);
 		}
		SimpleAdapter adapter = new SimpleAdapter(mainActivity, list,R.layout.pop_shanhu_item, new String[] { "text" }, new int[] { R.id.item });
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		// The background, outside-touch and focus settings below together let a tap outside the
		// popup close it.
		final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shpen_bg_text));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.showAsDropDown(tv_guojia_content, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// position indexes countriyList directly because the rows were built from it in
				// the same order.
				tv_guojia_content.setText(
						countriyList.get(position).getCountryName());
 				mPosition = position;
				String srt = et_pay_money.getText().toString().trim();
				// Recomputes the conversion with the new country's rate. Example: typed 200 at
				// rate "0.5" shows 100.0.
				if (!TextUtils.isEmpty(srt) && countriyList !=null&&countriyList.size() > 0&& mPosition >=0) {
					float rmbAmount=   StringUtil.toFloat(srt, 0) 
							* StringUtil.toFloat(countriyList.get(mPosition).getExchangeRate(), 0);
 					tv_rmb_money.setText(rmbAmount + "");
				}
 				// Shows the chosen country's comments and currency unit beside the amount.
 				tv_notify.setText(countriyList.get(mPosition).getComments());
 				tv_danwei.setText(countriyList.get(mPosition).getCurrency());
				String sharpAll=countriyList.get(mPosition).getShanghu();
				String[] shanghuLists =sharpAll.split(",");
				popupWindow.dismiss();
			}
		});
	}

	class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setRMbtext();
		}
	}

	/**
	 * Shows the product of amount and rate as a float string such as "100.0", or clears it when
	 * the amount is empty or no country is chosen.
	 */
	private void setRMbtext() {
		String srt = et_pay_money.getText().toString().trim();
		if (!TextUtils.isEmpty(srt) && countriyList!=null && countriyList.size()>0&& mPosition >=0) {
			float rmbAmount=   StringUtil.toFloat(srt, 0) 
					* StringUtil.toFloat(countriyList.get(mPosition).getExchangeRate(), 0);
			tv_rmb_money.setText(rmbAmount + "");
		}else{
			tv_rmb_money.setText("");
		}
	}
 
	/**
	 * Requires a chosen country; with mPosition still -1, get throws IndexOutOfBoundsException.
	 */
	public String getHoubi(){
		return countriyList.get(mPosition).getCurrency();
	}
	
	/**
	 * Resets the inputs and the country label, but leaves mPosition and countriyList as they are,
	 * so conversion still uses the last chosen country's rate.
	 */
	public void clearData() {
		et_pay_money.setText("");
		tv_rmb_money.setText("");
		et_name.setText("");
		et_zfb_accounts.setText(""); 
		tv_guojia_content.setText("点击选择");
	}
}
