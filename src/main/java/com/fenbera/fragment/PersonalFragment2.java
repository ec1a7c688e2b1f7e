/*
 * Shows the user's profile page. Its views are filled from values kept in SharedPreferencesUtil,
 * and a balance is fetched over the network each time the fragment resumes. onActivityCreated
 * binds the views and click handlers once, and onResume then refreshes their text through initData
 * and getHuabeiAmount, so both rely on initView having run first. onClick sends taps to other
 * activities; some are started through the host MainActivity with request codes 100 and 101.
 * Logout clears the stored user data and redraws the logged-out state, and a reply code of 2 from
 * the balance request sends the user to login.
 */
package com.fenbera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivato.R;
import com.fenbera.activity.AgentUserActivity;
import com.fenbera.activity.AgentWithdrawsActivity;
import com.fenbera.activity.BankCardVerify2;
import com.fenbera.activity.BankCardVerify3;
import com.fenbera.activity.IDVerificationActivity;
import com.fenbera.activity.JihuoCodeActivity;
import com.fenbera.activity.MainActivity;
import com.fenbera.activity.NotifyListActivity;
import com.fenbera.activity.ResetpwdActivity;
import com.fenbera.activity.TixianActivity;
import com.fenbera.httphelper.GetDataHelper;
import com.fenbera.utils.DialogCallBack;
import com.fenbera.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 * 
 */
