/*
 * Lets the user type a payment amount on an on-screen keypad, turns it into a server-side order,
 * and then opens a screen chosen from the links the order returns. Keypad clicks go through
 * onClick to setAmount, which edits the text in txt_pay_amount after a leading currency sign. The
 * submit area leads to getHuaBeiPoints, which checks the stored account status and the limits of
 * the first cached country. getConfig fetches service-fee points and channels into fields. Both
 * are then offered in two action sheets in turn before goNext posts the order.
 */
package com.fenbera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codescan.MipcaActivityCapture;
import com.mivato.R;
import com.fenbera.activity.AliPayActivity;
import com.fenbera.activity.AliPayActivity2;
import com.fenbera.activity.HuabeiPayActivity;
import com.fenbera.activity.MainActivity;
import com.fenbera.bean.Countriy;
import com.fenbera.bean.HuabeiOrder;
import com.fenbera.bean.PayMethod;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.SharedPreferencesUtil;
import com.fenbera.utils.StringUtil;
import com.fenbera.view.ActionSheetDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuabeiTxFragment2 extends Fragment implements View.OnClickListener {

	public MainActivity mainActivity = null;
	private TextView txt_pay_amount;
	private LinearLayout	ll_submit;
	private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8,
			btn_9, btn_0, btn_t;
	private ImageButton btn_d;
	/**
	 * Filled from the cached country reply; only its first entry is used, both for amount limits
	 * and for the country id sent with each order.
	 */
	private ArrayList<Countriy> countriyList = new ArrayList<Countriy>();
	/**
	 * Set while a country request is in flight so repeated calls of getPayCountries send only one
	 * request; every reply path clears it.
	 */
	private boolean isDoing = false;
	private View mview;
	private TextView title_left;
	private TextView title_center;
	private TextView title_right;
	private Countriy countriy;
	/**
	 * Amount in hundredths of the typed unit, kept from validation in getHuaBeiPoints until the
	 * order request in goNext; typing 12.5 stores 1250.
	 */
	private float payMoney;
	private ArrayList<PayMethod> payMethods;
	/**
	 * Fee choices and channel names from the server; an empty list means not loaded yet and makes
	 * getConfig request it again.
	 */
	private ArrayList<String> points = new ArrayList<String>();
	private ArrayList<String> channels = new ArrayList<String>();
	/**
	 * Fee picked in the first sheet, held here until the channel sheet's click fires.
	 */
	private String point = "";
	private String channel = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every dialog, toast, progress and login call in this class goes through this cast host,
		// so the fragment must be attached to a MainActivity.
		mainActivity = (MainActivity) getActivity();
		// Because onSaveInstanceState always writes true, a fragment rebuilt from saved state
		// always hides itself here.
		if ((savedInstanceState != null)
				&& savedInstanceState.getBoolean("isHidden")) {
			getFragmentManager().beginTransaction().hide(this) // 隐藏当前的fragment
					.commit();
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
		mview = inflater.inflate(R.layout.fragment_huabei_tx2, container, false);
		return mview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be found before anything else, since the keypad listeners and clearData after
		// an order rely on them.
		initView();
		// The country request runs asynchronously, so the lines below read the reply already
		// cached from an earlier run, not this one.
		if (countriyList == null
				|| countriyList.size() == 0) {
			getPayCountries();
		}
		String countries = SharedPreferencesUtil.GetStringConfig("huaBei_Countries");
		countriyList = Countriy.json2Object(countries);
		// Prefetches fee points and channels so that a later submit can show the sheets at once.
		if(points.size()==0 || channels.size()==0){
			getConfig();
		}
	}


	private void initView() {
		title_left = (TextView) mview.findViewById(R.id.title_left);
		title_center = (TextView) mview.findViewById(R.id.title_center);
		title_right = (TextView) mview.findViewById(R.id.title_right);
		title_center.setText("支付宝收款");
		txt_pay_amount = (TextView) mview.findViewById(R.id.txt_pay_amount);
		btn_1 = (Button) mview.findViewById(R.id.btn_1);
		btn_2 = (Button) mview.findViewById(R.id.btn_2);
		btn_3 = (Button) mview.findViewById(R.id.btn_3);
		btn_4 = (Button) mview.findViewById(R.id.btn_4);
		btn_5 = (Button) mview.findViewById(R.id.btn_5);
		btn_6 = (Button) mview.findViewById(R.id.btn_6);
		btn_7 = (Button) mview.findViewById(R.id.btn_7);
		btn_8 = (Button) mview.findViewById(R.id.btn_8);
		btn_9 = (Button) mview.findViewById(R.id.btn_9);
		btn_t = (Button) mview.findViewById(R.id.btn_t);
		btn_0 = (Button) mview.findViewById(R.id.btn_0);
		btn_d = (ImageButton) mview.findViewById(R.id.btn_d);
		ll_submit = (LinearLayout)mview.findViewById(R.id.ll_submit);


		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		btn_7.setOnClickListener(this);
		btn_8.setOnClickListener(this);
		btn_9.setOnClickListener(this);
		btn_0.setOnClickListener(this);
		btn_t.setOnClickListener(this);
		btn_d.setOnClickListener(this);
		ll_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if ( view== btn_1) {
			setAmount("1");
		} else if ( view== btn_2) {
			setAmount("2");
		} else if ( view== btn_3) {
			setAmount("3");
		} else if ( view== btn_4) {
			setAmount("4");
		} else if ( view== btn_5) {
			setAmount("5");
		} else if ( view== btn_6) {
			setAmount("6");
		} else if ( view== btn_7) {
			setAmount("7");
		} else if ( view== btn_8) {
			setAmount("8");
		} else if ( view== btn_9) {
			setAmount("9");
		} else if ( view== btn_0) {
			setAmount("0");
		} else if ( view== btn_t) {
			setAmount(".");
		}  else if ( view== btn_d) {
			setAmount("d");
		} else if ( view== ll_submit) {
			// Submit does nothing until at least one country has been loaded.
			if(countriyList != null && countriyList.size() > 0){
				getHuaBeiPoints();
			}
		}
	}
	private void setAmount( String value) {
		// The display always begins with the currency sign, so a length of 1 means nothing has
		// been typed yet.
		String amount = txt_pay_amount.getText().toString().trim();
		if ("d".equals(value)) { //退格
			// Backspace never removes the first character, which keeps the currency sign in place.
			if (amount.length() > 1) {
				txt_pay_amount.setText(amount.substring(0,
						amount.length() - 1));
			}
		} else {
			// A leading zero becomes "0." so the amount cannot start with redundant zeros; for
			// example "￥" plus "0" gives "￥0.", while "￥12" plus "0" gives "￥120". A leading point
			// gives "￥0." too, and a second point is ignored.
			if (".".equals(value) || "0".equals(value)) {
				if (amount.length() == 1) {
					amount += "0.";
					txt_pay_amount.setText(amount);
				} else if ("0".equals(value) || !amount.contains(".")) {
					amount += value;
					txt_pay_amount.setText(amount);
				}
			} else {
				amount += value;
				txt_pay_amount.setText(amount);
			}
		}
	}

	private void getHuaBeiPoints(){
		String userStatus =  SharedPreferencesUtil.GetStringConfig("Status");
		// Only an account whose stored status equals this exact string may continue; any other
		// value, including a missing one, shows a notice and stops.
		if(!"通过".equals(userStatus)){
			mainActivity.showDialog2("提示", "未审核完成的账户暂不能花呗支付", new DialogCallBack() {
				@Override
				public void positive() {
				}
				@Override
				public void negative() {

				}
			});
			return;
		}
		countriy=countriyList.get(0);
		String strPayMoney = txt_pay_amount.getText().toString().replace("￥", "").trim();
		int maximum = countriy.getMaximumAmount();
		int minmum = countriy.getMinimumAmount();
		// Limits are compared in hundredths, so typing 12.5 gives 1250. With a minimum of 100,
		// typing 0.5 gives 50 and is rejected.
		payMoney = StringUtil.toFloat(strPayMoney,0)*100;
		// Text holding only the sign is empty after stripping, so it is rejected together with
		// out-of-range amounts.
		if (TextUtils.isEmpty(strPayMoney) || payMoney > maximum || payMoney < minmum) {
			Toast.makeText(mainActivity, "刷卡金额要在"+minmum+"～"+maximum+"之间", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// If either list is still missing, the fetch starts and this tap ends without a sheet; the
		// user must submit again once the replies arrive.
		if(points.size()==0 || channels.size()==0 ){
			getConfig();
		}else{
			showActionSheetDialogPoint(points, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// The listener's index is treated as 1-based, so sheet item k maps to list
					// entry k-1.
					point = points.get(which-1);
					// Posting defers the channel sheet until the current click handling has
					// returned.
					mview.post(new Runnable() {
						@Override
						public void run() {
							showActionSheetDialogChannel(channels,new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									goNext(point,channels.get(which-1));
								}
							});
						}
					});


				}
			});
		}


	}

	//包含服务费和签约通道
	private void getConfig(){
		// The two requests are independent and each is sent only while its own list is empty, so a
		// list already filled is not fetched again.
		if(points.size() == 0){
			GetDataHelper.getHuaBeiPoints(new GetDataHelper.Callback() {
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						int code = jsonObject.optInt("Success");
						String msg = jsonObject.optString("ResponseMsg");
						// getJSONArray throws when Body is missing or not an array; the catch
						// below only prints the trace.
						JSONArray jsonArray = jsonObject.getJSONArray("Body");
						if(code == 1 && jsonArray.length()> 0){
							// A submit before this reply sends a second request, so the list is refilled,
							// not appended to.
							points.clear();
							for(int i= 0 ;i< jsonArray.length();i++){
								points.add(jsonArray.get(i).toString());
							}
						}else if(code == 2){
							// Code 2 sends the user to log in; any other failing code shows the
							// server message.
							mainActivity.goLogin(true);
						}else{
							mainActivity.showDialog2("提示", msg, new DialogCallBack() {
								@Override
								public void positive() {
								}

								@Override
								public void negative() {

								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String msg) {
					Toast.makeText(mainActivity, "网络请求失败,请重试!", Toast.LENGTH_LONG)
							.show();
				}
			});
		}

		if(channels.size()== 0){
			GetDataHelper.getHuaBeiChannel(new GetDataHelper.Callback() {
				@Override
				public void onSuccess(Object object) {
					try {
						JSONObject jsonObject = new JSONObject((String) object);
						int code = jsonObject.optInt("Success");
						String msg = jsonObject.optString("ResponseMsg");
						JSONArray  jsonArray = jsonObject.getJSONArray("Body");
						if(code == 1 && jsonArray.length()> 0){
							channels.clear();
							for(int i= 0 ;i< jsonArray.length();i++){
								channels.add(jsonArray.get(i).toString());
							}
						}else if(code == 2){
							mainActivity.goLogin(true);
						}else{
							mainActivity.showDialog2("提示", msg, new DialogCallBack() {
								@Override
								public void positive() {
								}

								@Override
								public void negative() {

								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String msg) {
					Toast.makeText(mainActivity, "网络请求失败,请重试!", Toast.LENGTH_LONG)
							.show();
				}
			});
		}



	}


	private void showActionSheetDialogPoint(ArrayList<String> points, ActionSheetDialog.OnSheetItemClickListener listener) {
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		actionSheetDialog.setTitle("请设置服务费");
		for (int i = 0; i < points.size(); i++) {
			String strPoint = points.get(i);
			// Each fee is shown with a percent sign appended, but the stored string without the
			// sign is what goNext sends.
			actionSheetDialog.addSheetItem(strPoint + "%", ActionSheetDialog.SheetItemColor.Blue, listener);
		}
		actionSheetDialog.show();
	}

	private void showActionSheetDialogChannel(ArrayList<String> channels, ActionSheetDialog.OnSheetItemClickListener listener) {
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		actionSheetDialog.setTitle("请设置通道");
		for (int i = 0; i < channels.size(); i++) {
			String strChannel = channels.get(i);
			actionSheetDialog.addSheetItem(strChannel , ActionSheetDialog.SheetItemColor.Blue, listener);
		}
		actionSheetDialog.show();
	}

	//生成花呗订单
	private void goNext(String orderPoint,String channel) {
		// The progress dialog is hidden again in both the success and the failure callback.
		mainActivity.showProgressDialog();
		// The amount is sent as the float's string form, so 1250 goes out as "1250.0".
		GetDataHelper.huaBeiNewOrder(payMoney+"",orderPoint,channel,countriy.getCountryId()+"","", "", new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				mainActivity.hideProgress();
				try {
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					String msg = jsonObject.optString("ResponseMsg");
					if (code == 1) {
						HuabeiOrder huabeiOrder = HuabeiOrder.json2Object((String) object);
						String barcodePayUrl = huabeiOrder.getBarcodePayUrl();
						String aliPayUrl = huabeiOrder.getAliPayUrl();
						String chargeUrl = huabeiOrder.getChargeUrl();
						String payUrl = huabeiOrder.getPayUrl();
						// The first non-empty link picks the screen, checked in the order
						// barcodePayUrl, aliPayUrl, chargeUrl, payUrl; each screen receives the
						// order under the extra HuabeiOrder.
						if (!TextUtils.isEmpty(barcodePayUrl)) {
							Intent intent = new Intent();
							intent.setClass(mainActivity, MipcaActivityCapture.class);
							// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing capture
							// screen in the task instead of stacking a new one on them.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("HuabeiOrder",huabeiOrder);// 传递过去数据
							mainActivity.startActivity(intent);
						} else if (!TextUtils.isEmpty(aliPayUrl)) {
							Intent intent = new Intent(mainActivity,AliPayActivity2.class);
							intent.putExtra("HuabeiOrder", huabeiOrder);
							mainActivity.startActivity(intent);
						} else if (!TextUtils.isEmpty(chargeUrl)) {
							Intent intent = new Intent(mainActivity,AliPayActivity.class);
							intent.putExtra("HuabeiOrder", huabeiOrder);
							mainActivity.startActivity(intent);
						} else if (!TextUtils.isEmpty(payUrl)) {
							Intent intent = new Intent(mainActivity,HuabeiPayActivity.class);
							intent.putExtra("HuabeiOrder", huabeiOrder);
							mainActivity.startActivity(intent);
						}
						// The keypad is reset after any successful reply, even when all four links
						// are empty and no screen opens.
						clearData();
					} else if (code == 2) {
						mainActivity.goLogin(true);
					} else {
						// A failure that carries no message shows nothing beyond hiding the
						// progress dialog.
						if (!TextUtils.isEmpty(msg)) {
							mainActivity.showDialog2("提示", msg,new DialogCallBack() {
								@Override
								public void positive() {
								}
								@Override
								public void negative() {

								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {
				Toast.makeText(mainActivity, "网络请求失败,请重试!", Toast.LENGTH_LONG)
						.show();
				mainActivity.hideProgress();
			}
		});
	}

	// 获取开通花呗的国家
	private void getPayCountries() {
		// Calls made while a request is pending are dropped, not queued.
		if (!isDoing) {
			isDoing = true;
			String userName = SharedPreferencesUtil.GetStringConfig("UserName");

			GetDataHelper.huaBeiCountries(userName, new GetDataHelper.Callback() {
				@Override
				public void onSuccess(Object object) {
					try {
						final JSONObject jsonObject = new JSONObject((String) object);
						final int code = jsonObject.optInt("Success");
						String msg = jsonObject.optString("ResponseMsg");
						// When the server sends a message, the reply is only cached after the user
						// presses the dialog's positive button; the negative button leaves the
						// cache and the list unchanged.
						if (!TextUtils.isEmpty(msg)) {
							mainActivity.showDialog2("\u93bb\u612e\u305a", msg,new DialogCallBack() {
										@Override
										public void positive() {
											if (code == 1) {
												// The whole raw reply is stored under the key that
												// onActivityCreated reads, so later visits start
												// from it.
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
						// isDoing is cleared as soon as the reply is parsed, before any dialog is
						// answered.
						isDoing = false;
					} catch (JSONException e) {
						e.printStackTrace();
						isDoing = false;
					}
				}

				@Override
				public void onFail(String msg) {
					isDoing = false;
					Toast.makeText(mainActivity, "\u7f03\u6220\u7cb6\u7487\u950b\u7730\u6fb6\u8fab\u89e6\u951b\u5c83\ue1ec\u59ab\ufffd\u93cc\u30e7\u7d89\u7f01\ufffd", Toast.LENGTH_LONG)
							.show();
				}
			});
		}

	}

	/**
	 * Resets the display to just the currency sign, the state that setAmount and getHuaBeiPoints
	 * treat as empty.
	 */
	public void clearData() {
		txt_pay_amount.setText("￥");
	}
}
