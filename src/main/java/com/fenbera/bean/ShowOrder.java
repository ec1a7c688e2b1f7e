/*
 * Holds ten string fields of one order record and parses a list of them from a server response.
 * json2Object reads the array under the top-level "Body" member, fills a new ShowOrder from each
 * element's same-named members and returns them in array order. The class is Serializable, so
 * whole instances can pass through Java serialization.
 */
package com.fenbera.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, so default Java serialization covers all of them without custom
 * writeObject or readObject methods.
 */
public class ShowOrder implements Serializable {
	private String CaseNumber;
	private String CardNumber;
	private String CardName;
	private String FaKaHang;
	private String Country;
	private String RmbMoney;
	private String RateMoney;
	private String CaseTime;
	private String CaseStatus;
	private String CountryImage;
	
	
	
	public String getCountryImage() {
		return CountryImage;
	}
	public void setCountryImage(String countryImage) {
		CountryImage = countryImage;
	}
	public String getCaseNumber() {
		return CaseNumber;
	}
	public void setCaseNumber(String caseNumber) {
		CaseNumber = caseNumber;
	}
	public String getCardNumber() {
		return CardNumber;
	}
	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}
	public String getCardName() {
		return CardName;
	}
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	public String getFaKaHang() {
		return FaKaHang;
	}
	public void setFaKaHang(String faKaHang) {
		FaKaHang = faKaHang;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public String getRmbMoney() {
		return RmbMoney;
	}
	public void setRmbMoney(String rmbMoney) {
		RmbMoney = rmbMoney;
	}
	public String getRateMoney() {
		return RateMoney;
	}
	public void setRateMoney(String rateMoney) {
		RateMoney = rateMoney;
	}
	public String getCaseTime() {
		return CaseTime;
	}
	public void setCaseTime(String caseTime) {
		CaseTime = caseTime;
	}
	public String getCaseStatus() {
		return CaseStatus;
	}
	public void setCaseStatus(String caseStatus) {
		CaseStatus = caseStatus;
	}
	/**
	 * Prints every field except CountryImage.
	 */
	@Override
	public String toString() {
		return "ShowOrder [CaseNumber=" + CaseNumber + ", CardNumber=" + CardNumber + ", CardName=" + CardName
				+ ", FaKaHang=" + FaKaHang + ", Country=" + Country + ", RmbMoney=" + RmbMoney + ", RateMoney="
				+ RateMoney + ", CaseTime=" + CaseTime + ", CaseStatus=" + CaseStatus + "]";
	}
	
	/**
	 * Returns a non-null list; on malformed text or a missing or non-array Body it is empty, not
	 * partly filled.
	 */
	public static ArrayList<ShowOrder> json2Object(String json){
		ArrayList<ShowOrder> showOrderList = new ArrayList<ShowOrder>();
		try {
			// Throws JSONException, handled below, if the text is not a JSON object or Body is not
			// an array.
			JSONArray objList  = new JSONObject(json).getJSONArray("Body");
			for(int i = 0;i < objList.length();i++){
				ShowOrder mShowOrder = new ShowOrder();
				// An element that is not a JSON object fails this cast with ClassCastException,
				// which the JSONException handler does not catch.
				JSONObject obj = (JSONObject) objList.get(i);
				// optString returns an empty string for a missing key and converts numbers to
				// their text, so a CaseNumber of 1024 is stored as "1024".
				mShowOrder.setCaseNumber(obj.optString("CaseNumber"));
				mShowOrder.setCardNumber(obj.optString("CardNumber"));
				mShowOrder.setCardName(obj.optString("CardName"));
				mShowOrder.setFaKaHang(obj.optString("FaKaHang"));
				mShowOrder.setCountry(obj.optString("Country"));
				mShowOrder.setRmbMoney(obj.optString("RmbMoney"));
				mShowOrder.setRateMoney(obj.optString("RateMoney"));
				mShowOrder.setCaseTime(obj.optString("CaseTime"));
				mShowOrder.setCaseStatus(obj.optString("CaseStatus"));
				mShowOrder.setCountryImage(obj.optString("CountryImage"));
				showOrderList.add(mShowOrder);
			}
			return showOrderList;
		} catch (JSONException e) {
			// The error is only printed; the caller gets an empty list and cannot tell it apart
			// from an empty Body array.
			e.printStackTrace();
			return showOrderList;
		}
	}
}
