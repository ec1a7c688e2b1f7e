/*
 * Read-only record of one settlement entry, with every field kept as a string. Instances are
 * filled only by json2Object, which reads the "Body" array of a response and copies each field
 * into the record by its JSON key.
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结账账单（提现记录）
 */
public class Rebate2 {

	private String CaseNumber;	//订单号
	private String FinishTime;	//审核时间
	private String AddTime;	//结账时间
	private String Bank;	//银行
	private String Amount;	//金额
	private String CardOwner;	//持卡人
	private String CardNumber;	//卡号
	private String Status;		//状态

	public String getCaseNumber() {
		return CaseNumber;
	}
	public String getFinishTime() {
		return FinishTime;
	}
	public String getAddTime() {
		return AddTime;
	}
	public String getBank() {
		return Bank;
	}
	public String getAmount() {
		return Amount;
	}
	public String getCardOwner() {
		return CardOwner;
	}
	public String getCardNumber() {
		return CardNumber;
	}
	public String getStatus() {
		return Status;
	}

	/**
	 * 解析 "Body" 数组；出错时返回已解析的部分，从不返回 null
	 */
	public static ArrayList<Rebate2> json2Object(String json) {
		// The list is created before parsing starts, so a failure still returns a list.
		ArrayList<Rebate2> rebate2List = new ArrayList<Rebate2>();
		try {
			// If the response is not an object holding a "Body" array, the exception is thrown
			// here and the list stays empty. A non-object element ends the loop later and keeps
			// the items already added.
			JSONArray objList = new JSONObject(json).getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				JSONObject obj = objList.getJSONObject(i);
				Rebate2 rebate2 = new Rebate2();
				// optString returns "" for a missing key and the text form of a number, so no
				// field of a parsed record is null.
				rebate2.CaseNumber = obj.optString("CaseNumber");
				rebate2.FinishTime = obj.optString("FinishTime");
				rebate2.AddTime = obj.optString("AddTime");
				rebate2.Bank = obj.optString("Bank");
				rebate2.Amount = obj.optString("Amount");
				rebate2.CardOwner = obj.optString("CardOwner");
				rebate2.CardNumber = obj.optString("CardNumber");
				rebate2.Status = obj.optString("Status");
				rebate2List.add(rebate2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rebate2List;
	}
}
