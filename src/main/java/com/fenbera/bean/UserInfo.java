/*
 * Holds nineteen string fields describing one user and builds a single instance from a server
 * response. json2Object expects a top-level JSON object whose "Body" member is itself an object.
 * It copies each same-named member into the fields through the setters and returns that one
 * UserInfo. Unlike the list parsers beside it, failure yields an object rather than an empty
 * container.
 */
package com.fenbera.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields start as null and change only through the setters; a successful json2Object sets all
 * nineteen.
 */
public class UserInfo {
	private String Id;
	private String UserName;
	private String UserPhone;
	private String UserReferee;
	private String UserRegTime;
	private String UserEndTime;
	/**
	 * Stored as the text received; nothing here computes it from UserRegTime or UserEndTime.
	 */
	private String RemainDays;
	private String UserXufeiMoney;
	private String BluetoothNumber;
	private String BluetoothMac;
	private String Status;
	private String Key;
	private String UserType;
	private String ExtendCode;
	private String IssuingBank;
	private String CardName;
	private String CardNumber;
	private String PaymentMethod;
	private String RealNameStatus;
	
	
	public String getIssuingBank() {
		return IssuingBank;
	}
	public void setIssuingBank(String issuingBank) {
		IssuingBank = issuingBank;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public String getCardNumber() {
		return CardNumber;
	}
	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}
	public String getExtendCode() {
		return ExtendCode;
	}
	public void setExtendCode(String extendCode) {
		ExtendCode = extendCode;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getBluetoothMac() {
		return BluetoothMac;
	}
	public void setBluetoothMac(String bluetoothMac) {
		BluetoothMac = bluetoothMac;
	}
	public String getId() {
		return Id;
	}
	public String getBluetoothNumber() {
		return BluetoothNumber;
	}
	public void setBluetoothNumber(String bluetoothNumber) {
		BluetoothNumber = bluetoothNumber;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserPhone() {
		return UserPhone;
	}
	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}
	public String getUserReferee() {
		return UserReferee;
	}
	public void setUserReferee(String userReferee) {
		UserReferee = userReferee;
	}
	public String getUserRegTime() {
		return UserRegTime;
	}
	public void setUserRegTime(String userRegTime) {
		UserRegTime = userRegTime;
	}
	public String getUserEndTime() {
		return UserEndTime;
	}
	public void setUserEndTime(String userEndTime) {
		UserEndTime = userEndTime;
	}
	public String getRemainDays() {
		return RemainDays;
	}
	public void setRemainDays(String remainDays) {
		RemainDays = remainDays;
	}
	public String getUserXufeiMoney() {
		return UserXufeiMoney;
	}
	public void setUserXufeiMoney(String userXufeiMoney) {
		UserXufeiMoney = userXufeiMoney;
	}
	
	
	public String getPaymentMethod() {
		return PaymentMethod;
	}
	public void setPaymentMethod(String paymentMethod) {
		PaymentMethod = paymentMethod;
	}
	
	
	
	public String getRealNameStatus() {
		return RealNameStatus;
	}
	public void setRealNameStatus(String realNameStatus) {
		RealNameStatus = realNameStatus;
	}
	
	
	/**
	 * Prints Id through Key except BluetoothMac; every field declared after Key is left out of the
	 * output.
	 */
	@Override
	public String toString() {
		return "UserInfo [Id=" + Id + ", UserName=" + UserName + ", UserPhone=" + UserPhone + ", UserReferee="
				+ UserReferee + ", UserRegTime=" + UserRegTime + ", UserEndTime=" + UserEndTime + ", RemainDays="
				+ RemainDays + ", UserXufeiMoney=" + UserXufeiMoney + ", BluetoothNumber=" + BluetoothNumber
				+ ", Status=" + Status + ", Key=" + Key + "]";
	}
	
	/**
	 * Always returns a non-null UserInfo, so callers must look at field values to detect failure:
	 * after a good parse a missing member reads as an empty string, while after a failed parse
	 * every field is null.
	 */
	public static UserInfo json2Object(String json){
		UserInfo userInfo = new UserInfo();
		try {
			// getJSONObject throws JSONException if Body is absent or holds a non-object value
			// such as an array, so no setter runs in that case.
			JSONObject jsonInfo  = new JSONObject(json).getJSONObject("Body");
			// optString does not throw and turns numbers into their text, so an Id of 57 is stored
			// as "57".
			userInfo.setId(jsonInfo.optString("Id"));
			userInfo.setUserName(jsonInfo.optString("UserName"));
			userInfo.setUserPhone(jsonInfo.optString("UserPhone"));
			userInfo.setUserReferee(jsonInfo.optString("UserReferee"));
			userInfo.setUserRegTime(jsonInfo.optString("UserRegTime"));
			userInfo.setUserEndTime(jsonInfo.optString("UserEndTime"));
			userInfo.setRemainDays(jsonInfo.optString("RemainDays"));
			userInfo.setUserXufeiMoney(jsonInfo.optString("UserXufeiMoney"));
			userInfo.setBluetoothNumber(jsonInfo.optString("BluetoothNumber"));
			userInfo.setBluetoothMac(jsonInfo.optString("BluetoothMac"));
			userInfo.setStatus(jsonInfo.optString("Status"));
			userInfo.setKey(jsonInfo.optString("Key"));
			userInfo.setUserType(jsonInfo.optString("UserType"));
			userInfo.setExtendCode(jsonInfo.optString("ExtendCode"));
			userInfo.setIssuingBank(jsonInfo.optString("IssuingBank"));
			userInfo.setCardName(jsonInfo.optString("CardName"));
			userInfo.setCardNumber(jsonInfo.optString("CardNumber"));
			userInfo.setPaymentMethod(jsonInfo.optString("PaymentMethod"));
			userInfo.setRealNameStatus(jsonInfo.optString("RealNameStatus"));
			// The optString calls cannot interrupt this sequence, so reaching here means all
			// nineteen setters have run.
			return userInfo;
		} catch (JSONException e) {
			// The stack trace is the only record of the failure; the returned object is the fresh
			// one with every field still null.
			e.printStackTrace();
			return userInfo;
		}
		
	}
}