public class PersonalFragment2 extends Fragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; every findViewById in initView reads from it, so
	 * initView must run after onCreateView.
	 */
	private View mview;
	/**
	 * Cached in onCreate and used as the context for intents, dialogs, goLogin and
	 * startActivityForResult; the cast throws ClassCastException if the host is any other
	 * activity.
	 */
	private MainActivity mainActivity;
	private TextView title_left, title_center, title_right,tv_name,tv_EndTime,tv_shiming,tv_id,tv_userphone,tv_bindpay,
	tv_Referee,tv_RegTime,tv_RemainDays,tv_resetpwd,tv_complaints,tv_exit,tv_huaBeiamount;
	private LinearLayout layout_huaBeiamount;
	private LinearLayout ll_shiming;
	private ImageView iv_face;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		// onSaveInstanceState always writes true, so every restored instance starts hidden and the
		// host has to show it again.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
			// 解决重叠的问题
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written unconditionally, so the flag records that state was saved, not whether the
		// fragment was really hidden.
		outState.putBoolean("isHidden", true); // 让系统认为fragment已被隐藏
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview =inflater.inflate(R.layout.activity_personalinfo2, container, false);
		return mview;
	}

	/**
	 * Views are looked up here, which runs before onResume, so the fields are set by the time
	 * initData uses them.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so preference values written while another screen was in front
		// appear on return.
		initData();
		getHuabeiAmount();
		super.onResume();
	}

	private void initView() {
		title_left = (TextView) mview.findViewById(R.id.title_left);
		title_center = (TextView) mview.findViewById(R.id.title_center);
		title_right = (TextView) mview.findViewById(R.id.title_right);
		title_center.setText("我的");
		iv_face=(ImageView)mview.findViewById(R.id.iv_face);
		tv_name=(TextView)mview.findViewById(R.id.tv_name);
		tv_EndTime=(TextView)mview.findViewById(R.id.tv_EndTime);
		tv_shiming=(TextView)mview.findViewById(R.id.tv_shiming);
		tv_id=(TextView)mview.findViewById(R.id.tv_id);
		tv_userphone=(TextView)mview.findViewById(R.id.tv_userphone);
		tv_bindpay=(TextView)mview.findViewById(R.id.tv_bindpay);
		tv_Referee=(TextView)mview.findViewById(R.id.tv_Referee);
		tv_RegTime=(TextView)mview.findViewById(R.id.tv_RegTime);
		tv_RemainDays=(TextView)mview.findViewById(R.id.tv_RemainDays);
		tv_resetpwd=(TextView)mview.findViewById(R.id.tv_resetpwd);
		tv_complaints=(TextView)mview.findViewById(R.id.tv_complaints);
		tv_exit=(TextView)mview.findViewById(R.id.tv_exit);
		
		layout_huaBeiamount=(LinearLayout)mview.findViewById(R.id.layout_huaBeiamount);
		ll_shiming=(LinearLayout)mview.findViewById(R.id.ll_shiming);
		tv_huaBeiamount=(TextView)mview.findViewById(R.id.tv_huaBeiamount);
		// All seven views share onClick, which dispatches on the view id.
		layout_huaBeiamount.setOnClickListener(this);
		ll_shiming.setOnClickListener(this);
		title_left.setOnClickListener(this);
		tv_resetpwd.setOnClickListener(this);
		tv_complaints.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_bindpay.setOnClickListener(this);
	}
	private void initData(){
		String user_Name = SharedPreferencesUtil.GetStringConfig("UserName");
		// A non-empty stored UserName is taken as logged in; a missing or empty one selects the
		// blank state below.
		if(!TextUtils.isEmpty(user_Name)){
			tv_name.setText(user_Name);
			tv_EndTime.setText(SharedPreferencesUtil.GetStringConfig("UserEndTime"));
			tv_id.setText(SharedPreferencesUtil.GetStringConfig("Id"));
			tv_userphone.setText(SharedPreferencesUtil.GetStringConfig("UserPhone"));
			tv_Referee.setText(SharedPreferencesUtil.GetStringConfig("UserReferee"));
			tv_RegTime.setText(SharedPreferencesUtil.GetStringConfig("UserRegTime"));
			tv_RemainDays.setText(SharedPreferencesUtil.GetStringConfig("RemainDays"));
			// The key ends with a space, exactly as in the ll_shiming check in onClick; both must
			// match the key the status was stored under.
			String RealNameStatus = SharedPreferencesUtil.GetStringConfig("User_RealNameStatus ");
			tv_shiming.setText(TextUtils.isEmpty(RealNameStatus)?"未认证":RealNameStatus);
			
			String UserType = SharedPreferencesUtil.GetStringConfig("User_UserType");
			String mCardNumber = SharedPreferencesUtil.GetStringConfig("User_CardNumber");
			// With no stored card number, the label shows the prompt to bind a withdrawal account
			// instead.
			if (!TextUtils.isEmpty(mCardNumber)) {
				tv_bindpay.setText(mCardNumber);
			}else{
				tv_bindpay.setText("点击绑定提现帐号");//银行卡信息
			}
		}else{
			// Only this branch clears the balance label; in the logged-in branch getHuabeiAmount
			// sets it.
			tv_name.setText("未登录");
			tv_EndTime.setText("");
			tv_id.setText("");
			tv_userphone.setText("");
			tv_Referee.setText("");
			tv_RegTime.setText("");
			tv_RemainDays.setText("");
			tv_shiming.setText("");
			tv_bindpay.setText("");
			tv_huaBeiamount.setText("");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			
			break;
		// Each btn case reads User_UserType: one value switches a MainActivity tab, the other
		// opens an agent activity, and any other value does nothing.
		case R.id.btn_1:
			String mUserType = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if (mUserType.equals("会员")) {
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("Square");
			}else if (mUserType.equals("代理")) {
				getActivity().startActivity(new Intent(getActivity(), AgentUserActivity.class));
			}
			break;
		case R.id.btn_2:
			String mUserType2 = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if (mUserType2.equals("会员")) {
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("FOCUS");
			}else if (mUserType2.equals("代理")) {
				getActivity().startActivity(new Intent(getActivity(), AgentWithdrawsActivity.class));
			}
			break;
		case R.id.btn_3:
			String mUserType3 = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if (mUserType3.equals("会员")) {
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("ADD");
			}else if (mUserType3.equals("代理")) {
				// The "type" extra is what separates this launch of JihuoCodeActivity from the
				// btn_4 one, which passes "agent".
				Intent intent = new Intent(getActivity(),JihuoCodeActivity.class);
				intent.putExtra("type", "user");
				getActivity().startActivity(intent);
			}
			
			break;
		case R.id.btn_4:
			String mUserType4 = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if (mUserType4.equals("会员")) {
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("INFORMATION");
			}else if (mUserType4.equals("代理")) {
				Intent intent = new Intent(getActivity(),JihuoCodeActivity.class);
				intent.putExtra("type", "agent");
				getActivity().startActivity(intent);
			}
			
			break;
		case R.id.btn_5:
			Intent intent5 = new Intent(getActivity(),NotifyListActivity.class);
			startActivity(intent5);
			break;
		case R.id.btn_6:
			
			// Started through mainActivity, so the result for request code 100 goes to
			// MainActivity's onActivityResult, not this fragment's.
			Intent intent = new Intent(mainActivity, TixianActivity.class);
			mainActivity.startActivityForResult(intent, 100);
			break;
		case R.id.tv_bindpay://绑定提现账户
			// The constant is compared first, so a missing payment method falls to the else branch
			// and opens BankCardVerify3.
			if ("BankCard".equals(SharedPreferencesUtil.GetStringConfig("User_PaymentMethod"))) {
				Intent intent0 = new Intent(getActivity(),BankCardVerify2.class);
				startActivity(intent0);
			}else{
				Intent intent0 = new Intent(getActivity(),BankCardVerify3.class);
				startActivity(intent0);
			}
			break;
		case R.id.layout_huaBeiamount://账户余额
			Intent intent6 = new Intent(mainActivity, TixianActivity.class);
			mainActivity.startActivityForResult(intent6, 100);
			break;
		case R.id.tv_complaints:
			//投诉处理
			Intent intent3 = new Intent(getActivity(),NotifyListActivity.class);
			startActivity(intent3);
			break;
		case R.id.tv_resetpwd://修改密码
			Intent intent2 = new Intent(getActivity(),ResetpwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_exit://退出登录
			// Logout is offered only while logged in; otherwise the tap does nothing.
			if (!TextUtils.isEmpty(SharedPreferencesUtil.GetStringConfig("UserName"))) {
				mainActivity.showDialog("提示","确定要退出吗？",new DialogCallBack() {

					@Override
					public void positive() {
						// 退出登录，清空资料，状态为未登录。
						mainActivity.goLogin(false);
						// Preferences are cleared before initData, so initData finds an empty
						// UserName and draws the logged-out state; in the reverse order the old
						// name would stay shown.
						SharedPreferencesUtil.ClearUserInfoConfig();
						initData();
					}

					@Override
					public void negative() {

					}
				});
			}
			
			break;
		case R.id.ll_shiming:
			// The verification screen opens for any status other than the exact verified text,
			// including a missing one; its result, request code 101, goes to MainActivity.
			if (!"已认证".equals(SharedPreferencesUtil.GetStringConfig("User_RealNameStatus "))) {
				Intent intent7 = new Intent(mainActivity, IDVerificationActivity.class);
				mainActivity.startActivityForResult(intent7, 101);
			}
			break;
		default:
			break;
		}
	}
	
	// 获取实时花呗额度
	private void getHuabeiAmount(){
		// The reply arrives through the callback; onFail does nothing, so the label keeps its
		// previous text.
		GetDataHelper.huaBeiAmount(new GetDataHelper.Callback() {
			
			@Override
			public void onSuccess(Object object) {
				try {
					// Assumes the callback delivers the raw reply as a String.
					JSONObject jsonObject = new JSONObject((String) object);
					int code = jsonObject.optInt("Success");
					// Body is read only for code 1, so a code 2 reply without a body still reaches
					// the login redirect.
					JSONObject bodyObject = code == 1 ? jsonObject.getJSONObject("Body") : new JSONObject();
					// optString gives "" for a missing key; only TotalAmount is shown, e.g. "500"
					// becomes "500元".
					String TotalAmount = bodyObject.optString("TotalAmount");//总额度
					String TotalUnpaiedAmount = bodyObject.optString("TotalUnpaiedAmount");//已提款
					String AvailableAmount = bodyObject.optString("AvailableAmount");//可提款
					if (code==1) {
						tv_huaBeiamount.setText(TotalAmount+"元");
					}else if (code==2) {
						// Any code other than 1 or 2 leaves the view unchanged.
						mainActivity.goLogin(true);
					}
				} catch (JSONException e) {
					// Also reached when a code-1 reply has no Body, since getJSONObject throws;
					// the label is then left as it was.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String msg) {
				
			}
		});
	}
}
