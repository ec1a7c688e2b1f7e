/*
 * Holds one per-country rebate summary and builds a list of them from a server response.
 * json2Object parses a JSON text whose top-level "Body" member is an array. It copies each
 * element's same-named members into a new Rebate through the setters and returns the list in array
 * order. Every value except CountryId is kept as text, with no numeric parsing or range checks.
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rebate {
	/**
	 * The only numeric field, filled with optInt, so a missing or non-numeric CountryId in the
	 * JSON becomes 0.
	 */
	private int    CountryId;
	private String Country;
	private String TotalConsumption;
	private String Rate;
	private String AvailableCommission;
	private String WithdrawFee;
	private String TotalWithdraw;
	private String TotalAmount;
	private String TotalUnpaiedAmount;
	
	
	
	public String getTotalAmount() {
		return TotalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		TotalAmount = totalAmount;
	}
	public String getTotalUnpaiedAmount() {
		return TotalUnpaiedAmount;
	}
	public void setTotalUnpaiedAmount(String totalUnpaiedAmount) {
		TotalUnpaiedAmount = totalUnpaiedAmount;
	}
	public int getCountryId() {
		return CountryId;
	}
	public void setCountryId(int countryId) {
		CountryId = countryId;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getTotalConsumption() {
		return TotalConsumption;
	}
	public void setTotalConsumption(String totalConsumption) {
		TotalConsumption = totalConsumption;
	}
	public String getRate() {
		return Rate;
	}
	public void setRate(String rate) {
		Rate = rate;
	}
	public String getAvailableCommission() {
		return AvailableCommission;
	}
	public void setAvailableCommission(String availableCommission) {
		AvailableCommission = availableCommission;
	}
	public String getWithdrawFee() {
		return WithdrawFee;
	}
	public void setWithdrawFee(String withdrawFee) {
		WithdrawFee = withdrawFee;
	}
	public String getTotalWithdraw() {
		return TotalWithdraw;
	}
	public void setTotalWithdraw(String totalWithdraw) {
		TotalWithdraw = totalWithdraw;
	}
	

	/**
	 * Prints Country and the five fields declared after it; CountryId, TotalAmount and
	 * TotalUnpaiedAmount do not appear in the output.
	 */
	@Override
	public String toString() {
		return "Rebate [Country=" + Country + ", TotalConsumption=" + TotalConsumption + ", Rate=" + Rate
				+ ", AvailableCommission=" + AvailableCommission + ", WithdrawFee=" + WithdrawFee + ", TotalWithdraw="
				+ TotalWithdraw + "]";
	}
	
	/**
	 * Never returns null: malformed text, or a Body that is missing or is not an array, gives an
	 * empty list, and a valid Body gives one Rebate per element in the same order.
	 */
	public static ArrayList<Rebate> json2Object(String json){
		ArrayList<Rebate> rebateList = new ArrayList<Rebate>();
		try {
			// getJSONArray throws JSONException when Body is absent or holds a non-array value,
			// which sends control to the catch before any element is read.
			JSONArray objList  = new JSONObject(json).getJSONArray("Body");
			for(int i = 0;i < objList.length();i++){
				Rebate mRebate = new Rebate();
				// Each array element must be a JSON object for this cast to succeed.
				JSONObject obj = (JSONObject) objList.get(i);
				// The opt accessors do not throw on a missing key: optString yields an empty
				// string and optInt yields 0, so a sparse element still produces a Rebate.
				mRebate.setCountryId(obj.optInt("CountryId"));
				mRebate.setCountry(obj.optString("Country"));
				mRebate.setTotalConsumption(obj.optString("TotalConsumption"));
				mRebate.setRate(obj.optString("Rate"));
				mRebate.setAvailableCommission(obj.optString("AvailableCommission"));
				mRebate.setWithdrawFee(obj.optString("WithdrawFee"));
				mRebate.setTotalWithdraw(obj.optString("TotalWithdraw"));
				mRebate.setTotalAmount(obj.optString("TotalAmount"));
				mRebate.setTotalUnpaiedAmount(obj.optString("TotalUnpaiedAmount"));
				
				rebateList.add(mRebate);
			}
			return rebateList;
		} catch (JSONException e) {
			// Only the parse and the Body lookup throw here, both before the loop adds anything,
			// so the list returned on this path is empty and indistinguishable from an empty Body
			// array.
			e.printStackTrace();
			return rebateList;
		}
	}

}
