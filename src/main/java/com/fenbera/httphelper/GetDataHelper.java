/*
 * Sends form-encoded POST requests to a fixed set of server endpoints and passes each text
 * response to a Callback supplied by the caller. Every endpoint URL is a static constant built
 * from SERVER and BASEURL when the class initializes, so all requests in one run go to the same
 * host. Each request method fills a RequestParams, usually starting with the UserName stored in
 * SharedPreferencesUtil, and posts it through AsyncHttpHelper.getAsyncHttpClient(). The method
 * returns before the response arrives. An anonymous TextHttpResponseHandler then calls
 * Callback.onSuccess with the response or Callback.onFail with an empty string.
 * getServerVerVersion is the one method that returns its result directly instead of through a
 * Callback.
 */
package com.fenbera.httphelper;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.fenbera.application.BaseApplication;
import com.fenbera.bean.PayOrder;
import com.fenbera.bean.VersionsData;
import com.fenbera.utils.DesTools;
import com.fenbera.utils.HttpDownload;
import com.fenbera.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求数据类，提供网络请求的静态方法
 */
public class GetDataHelper {

	/** 服务器地址，可由系统属性 huabei.server 设置 */
	public static final String SERVER = System.getProperty("huabei.server", "http://203.0.113.10");
	/**
	 * SERVER, and through it every URL constant below, is fixed when the class is first loaded.
	 * The huabei.server system property therefore has to be set before any member of this class is
	 * touched; changing the property later has no effect on these strings.
	 */
	public static final String BASEURL = SERVER + "/HuabeiShouyinApi/api";
	public static final String BASEURL_IMAGE = SERVER + "/HuaBeiShouyinApi/Images/";

	/**
	 * Each constant appends one path to BASEURL. Most methods post to exactly one of them, but
	 * withdraw, transaction, message and getJihuoCodes choose among several at runtime based on an
	 * int type argument.
	 */
	public static final String URL_LatestVersion = BASEURL + "/Version/LatestVersion";
	public static final String URL_LOGIN = BASEURL + "/user/login2";
	public static final String URL_GetServerTime = BASEURL + "/order/ServerTime";
	public static final String URL_BindBluetooth = BASEURL + "/user/BindBluetooth";
	public static final String URL_UnbindBluetooth = BASEURL + "/user/UnbindBluetooth";
	public static final String URL_RENEWAL = BASEURL + "/user/renewal";
	public static final String URL_UPDATEPWD = BASEURL + "/user/updatepassword";
	public static final String URL_REGISTERUSER = BASEURL + "/user/Register";
	public static final String URL_GetPayMethods = BASEURL + "/Huabei/PayMethods";
	public static final String URL_GetPayCountries = BASEURL + "/Order/PayCountries";
	public static final String URL_HuaBeiCountries = BASEURL + "/HuaBei/PayCountries";
	public static final String URL_HuaBeiChannel = BASEURL + "/HuaBei/Channels";
	public static final String URL_HuaBeiPoints = BASEURL + "/HuaBei/Points";
	public static final String URL_HuaBeiNewOrder = BASEURL + "/HuaBei/NewOrder";
	public static final String URL_HuaBeiAmount = BASEURL + "/HuaBei/Amount";
	public static final String URL_HuaBeiWithdraw = BASEURL + "/HuaBei/Withdraw";
	public static final String URL_BindPaymentAccountForCard = BASEURL + "/user/BindPaymentAccountForCard";
	public static final String URL_BindPaymentAccountForAlipay = BASEURL + "/user/BindPaymentAccountForAlipay";
	public static final String URL_BankVerify = BASEURL + "/BankCard/Verify";
	public static final String URL_BankCards = BASEURL + "/BankCard/Cards";
	public static final String URL_SubmitHuaBeiOrder = BASEURL + "/HuaBei/SubmitOrder";
	public static final String URL_IDVerification = BASEURL + "/User/AddUserDetails";
	public static final String URL_Orders = BASEURL + "/order/Orders";
	public static final String URL_CancelOrder = BASEURL + "/Order/CancelOrder";
	public static final String URL_PushOrder = BASEURL + "/Order/PushOrder";
	public static final String URL_WithdrawAmount = BASEURL + "/Earning/WithdrawAmount";
	public static final String URL_Withdraw = BASEURL + "/Earning/Withdraw";
	public static final String URL_PayOrder = BASEURL + "/order/PayOrder";
	public static final String URL_NewPayOrder = BASEURL + "/Order/NewPayOrder";
	public static final String URL_AllCountries = BASEURL + "/Earning/AllCountries";
	public static final String URL_WithdrawHistory = BASEURL + "/Earning/WithdrawHistory";
	public static final String URL_TransactionAll = BASEURL + "/Earning/All";
	public static final String URL_TransactionIncome = BASEURL + "/Earning/Income";
	public static final String URL_TransactionOutcome = BASEURL + "/Earning/Outcome";
	public static final String URL_MessageAll = BASEURL + "/Message/All";
	public static final String URL_MessageNew = BASEURL + "/Message/New";
	public static final String URL_Invoice = BASEURL + "/Order/Invoice";
	public static final String URL_ComplaintsNew = BASEURL + "/Complaints/New";
	public static final String URL_ComplaintsAll = BASEURL + "/Complaints/All";
	public static final String URL_AgentUsers = BASEURL + "/Agent/Users";
	public static final String URL_AgentWithdraws = BASEURL + "/Agent/Withdraws";
	public static final String URL_AgentWithdrawDetails = BASEURL + "/Agent/WithdrawDetails";
	public static final String URL_AgentPayWithdraw = BASEURL + "/Agent/PayWithdraw";
	public static final String URL_UserCodes = BASEURL + "/Agent/UserCodes";
	public static final String URL_AgentCodes = BASEURL + "/Agent/AgentCodes";
	public static final String URL_AvailableUserCodes = BASEURL + "/Agent/AvailableUserCodes";
	public static final String URL_AvailableAgentCodes = BASEURL + "/Agent/AvailableAgentCodes";
	public static final String URL_AgentSetRates = BASEURL + "/Agent/SetRates";
	public static final String URL_AllocateCodes = BASEURL + "/Agent/AllocateCodes";
	public static final String URL_AgentRates = BASEURL + "/Agent/Rates";


