/*
 * Shows the signed-in user's profile from values kept by SharedPreferencesUtil, with six grid
 * buttons whose icons, labels and targets depend on the stored user type, and launches account,
 * withdrawal, notice and logout screens. onCreateView inflates mview, onActivityCreated binds the
 * views through initView, and every onResume refills them through initData and asks GetDataHelper
 * for an amount shown in tv_huaBeiamount. The login test throughout is a non-empty "UserName"
 * value. Click handling re-reads the user type at click time instead of relying on what initData
 * drew.
 */
package com.fenbera.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class PersonalFragment extends Fragment implements View.OnClickListener{
	/**
	 * Set in onCreate and used for startActivityForResult, showDialog and goLogin from click
	 * handlers and the amount callback.
	 */
	private MainActivity mainActivity;
	/**
	 * Root view from onCreateView; initView reads every widget from it, so it must run after
	 * inflation.
	 */
	private View mview;
	private ImageView iv_face;
	private TextView title_left,title_center,title_right,tv_name,tv_EndTime,tv_id,tv_userphone,tv_Referee,tv_RegTime,tv_RemainDays,tv_BluetoothNumber,tv_one,tv_huaBeiamount
	,tv_resetpwd,tv_complaints,tv_exit,btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,tv_bindpay;
	private LinearLayout ll_btn2,layout_huaBeiamount;
	private View line2;
	
	/*
	 * 恢复保存的隐藏状态
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity, or a ClassCastException is thrown here.
		mainActivity = (MainActivity)getActivity();
		// On recreation the saved "isHidden" flag decides whether a new transaction hides this
		// fragment right away.
		if (savedInstanceState != null) {
			boolean isSupportHidden = savedInstanceState.getBoolean("isHidden");
			if (isSupportHidden) {
				getFragmentManager().beginTransaction().hide(this).commit();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores true whatever the current visibility, so every restore from saved state takes the
		// hide path in onCreate.
		outState.putBoolean("isHidden", true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mview = inflater.inflate(R.layout.activity_personalinfo, container, false);  	
		return mview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding happens here, after onCreateView has set mview.
		initView();
	}

	@Override
	public void onResume() {
		/*
		 * 初始化数据
		 */
		initData();
		
		/*
		 * 获取花呗金额
		 */
		getHuabeiAmount();
		
		// Both refreshes run on every resume, so coming back from a launched screen such as
		// account binding shows the new stored values and a fresh amount.
		super.onResume();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		title_left = (TextView)mview.findViewById(R.id.title_left);
		title_center = (TextView)mview.findViewById(R.id.title_center);
		title_right = (TextView)mview.findViewById(R.id.title_right);
		title_center.setText("首页");
		
		iv_face = (ImageView)mview.findViewById(R.id.iv_face);
		
		tv_name = (TextView)mview.findViewById(R.id.tv_name);
		tv_one = (TextView)mview.findViewById(R.id.tv_one);
		tv_BluetoothNumber = (TextView)mview.findViewById(R.id.tv_BluetoothNumber);
		tv_EndTime = (TextView)mview.findViewById(R.id.tv_EndTime);
		tv_id = (TextView)mview.findViewById(R.id.tv_id);
		tv_userphone = (TextView)mview.findViewById(R.id.tv_userphone);
		tv_Referee = (TextView)mview.findViewById(R.id.tv_Referee);
		tv_RegTime = (TextView)mview.findViewById(R.id.tv_RegTime);
		tv_RemainDays = (TextView)mview.findViewById(R.id.tv_RemainDays);
		tv_resetpwd = (TextView)mview.findViewById(R.id.tv_resetpwd);
		tv_complaints = (TextView)mview.findViewById(R.id.tv_complaints);
		tv_exit = (TextView)mview.findViewById(R.id.tv_exit);
		
		ll_btn2 = (LinearLayout)mview.findViewById(R.id.ll_btn2);
		line2 = mview.findViewById(R.id.line2);
		btn_1 = (TextView)mview.findViewById(R.id.btn_1);
		btn_2 = (TextView)mview.findViewById(R.id.btn_2);
		btn_3 = (TextView)mview.findViewById(R.id.btn_3);
		btn_4 = (TextView)mview.findViewById(R.id.btn_4);
		btn_5 = (TextView)mview.findViewById(R.id.btn_5);
		btn_6 = (TextView)mview.findViewById(R.id.btn_6);
		tv_bindpay = (TextView)mview.findViewById(R.id.tv_bindpay);
		layout_huaBeiamount = (LinearLayout)mview.findViewById(R.id.layout_huaBeiamount);
		tv_huaBeiamount = (TextView)mview.findViewById(R.id.tv_huaBeiamount);
		
		// title_left gets the listener but onClick has no case for it, so its clicks end in
		// default.
		title_left.setOnClickListener(this);
		tv_BluetoothNumber.setOnClickListener(this);
		tv_resetpwd.setOnClickListener(this);
		tv_complaints.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		tv_bindpay.setOnClickListener(this);
		layout_huaBeiamount.setOnClickListener(this);
	}
	
	/*
	 * 初始化数据
	 */
	private void initData() {
		// An empty or missing name means logged out and sends control to the else branch that
		// blanks the fields.
		String user_Name = SharedPreferencesUtil.GetStringConfig("UserName");
		if(!TextUtils.isEmpty(user_Name)){
			tv_name.setText(user_Name);
			tv_EndTime.setText(SharedPreferencesUtil.GetStringConfig("UserEndTime"));
			tv_id.setText(SharedPreferencesUtil.GetStringConfig("Id"));
			tv_userphone.setText(SharedPreferencesUtil.GetStringConfig("UserPhone"));
			tv_Referee.setText(SharedPreferencesUtil.GetStringConfig("UserReferee"));
			tv_RegTime.setText(SharedPreferencesUtil.GetStringConfig("UserRegTime"));
			tv_RemainDays.setText(SharedPreferencesUtil.GetStringConfig("RemainDays"));
			
			String mUserType = SharedPreferencesUtil.GetStringConfig("User_UserType");
			String cardNumber = SharedPreferencesUtil.GetStringConfig("User_CardNumber");
			// With no stored card number the field shows a prompt to bind a withdrawal account
			// instead.
			if(!TextUtils.isEmpty(cardNumber)){
				tv_bindpay.setText(cardNumber);
			}else{
				tv_bindpay.setText("点击绑定提现帐号");
			}
			
			// Only the two type values "会员" and "代理" change tv_one and btn_1 to btn_4; any other
			// value leaves them as they were.
			if(mUserType.equals("会员")){
				tv_one.setText("设备号：");
				tv_BluetoothNumber.setText("");
				
				// setCompoundDrawables draws with the drawable's existing bounds, so each icon
				// gets bounds of its intrinsic minimum size first or it would not appear.
				Drawable drawable1 = getActivity().getResources().getDrawable(R.drawable.tab_bar_btn_shuaka_selected);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				btn_1.setCompoundDrawables(null, drawable1, null, null);
				btn_1.setText("刷卡");
				
				Drawable drawable2 = getActivity().getResources().getDrawable(R.drawable.tab_bar_btn_dissertation_selected);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				btn_2.setCompoundDrawables(null, drawable2, null, null);
				btn_2.setText("订单");
				
				Drawable drawable3 = getActivity().getResources().getDrawable(R.drawable.tab_bar_btn_message_selected);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
				btn_3.setCompoundDrawables(null, drawable3, null, null);
				btn_3.setText("返利");
				
				Drawable drawable4 = getActivity().getResources().getDrawable(R.drawable.tab_bar_btn_shuozhi_selected);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
				btn_4.setCompoundDrawables(null, drawable4, null, null);
				btn_4.setText("收支");
			}else if(mUserType.equals("代理")){
				tv_one.setText("我的推荐码：");
				tv_BluetoothNumber.setText(SharedPreferencesUtil.GetStringConfig("User_ExtendCode"));
				
				Drawable drawable1 = getActivity().getResources().getDrawable(R.drawable.icon_agentuser);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				btn_1.setCompoundDrawables(null, drawable1, null, null);
				btn_1.setText("下级用户");
				
				Drawable drawable2 = getActivity().getResources().getDrawable(R.drawable.icon_agentwithdraws);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				btn_2.setCompoundDrawables(null, drawable2, null, null);
				btn_2.setText("下级提现申请");
				
				Drawable drawable3 = getActivity().getResources().getDrawable(R.drawable.icon_jihuocode);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
				btn_3.setCompoundDrawables(null, drawable3, null, null);
				btn_3.setText("用户激活码");
				
				Drawable drawable4 = getActivity().getResources().getDrawable(R.drawable.icon_jihuocode2);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
				btn_4.setCompoundDrawables(null, drawable4, null, null);
				btn_4.setText("代理商激活码");
			}
			
			
			
			// btn_5 and btn_6 get the same icon and label for both user types.
			Drawable drawable5 = getActivity().getResources().getDrawable(R.drawable.icon_tixian);
			drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
			btn_6.setCompoundDrawables(null, drawable5, null, null);
			btn_6.setText("我要提现");
			
			Drawable drawable6 = getActivity().getResources().getDrawable(R.drawable.icon_gonggao);
			drawable6.setBounds(0, 0, drawable6.getMinimumWidth(), drawable6.getMinimumHeight());
			btn_5.setCompoundDrawables(null, drawable6, null, null);
			btn_5.setText("系统公告");
			
		}else{
			// Button icons and labels are not reset here, so after logout they keep whatever the
			// last logged-in type set.
			tv_name.setText("未登录");
			tv_EndTime.setText("");
			tv_id.setText("");
			tv_userphone.setText("");
			tv_Referee.setText("");
			tv_RegTime.setText("");
			tv_RemainDays.setText("");
			tv_BluetoothNumber.setText("");
			tv_bindpay.setText("");
			tv_huaBeiamount.setText("");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// For "会员" the four grid buttons switch MainActivity's tabs ("Square", "FOCUS", "ADD",
		// "INFORMATION"); for "代理" they open agent screens.
		case R.id.btn_1:
			String mUserType = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if(mUserType.equals("会员")){
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("Square");
			}else if(mUserType.equals("代理")){
				getActivity().startActivity(new Intent(getActivity(),AgentUserActivity.class));
			}
			
			break;
		case R.id.btn_2:
			String mUserType2 = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if(mUserType2.equals("会员")){
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("FOCUS");
			}else if(mUserType2.equals("代理")){
				getActivity().startActivity(new Intent(getActivity(),AgentWithdrawsActivity.class));
			}
			
			break;
		case R.id.btn_3:
			String mUserType3 = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if(mUserType3.equals("会员")){
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("ADD");
			}else if(mUserType3.equals("代理")){
				// JihuoCodeActivity serves both code lists; the "type" extra picks "user" here and
				// "agent" for btn_4.
				Intent intent = new Intent(getActivity(),JihuoCodeActivity.class);
				intent.putExtra("type", "user");
				getActivity().startActivity(intent);
			}
			
			break;
		case R.id.btn_4:
			String mUserType4 = SharedPreferencesUtil.GetStringConfig("User_UserType");
			if(mUserType4.equals("会员")){
				((MainActivity)getActivity()).mTabHost.setCurrentTabByTag("INFORMATION");
			}else if(mUserType4.equals("代理")){
				Intent intent4 = new Intent(getActivity(),JihuoCodeActivity.class);
				intent4.putExtra("type", "agent");
				getActivity().startActivity(intent4);
			}
			
			break;
		//系统公告
		case R.id.btn_5:
			Intent intent5 = new Intent(getActivity(),NotifyListActivity.class);
			startActivity(intent5);
			
			break;
		//我要提现
		case R.id.btn_6:
			// Started through the activity with request code 100, so the result is delivered to
			// MainActivity's onActivityResult, not to this fragment.
			Intent intent =new Intent(mainActivity, TixianActivity.class);
	        mainActivity.startActivityForResult(intent, 100);
			
			break;
		//绑定帐号
		case R.id.tv_bindpay:
			// The literal comes first, so a missing payment method is handled without a null check
			// and, like any value other than "BankCard", opens BankCardVerify3.
			if("BankCard".equals(SharedPreferencesUtil.GetStringConfig("User_PaymentMethod"))){
				Intent intent0 = new Intent(getActivity(), BankCardVerify2.class);
				startActivity(intent0);
			}else{
				Intent intent0 = new Intent(getActivity(), BankCardVerify3.class);
				startActivity(intent0);
			}
			
			break;
		//点击查看可提现额度
		case R.id.layout_huaBeiamount:
			// Opens the same withdrawal screen as btn_6 but with plain startActivity, so no result
			// comes back.
			Intent intent6 =new Intent(mainActivity, TixianActivity.class);
	        mainActivity.startActivity(intent6);
	        
			break;
		//投诉
		case R.id.tv_complaints:
			// Complaints open the same notice list as btn_5.
			Intent intent3 = new Intent(getActivity(), NotifyListActivity.class);
			startActivity(intent3);
			break;
		//重置密码
		case R.id.tv_resetpwd:
			Intent intent2 = new Intent(getActivity(), ResetpwdActivity.class);
			startActivity(intent2);
			break;
		//退出
		case R.id.tv_exit:
			// When nobody is logged in the exit button does nothing.
			if(!TextUtils.isEmpty(SharedPreferencesUtil.GetStringConfig("UserName"))){
				mainActivity.showDialog("提示", "确定要退出吗？", new DialogCallBack() {
					@Override
					public void positive() {
						// Preferences are cleared before initData runs, so the refresh finds an
						// empty name and blanks the profile fields.
						mainActivity.goLogin(false); //返回登录界面
			            SharedPreferencesUtil.ClearUserInfoConfig(); //清除用户信息
			            initData();//重新刷新界面
					}
					@Override
					public void negative() {
						
					}
				});
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取花呗金额
	 */
	private void getHuabeiAmount() {
		// The request is asynchronous; the label updates only when the callback delivers a reply.
		GetDataHelper.huaBeiAmount(new GetDataHelper.Callback() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jsonObject = new JSONObject((String)object);
					// optInt yields 0 when "Success" is missing, and code 0 falls through both
					// branches below, leaving the label unchanged.
					int code = jsonObject.optInt("Success");
					// "Body" is read only for code 1, so a code-2 reply without a body still
					// reaches goLogin.
					JSONObject bodyObject = code == 1 ? jsonObject.getJSONObject("Body") : new JSONObject();
					// optString returns an empty string for missing keys; for example
					// {"Success":1,"Body":{"TotalAmount":"12.50"}} ends as "12.50元" in the label.
					String TotalAmount = bodyObject.optString("TotalAmount");//总金额
					String TotalUnpaiedAmount = bodyObject.optString("TotalUnpaiedAmount");//未支付订单金额
					String AvailableAmount = bodyObject.optString("AvailableAmount");//当前可以花的金额
					
					if(code == 1){
						tv_huaBeiamount.setText(TotalAmount+"元");
					}else if(code == 2){
						// Code 2 sends the user to login with true, where the logout path passes
						// false.
						mainActivity.goLogin(true);
					}
				} catch (JSONException e) {
					// Thrown when the reply is not JSON or, for code 1, has no "Body" object; the
					// label then keeps its previous text.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg) {

			}
		});
	}
}
