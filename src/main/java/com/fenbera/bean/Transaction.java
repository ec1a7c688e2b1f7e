/*
 * Holds one transaction record as eight string fields and parses a list of them from a server
 * response. json2Object takes the array under the top-level "Body" member and copies each
 * element's same-named members into a new Transaction through its setters. It returns them in
 * array order, or an empty list when parsing fails.
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
	private String CaseNumber;
	private String CaseTime;
	private String Type;
	private String CaseUser;
	private String Amount;
	private String Desc;
	private String IsWithdraw;
	private String WithdrawTime;
	
	
	
	public String getCaseNumber() {
		return CaseNumber;
	}
	public void setCaseNumber(String caseNumber) {
		CaseNumber = caseNumber;
	}
	public String getCaseTime() {
		return CaseTime;
	}
	public void setCaseTime(String caseTime) {
		CaseTime = caseTime;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getCaseUser() {
		return CaseUser;
	}
	public void setCaseUser(String caseUser) {
		CaseUser = caseUser;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public String getIsWithdraw() {
		return IsWithdraw;
	}
	public void setIsWithdraw(String isWithdraw) {
		IsWithdraw = isWithdraw;
	}
	public String getWithdrawTime() {
		return WithdrawTime;
	}
	public void setWithdrawTime(String withdrawTime) {
		WithdrawTime = withdrawTime;
	}
	
	/**
	 * Prints all eight fields in declaration order.
	 */
	@Override
	public String toString() {
		return "Transaction [CaseNumber=" + CaseNumber + ", CaseTime=" + CaseTime + ", Type=" + Type + ", CaseUser="
				+ CaseUser + ", Amount=" + Amount + ", Desc=" + Desc + ", IsWithdraw=" + IsWithdraw + ", WithdrawTime="
				+ WithdrawTime + "]";
	}
	
	/**
	 * The result is never null; an empty Body array and a failed parse both give an empty list.
	 */
	public static ArrayList<Transaction> json2Object(String json){
		ArrayList<Transaction> transactionList = new ArrayList<Transaction>();
		try {
			JSONArray objList  = new JSONObject(json).getJSONArray("Body");
			for(int i = 0;i < objList.length();i++){
				Transaction mTransaction = new Transaction();
				// Elements must be JSON objects; a missing member becomes an empty string through
				// optString instead of failing the element.
				JSONObject obj = (JSONObject) objList.get(i);
				mTransaction.setCaseNumber(obj.optString("CaseNumber"));
				mTransaction.setCaseTime(obj.optString("CaseTime"));
				mTransaction.setType(obj.optString("Type"));
				mTransaction.setCaseUser(obj.optString("CaseUser"));
				mTransaction.setAmount(obj.optString("Amount"));
				mTransaction.setDesc(obj.optString("Desc"));
				// IsWithdraw keeps the raw text, so a JSON true arrives as "true" and callers must
				// compare strings.
				mTransaction.setIsWithdraw(obj.optString("IsWithdraw"));
				mTransaction.setWithdrawTime(obj.optString("WithdrawTime"));
				transactionList.add(mTransaction);
			}
			return transactionList;
		} catch (JSONException e) {
			// Only the parse and the Body lookup can throw, both before the loop, so no partly
			// filled list is ever returned.
			e.printStackTrace();
			return transactionList;
		}
	}
}