	/**
	 * 注册用户
	 */
	public static void registeruser(String id, String telephone, String username, String password,String extendcode,String invitecode,
			final Callback callback) {
		// Three of the six fields, id, telephone and password, go through DesTools.doDes together
		// with the config value stored under "Key". username, extendcode and invitecode are sent
		// as given. Each doDes call reads "Key" again, so all three fields use whatever value is
		// stored at the moment of the call.
		RequestParams params = new RequestParams();
		params.put("id", DesTools.doDes(SharedPreferencesUtil.GetStringConfig("Key"), id));
		params.put("telephone", DesTools.doDes(SharedPreferencesUtil.GetStringConfig("Key"), telephone));
		params.put("username", username);
		params.put("password", DesTools.doDes(SharedPreferencesUtil.GetStringConfig("Key"), password));
		params.put("extendcode",extendcode );
		params.put("invitecode", invitecode);
		// post returns at once, and the response reaches the caller only through the handler
		// below. When registeruser returns, no result is available yet; every request method in
		// this class behaves the same way.
		AsyncHttpHelper.getAsyncHttpClient().post(URL_REGISTERUSER, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] arg1, String content) {
				// The body is forwarded unparsed. Reading any status fields inside it is left to
				// the callback, which receives the raw text.
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// The status code, response body and Throwable are all dropped here. The caller
				// learns that the request failed but not why, and every onFailure handler in this
				// class does the same.
				callback.onFail("");
			}
		});

	}

	/**
	 * 登陆接口
	 */
	public static void login(final String UserName, String Password, final Callback callback) {
		// Both device identifiers are read before the request is built so that the fallbacks below
		// can replace empty values before they are added to params.
		String phoneName = Build.MODEL;
		String deviceId = Settings.Secure.getString(BaseApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		// Only Password passes through DesTools.doDes with the stored "Key" value; UserName is
		// sent unchanged.
		params.put("Password", DesTools.doDes(SharedPreferencesUtil.GetStringConfig("Key"), Password));
		// TextUtils.isEmpty treats null and "" alike. A device that reports no model name still
		// sends a PhoneName field, set to "android".
		if (TextUtils.isEmpty(phoneName)) {
			phoneName = "android";
		}
		params.put("PhoneName", phoneName);
		// The Android ID gets the same fallback. A null or empty ID is sent as PhoneCode
		// "android", so PhoneCode is always present in the login request.
		if (TextUtils.isEmpty(deviceId)) {
			
			deviceId = "android";
		}
		params.put("PhoneCode", deviceId);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_LOGIN, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper", "login = " + content);
				callback.onSuccess(content);

			}
		});

	}


	/**
	 * 重置密码
	 */
	public static void resetPwd(final String UserName,String Telephone, String OldPassword, String NewPassword, final Callback callback) {
		// All four fields are sent exactly as passed. No value in this request goes through
		// DesTools.doDes, and UserName comes from the caller rather than from stored config.
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		params.put("Telephone", Telephone);
		params.put("OldPassword", OldPassword);
		params.put("NewPassword", NewPassword);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_UPDATEPWD, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);

			}
		});

	}
	
	
	/**
	 * 设置续期码接口
	 */
	public static void renewal(final String UserName,String Telephone, String RenewalCode, final Callback callback) {
		// UserName and Telephone are taken from the caller together with RenewalCode, not read
		// from SharedPreferencesUtil as most later methods do.
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		params.put("Telephone", Telephone);
		params.put("RenewalCode", RenewalCode);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_RENEWAL, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);

			}
		});

	}
	
	/**
	 * 获取支持的国家和地区信息
	 */
	public static void getPayCountries(String UserName, final Callback callback) {
		// Sends only the UserName given by the caller. huaBeiCountries below builds the same
		// single-field request and differs only in its endpoint, URL_HuaBeiCountries.
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_GetPayCountries, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getPayCountries ="+ content);
				callback.onSuccess(content);
			}
		});

	}
	
	
	/**
	 * 获取支持花呗的的国家和地区信息
	 */
	public static void huaBeiCountries(String UserName, final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName", UserName);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_HuaBeiCountries, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getPayCountries ="+ content);
				callback.onSuccess(content);
			}
		});

	}
	
	/**
	 * 获取服务器时间
	 */
	public static void getServerTime( final Callback callback) {
		RequestParams params = new RequestParams();
		// From here on most methods read UserName from SharedPreferencesUtil instead of taking it
		// as a parameter. They depend on a user name having been stored earlier, and they send
		// whatever GetStringConfig returns for that key.
		params.put("UserName", SharedPreferencesUtil.GetStringConfig("UserName"));
		AsyncHttpHelper.getAsyncHttpClient().post(URL_GetServerTime, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}
		});

	}
	

	/**
	 * 获取支付方式
	 */
	public static void getPayMethods( final Callback callback) {
		// getPayMethods, getHuaBeiPoints and getHuaBeiChannel each post only the stored UserName.
		// They differ only in endpoint and log tag, and each forwards the body unparsed.
		RequestParams params = new RequestParams();
		params.put("UserName", SharedPreferencesUtil.GetStringConfig("UserName"));
		AsyncHttpHelper.getAsyncHttpClient().post(URL_GetPayMethods, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}
		});

	}
	
	/**
	 * 获取花呗积分
	 */
	public static void getHuaBeiPoints( final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName", SharedPreferencesUtil.GetStringConfig("UserName"));
		AsyncHttpHelper.getAsyncHttpClient().post(URL_HuaBeiPoints, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getHuaBeiPoints="+ content);
				callback.onSuccess(content);
			}
		});

	}
	
	/**
	 * 花呗 获取花呗通道费率
	 */
	public static void getHuaBeiChannel( final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName", SharedPreferencesUtil.GetStringConfig("UserName"));
		AsyncHttpHelper.getAsyncHttpClient().post(URL_HuaBeiChannel, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getHuaBeiChannel="+ content);
				callback.onSuccess(content);
			}
		});

	}
	
	
	/**
	 * 绑定蓝牙读卡器
	 */
	public static void bindBluetooth(String UserName,String BluetoothNumber,String BluetoothMAC,final Callback callback) {
		// The reader number and MAC are forwarded exactly as the caller passes them; the client
		// applies no format check before posting.
		RequestParams params = new RequestParams();
		params.put("UserName", UserName );
		params.put("BluetoothNumber",BluetoothNumber);
		params.put("BluetoothMAC", BluetoothMAC);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_BindBluetooth, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","bindBluetooth = "+content);
				callback.onSuccess(content);

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		

	}
	
	/**
	 * 解绑蓝牙卡
	 */
	public static void unBindBluetooth(String UserName, final Callback callback) {
		// Only UserName is sent. The unbind request carries no reader number or MAC.
		RequestParams params = new RequestParams();
		params.put("UserName", UserName );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_UnbindBluetooth, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","unBindBluetooth = "+content);
				callback.onSuccess(content);

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		

	}
	
	/**
	 * 普通订单  提交刷卡给订单
	 */
	public static void payOrder(PayOrder payOrder, final Callback callback) {
		// Copies PayOrder getters one-to-one onto form fields of the same names, plus UserName
		// from stored config. The PayOrder is read only while params is built and is not kept by
		// the request handler.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName"));
		params.put("RmbMoney", payOrder.getRmbMoney());
		params.put("RateMoney", payOrder.getRateMoney());
		params.put("CountryId",payOrder.getCountryId() );
		params.put("PayText", payOrder.getPayText());
		params.put("CardName",payOrder.getCardName());
		params.put("PayPassword", payOrder.getPayPassword());
		
		params.put("FaKaHang", payOrder.getFaKaHang());
		params.put("KaJiGou",payOrder.getKaJiGou() );
		params.put("KaLeiXing", payOrder.getKaLeiXing());
		
		params.put("ShangHu", payOrder.getShangHu());
		params.put("RandomNumber", payOrder.getRandomNumber());
		params.put("KSN",payOrder.getKSN());
		
		AsyncHttpHelper.getAsyncHttpClient().post(URL_PayOrder, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {

				Log.d("GetDataHelper","payOrder = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				Log.d("GetDataHelper","onFailure");
				callback.onFail("");

			}
		});
		

	}
	
	/**
	 * 快速付款  提交订单
	 */
	public static void newPayOrder(PayOrder payOrder, final Callback callback) {
		// Uses the same PayOrder type as payOrder, but several fields are renamed on the way:
		// getRmbMoney is sent as Amount, getPayText as Track2Data and getKahao as KaHao. RateMoney
		// and the card-issuer fields used by payOrder are not sent. For example, a PayOrder whose
		// RmbMoney is "100" produces Amount=100 and no RmbMoney field.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Amount", payOrder.getRmbMoney());
		params.put("CountryId",payOrder.getCountryId() );
		params.put("DCData",payOrder.getDCData() );
		params.put("Track2Data", payOrder.getPayText());
		params.put("KaHao", payOrder.getKahao());
		params.put("PayPassword", payOrder.getPayPassword());
		params.put("ExpireDate", payOrder.getExpireDate());
		params.put("PanSeqNo",payOrder.getPanSeqNo());
		params.put("RandomNumber", payOrder.getRandomNumber());
		params.put("KSN",payOrder.getKSN());
		AsyncHttpHelper.getAsyncHttpClient().post(URL_NewPayOrder, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {

				Log.d("GetDataHelper","payOrder = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				Log.d("GetDataHelper","onFailure");
				callback.onFail("");

			}
		});
		    
	}

	
	/**
	 * 获取提现支持的国家和地区
	 */
	public static void getAllCountries( final Callback callback) {
		// Only the stored UserName is sent; the country list comes back as the raw body.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AllCountries, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {					
				
				Log.d("GetDataHelper","getAllCountries = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				callback.onFail("");

			}
		});
		
	}
	

	/**
	 * 提现记录
	 */
	public static void getWithdrawHistory( int mPage,final Callback callback) {
		// Page is the caller's int, sent unchanged. The client does not clamp or validate it, so
		// which page number comes first is decided by the server.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Page", mPage);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_WithdrawHistory, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				
				
				Log.d("GetDataHelper","getWithdrawHistory = "+content);
			
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 获取任务
	 */
	public static void getOrders(int Page,int Status,final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Page", Page);
		// Status chooses the Status form value. 1 sends an empty Status, while 2, 3 and 4 each
		// send a fixed text label. Any other value, such as 0 or 5, leaves Status out of the
		// request entirely. For example, getOrders(1, 3, cb) posts UserName, Page=1 and the third
		// label.
		switch (Status) {
		case 1:
			params.put("Status", "");
			break;
		case 2:
			params.put("Status",  "待处理");
			break;
		case 3:
			params.put("Status",  "交易成功");
			break;
		case 4:
			params.put("Status", "交易失败" );
			break;

		default:
			break;
		}
		Log.d("GetDataHelper","Status = "+Status);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_Orders, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				
				
				Log.d("GetDataHelper","getOrders = "+content);
			
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				
				callback.onFail("");

			}
		});
		
	}
	/**
	 * 取消任务
	 */
	public static void cancelOrder(String CaseNumber,final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("CaseNumber",  CaseNumber);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_CancelOrder, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {

				
				Log.d("GetDataHelper","cancelOrder = "+content);
				// msg starts empty, and optString also returns "" when ResponseMsg is absent. A
				// JSON body without that key therefore still reaches onSuccess, as an empty
				// string.
				String msg = "";
				try {
					msg = new JSONObject(content).optString("ResponseMsg");
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not a JSON object is reported through onFail. The return
					// keeps onSuccess from also being called for the same response.
					callback.onFail("");
					return;
				}
				// Unlike most methods here, the callback receives only the ResponseMsg text, not
				// the full response body.
				callback.onSuccess(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 强制完成任务
	 */
	public static void pushOrder(String CaseNumber,final Callback callback) {
		// pushOrder unwraps ResponseMsg exactly as cancelOrder does. A parse error goes to onFail,
		// and a missing key gives onSuccess("").
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("CaseNumber",  CaseNumber);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_PushOrder, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {

				Log.d("GetDataHelper","pushOrder = "+content);
				String msg = "";
				try {
					msg = new JSONObject(content).optString("ResponseMsg");
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFail("");
					return;
				}
				callback.onSuccess(msg);
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 账户信息
	 */
	public static void withdrawAmount( final Callback callback) {
		// Only the stored UserName is posted; the account figures come back in the raw body for
		// the caller to parse.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_WithdrawAmount, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {

				
				Log.d("GetDataHelper","withdrawAmount = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				callback.onFail("");

			}
		});
		
	}

	/**
	 * 提现申请
	 */
	public static void withdraw( String AmailableAmount, String CardType, String Bank,
			String CardNumber,String CardOwner,String Telephone,int type,final Callback callback) {
		// The field keys are the ones the server expects. AmailableAmount is spelled as written,
		// and the Telephone parameter is sent under the key UserPhone.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("AmailableAmount",AmailableAmount );
		params.put("CardType",CardType);
		params.put("Bank",Bank);
		params.put("CardNumber",CardNumber);
		params.put("CardOwner",CardOwner);
		params.put("UserPhone",Telephone);
		// The form fields are identical for both endpoints, and type chooses only the URL. type 2
		// sends them to URL_HuaBeiWithdraw; every other value, including 0 and 1, uses
		// URL_Withdraw. So withdraw(..., 2, cb) posts to /HuaBei/Withdraw and withdraw(..., 1, cb)
		// posts to /Earning/Withdraw.
		String url = URL_Withdraw;
		if (type==2) {
			url = URL_HuaBeiWithdraw;
		}
		
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				
				
				Log.d("GetDataHelper","withdraw = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 交易记录
	 */
	public static void transaction( String countryId,int Page, int type,final Callback callback) {
		// countryId and Page are sent for every type; type affects only which endpoint receives
		// them.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("CountryId",countryId);
		params.put("Page", Page);
		String url = "";
		// 1 selects all records, 2 income and 3 outcome. The default branch also assigns
		// URL_TransactionAll, so the empty initial value never reaches post, and a type of 0 or 9
		// behaves like 1.
		switch (type) {
		case 1:
			url = URL_TransactionAll;
			break;
		case 2:
			url = URL_TransactionIncome;
			break;
		case 3:
			url = URL_TransactionOutcome;
			break;
		default:
			url = URL_TransactionAll;
			break;
		}
		
		
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","transaction = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 消息中心  所有消息
	 */
	public static void message(int type,final Callback callback) {
		// type 2 fetches only new messages from URL_MessageNew. Every other value falls back to
		// URL_MessageAll, the same as type 1.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		String url = "";
		switch (type) {
		case 1:
			url = URL_MessageAll;
			break;
		case 2:
			url = URL_MessageNew;
			break;
		default:
			url = URL_MessageAll;
			break;
		}
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","message = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Log.d("GetDataHelper","onFailure ========");
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 发票申请
	 */
	public static void invoice(String CaseNumber,final Callback callback) {
		// CaseNumber identifies the order the invoice request refers to; it is sent alongside the
		// stored UserName.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("CaseNumber",  CaseNumber );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_Invoice, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","invoice = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 用户投诉   问题反馈
	 */
	public static void ComplaintsNew(String mSubject,String mBody,final Callback callback) {
		// Subject and Body are sent as given, with no length or emptiness check on the client.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Subject",  mSubject);
		params.put("Body",  mBody);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_ComplaintsNew, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","ComplaintsNew = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	
	/**
	 * 所有投诉
	 */
	public static void ComplaintsAll(final Callback callback) {
		// Lists the stored user's complaints; UserName is the only field sent.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_ComplaintsAll, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","ComplaintsAll = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 获取代理人
	 */
	
	public static void getAgentUsers(final Callback callback) {
		// getAgentUsers and getAgentWithdraws each post only the stored UserName and forward the
		// raw list body.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AgentUsers, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getAgentUsers = "+content);
				
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 代理人提现记录
	 */
	public static void getAgentWithdraws(final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AgentWithdraws, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getAgentWithdraws = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 提现记录详情
	 */
	public static void getAgentWithdrawDetails(String CaseNumber,final Callback callback) {
		// CaseNumber selects one withdrawal record. getAgentWithdrawDetails and payAgentWithdraw
		// send the same two fields to different endpoints.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("CaseNumber",  CaseNumber );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AgentWithdrawDetails, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getAgentWithdrawDetails = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	
	/**
	 * 付款完成
	 */
	public static void payAgentWithdraw( String CaseNumber, final Callback callback) {
		// Posts the same UserName and CaseNumber pair as getAgentWithdrawDetails but to
		// URL_AgentPayWithdraw, and forwards the body without logging it.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("CaseNumber",  CaseNumber );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AgentPayWithdraw, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 激活码记录
	 */
	public static void getJihuoCodes( int type,final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		// url starts as URL_UserCodes, so type 1 and any value outside 1 to 4 both list user
		// codes. 2 lists agent codes, 3 available user codes and 4 available agent codes.
		String url = URL_UserCodes;
		if (type == 1) {
			url = URL_UserCodes;
		}else if (type == 2) {
			url = URL_AgentCodes;
		}else if (type == 3) {
			url = URL_AvailableUserCodes;
		}else if (type == 4) {
			url = URL_AvailableAgentCodes;
		}
		AsyncHttpHelper.getAsyncHttpClient().post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getJihuoCodes = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 获取费率
	 */
	public static void getAgentRates( String Member, final Callback callback) {
		// Member selects whose rates are read. setAgentRates below posts the same Member together
		// with a Rates string to URL_AgentSetRates.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName"));
		params.put("Member", Member);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AgentRates, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				Log.d("GetDataHelper","getUserCodes = "+content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 设置费率
	 */
	public static void setAgentRates(String Member, String Rates,final Callback callback) {
		// Rates is an opaque string whose format is left to the caller and the server; the client
		// does not parse or check it.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Member", Member);
		params.put("Rates", Rates);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AgentSetRates, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 下发激活码
	 */
	public static void allocateCodes( String ToUser,String Codes, String UnpaidAmount,  final Callback callback) {
		// ToUser, Codes and UnpaidAmount are all passed through as strings, with no client-side
		// parsing of the code list or the amount.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("ToUser", ToUser);
		params.put("Codes", Codes);
		params.put("UnpaidAmount", UnpaidAmount);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_AllocateCodes, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}

	
	/**
	 * 绑定银行卡
	 */
	public static void bindPaymentAccountForCard(String Id, String Telephone, String CardName,
			String CardNumber,String IssuingBank,String SubsidiaryBank,String Province,String City, final Callback callback) {
		// The eight caller fields go out unchanged, and UserName is taken from stored config
		// rather than from a parameter.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Id", Id);
		params.put("Telephone", Telephone);
		params.put("CardName", CardName);
		params.put("CardNumber", CardNumber);
		params.put("IssuingBank", IssuingBank);
		params.put("SubsidiaryBank", SubsidiaryBank);
		params.put("Province", Province);
		params.put("City", City);
		AsyncHttpHelper.getAsyncHttpClient().post(URL_BindPaymentAccountForCard, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	
	
	/**
	 * 绑定支付宝账号
	 */
	public static void bindPaymentAccountForAlipay(String Id, String Telephone, String CardName,
			String CardNumber, final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Id", Id);
		params.put("Telephone", Telephone);
		params.put("CardName", CardName);
		params.put("CardNumber", CardNumber);
		// Unlike bindPaymentAccountForCard, IssuingBank here is a fixed text value rather than a
		// parameter, so callers cannot set it.
		params.put("IssuingBank", "支付宝");
		AsyncHttpHelper.getAsyncHttpClient().post(URL_BindPaymentAccountForAlipay, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}

	/**
	 * 银行卡信息校验
	 */
	public static void bankVerify(String Id, String Telephone, String CardName,
			String CardNumber, String spath,final Callback callback) {
		// Id, CardName, Telephone and CardNumber are posted for checking. The Log.d call below
		// only writes a text rendering of these values and does not change what is posted.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("Id", Id);
		params.put("CardName", CardName);
		params.put("Telephone",Telephone );
		params.put("CardNumber", CardNumber);
		Log.d("GetDataHelper","bankVerify = " + URL_BankVerify+"?UserName="+SharedPreferencesUtil.GetStringConfig("UserName")
				+"&Id="+Id+"&CardName"+CardName+"&Telephone"+Telephone
				+"&CardNumber"+CardNumber);

		AsyncHttpHelper.getAsyncHttpClient().post(URL_BankVerify, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	/**
	 * 获取银行卡信息
	 */
	public static void getBankCards( final Callback callback) {
		// Returns the stored user's bound cards as the raw body; UserName is the only field sent.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		AsyncHttpHelper.getAsyncHttpClient().post(URL_BankCards, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");

			}
		});
		
	}
	
	

	
	/**
	 * 获取服务器最新版本信息，失败时返回 null
	 */
	public static VersionsData getServerVerVersion() {
		// versionsData is created first and replaced by null on any exception. Callers therefore
		// get either an object on which all three setters have run, or null, never a partly filled
		// object.
		VersionsData versionsData = new VersionsData();
		try {
			// Unlike the other methods, the fetch here finishes inside this call. HttpDownload
			// fetches URL_LatestVersion, and getContent supplies the text parsed below.
			HttpDownload data = new HttpDownload(URL_LatestVersion);

			String verjson = data.getContent();
			JSONObject object = new JSONObject(verjson);
			// optInt returns 0 when Success is missing or not a number, so a code of 0 can mean
			// either case. getJSONObject on Body instead throws when Body is missing, which lands
			// in the catch and makes the method return null.
			versionsData.setCode(object.optInt("Success"));
			JSONObject body = object.getJSONObject("Body");
			versionsData.setVersion(body.optString("LatestVersion"));
			versionsData.setUrl(body.optString("URL"));
			Log.d("GetDataHelper","getServerVerVersion = "+versionsData.toString() );
		} catch (Exception e) {
			versionsData = null;
		}
		return versionsData;
	}
	
	
	/**
	 * 提交花呗订单
	 */
	public static void submitHuaBeiOrder(String RmbMoney,String RateMoney,String CountryId,
			String PayAccount, String PayUser,String Filepath,final Callback callback) {
		// The amounts and account fields are strings sent as passed. The file at Filepath is
		// attached under the field name File.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("RmbMoney", RmbMoney);
		params.put("RateMoney",RateMoney );
		params.put("CountryId", CountryId);
		params.put("PayAccount", PayAccount);
		params.put("PayUser", PayUser);
		// RequestParams.put with a File throws FileNotFoundException when the file does not exist.
		// In that case onFail("") runs synchronously, before this method returns, and no request
		// is posted.
		try {
			params.put("File",new File(Filepath) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			callback.onFail("");
			return;
		}
		AsyncHttpHelper.getAsyncHttpClient().post(URL_SubmitHuaBeiOrder, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
				Log.d("GetDataHelper","submitHuaBeiOrder =" + content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");
				Log.d("GetDataHelper","submitHuaBeiOrder onFail");
			}
		});
		
	}
	
	/**
	 * 提交花呗订单
	 */
	public static void huaBeiNewOrder(String RmbMoney,String OrderPoint,String channel,
			String CountryId,String PayAccount,String PayUser,final Callback callback) {
		// Sends an order without any attachment to URL_HuaBeiNewOrder. The channel parameter is
		// sent under the capitalized key Channel.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("RmbMoney", RmbMoney);
		params.put("OrderPoint",OrderPoint );
		params.put("Channel",channel );
		params.put("CountryId", CountryId);
		params.put("PayAccount", PayAccount);
		params.put("PayUser", PayUser);

		AsyncHttpHelper.getAsyncHttpClient().post(URL_HuaBeiNewOrder, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
				Log.d("GetDataHelper","huaBeiNewOrder =" + content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");
				Log.d("GetDataHelper","submitHuaBeiOrder onFail");
			}
		});
		
	}
	
	/**
	 * 花呗账户信息
	 */
	public static void huaBeiAmount(final Callback callback) {
		// Posts only the stored UserName and forwards the account body, logging it after the
		// callback has run.
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
	
		AsyncHttpHelper.getAsyncHttpClient().post(URL_HuaBeiAmount, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
				Log.d("GetDataHelper","huaBeiAmount =" + content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");
				Log.d("GetDataHelper","huaBeiAmount onFail");
			}
		});
		
	}
	
	
	/**
	 * 提交身份证照片
	 */
	public static void IDVerification(String AlipayAccount,ArrayList<String>spathlist,final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("UserName",  SharedPreferencesUtil.GetStringConfig("UserName") );
		params.put("AlipayAccount", AlipayAccount);
		try {
			// Each path becomes a file field named photo followed by its index. A list of two
			// paths yields photo0 and photo1, and an empty list sends only UserName and
			// AlipayAccount.
			for (int i = 0; i < spathlist.size(); i++) {
				params.put("photo"+i,new File(spathlist.get(i)));
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The loop stops at the first missing file, so nothing is uploaded if any path is bad.
			// onFail runs before the method returns, and the request is never posted.
			callback.onFail("");
			return;
		}
		
		// The request is posted only after every file in spathlist has been attached without
		// error.
		AsyncHttpHelper.getAsyncHttpClient().post(URL_IDVerification, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				callback.onSuccess(content);
				Log.d("GetDataHelper","IDVerification = " + content);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.onFail("");
				Log.d("GetDataHelper","IDVerification onFail");
			}
		});
		
	}

	/**
	 * 数据回调接口
	 */
	public interface Callback {
		/**
		 * Every caller of onSuccess in this class passes a String: the raw body, or the
		 * ResponseMsg text for cancelOrder and pushOrder. A receiver can therefore cast result to
		 * String.
		 */
		void onSuccess(Object result);

		/**
		 * Every onFail call in this class passes "", so message carries no reason. A receiver can
		 * tell only success from failure.
		 */
		void onFail(String message);
	}
}
