/*
 * Models a withdrawal record filled from two reply shapes. json2Object turns a "Body" array into a
 * list; it sets CaseNumber, WithdrawUser, Amount, AddTime and Status and leaves Bank, CardNumber
 * and CardOwner null. json2Object2 reads a "Body" object and writes the bank details, CaseNumber
 * and Amount onto an instance the caller supplies, so a list item can be completed from a detail
 * reply.
 */
package com.fenbera.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentWithdraws implements Serializable {

	private String CaseNumber;	//提现编号
	private String WithdrawUser;	//用户
	private String Amount;	//提现金额
	private String AddTime;	//提现时间
	private String Status;		//状态
	
	private String Bank;	//银行
	private String CardNumber;	//卡号
	private String CardOwner;	//卡主
	
	
	public String getCaseNumber() {
		return CaseNumber;
	}
	public void setCaseNumber(String caseNumber) {
		CaseNumber = caseNumber;
	}
	public String getWithdrawUser() {
		return WithdrawUser;
	}
	public void setWithdrawUser(String withdrawUser) {
		WithdrawUser = withdrawUser;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getBank() {
		return Bank;
	}
	public void setBank(String bank) {
		Bank = bank;
	}
	public String getCardNumber() {
		return CardNumber;
	}
	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}
	public String getCardOwner() {
		return CardOwner;
	}
	public void setCardOwner(String cardOwner) {
		CardOwner = cardOwner;
	}
	
	
	@Override
	public String toString() {
		return "AgentWithdraws [CaseNumber=" + CaseNumber + ", WithdrawUser="
				+ WithdrawUser + ", Amount=" + Amount + ", AddTime=" + AddTime
				+ ", Status=" + Status + ", Bank=" + Bank + ", CardNumber="
				+ CardNumber + ", CardOwner=" + CardOwner + "]";
	}


	public static ArrayList<AgentWithdraws> json2Object(String json) {
		ArrayList<AgentWithdraws> agentWithdrawsList = new ArrayList<AgentWithdraws>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// If the text is malformed or "Body" is missing or not an array, this throws and the
			// catch returns the empty list.
			JSONArray objList = jsonObject.getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				AgentWithdraws agentWithdraws = new AgentWithdraws();
				JSONObject obj = (JSONObject) objList.get(i);
				// Both lines log the case number at debug level under "devtrace", first as read
				// from the JSON, then as read back from the object.
				Log.d("devtrace", "CaseNumber = " + obj.optString("CaseNumber"));
				agentWithdraws.setCaseNumber(obj.optString("CaseNumber"));
				agentWithdraws.setWithdrawUser(obj.optString("WithdrawUser"));
				agentWithdraws.setAmount(obj.optString("Amount"));
				agentWithdraws.setAddTime(obj.optString("AddTime"));
				agentWithdraws.setStatus(obj.optString("Status"));
				Log.d("devtrace", "CaseNumber = " + agentWithdraws.getCaseNumber());
				agentWithdrawsList.add(agentWithdraws);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return agentWithdrawsList;
	}
	
	
	// 用提现详情填充已有对象
	public static AgentWithdraws json2Object2(String json, AgentWithdraws agentWithdraws) {
		// The argument is changed in place and the same reference is returned. On a parse failure,
		// or when "Body" is not an object, no setter runs and the object comes back unchanged.
		// With a null argument and a valid reply, the first setter throws NullPointerException,
		// which the catch does not handle.
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject obj = jsonObject.getJSONObject("Body");
			// These overwrite earlier values, and an absent key blanks a field to "";
			// WithdrawUser, AddTime and Status keep what they held.
			agentWithdraws.setCaseNumber(obj.optString("CaseNumber"));
			agentWithdraws.setAmount(obj.optString("Amount"));
			agentWithdraws.setBank(obj.optString("Bank"));
			agentWithdraws.setCardNumber(obj.optString("CardNumber"));
			agentWithdraws.setCardOwner(obj.optString("CardOwner"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return agentWithdraws;
	}
}
