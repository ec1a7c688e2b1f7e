/*
 * Describes one country entry: name, exchange rate, currency symbol, image, start and end time,
 * amount limits and related settings. json2Object parses a list of entries from a reply whose
 * "Body" is an array of objects. Numeric fields go through optInt and text fields through
 * optString, so a missing key yields 0 or "" instead of failing. Malformed text, or a missing or
 * non-array "Body", prints the trace and returns an empty list.
 */
package com.fenbera.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countriy implements Serializable{

	/**
	 * Kept as an int here, while PayOrder stores CountryId as a String, so moving the id between
	 * them needs a conversion.
	 */
	private int CountryId; // 国家id
	private String CountryName; // 名称
	/**
	 * Held as text exactly as the server sent it, so any arithmetic on the rate must parse it
	 * first.
	 */
	private String ExchangeRate; // 汇率
	private String Currency; // 货币符号
	private String CountryImage; // 图片连接
	/**
	 * StartTime, EndTime, MinimumAmount and MaximumAmount come from optInt. A numeric string such
	 * as "500" becomes 500, and a missing or non-numeric value becomes 0, so 0 cannot be told
	 * apart from an absent value.
	 */
	private int StartTime;	//开始时间
	private int EndTime;	//结束时间
	private int MinimumAmount;	//最小金额
	private int MaximumAmount;	//最大金额
	private String Shanghu;	//直接绑定商户类别
	private String Comments;	//备注
	/**
	 * Text here, whereas PayOrder keeps rateType as an int that defaults to 1.
	 */
	private String RateType;	//收款类型
	
	
	
	public String getRateType() {
		return RateType;
	}

	public void setRateType(String rateType) {
		RateType = rateType;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public int getCountryId() {
		return CountryId;
	}

	public void setCountryId(int countryId) {
		CountryId = countryId;
	}

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public String getExchangeRate() {
		return ExchangeRate;
	}

	public void setExchangeRate(String exchangeRate) {
		ExchangeRate = exchangeRate;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getCountryImage() {
		return CountryImage;
	}

	public void setCountryImage(String countryImage) {
		CountryImage = countryImage;
	}

	public int getStartTime() {
		return StartTime;
	}

	public void setStartTime(int startTime) {
		StartTime = startTime;
	}

	public int getEndTime() {
		return EndTime;
	}

	public void setEndTime(int endTime) {
		EndTime = endTime;
	}

	public int getMinimumAmount() {
		return MinimumAmount;
	}

	public void setMinimumAmount(int minimumAmount) {
		MinimumAmount = minimumAmount;
	}

	public int getMaximumAmount() {
		return MaximumAmount;
	}

	public void setMaximumAmount(int maximumAmount) {
		MaximumAmount = maximumAmount;
	}

	public String getShanghu() {
		return Shanghu;
	}

	public void setShanghu(String shanghu) {
		Shanghu = shanghu;
	}

	@Override
	public String toString() {
		// The output is labelled "Countrie" and omits Comments and RateType.
		return "Countrie [CountryId=" + CountryId + ", CountryName="
				+ CountryName + ", ExchangeRate=" + ExchangeRate
				+ ", Currency=" + Currency + ", CountryImage=" + CountryImage
				+ ", StartTime=" + StartTime + ", EndTime=" + EndTime
				+ ", MinimumAmount=" + MinimumAmount + ", MaximumAmount="
				+ MaximumAmount + ", Shanghu=" + Shanghu + "]";
	}

	public static ArrayList<Countriy> json2Object(String json) {
		ArrayList<Countriy> countriyList = new ArrayList<Countriy>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray objList = jsonObject.getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				Countriy mCountriy = new Countriy();
				// An element that is not an object throws ClassCastException, which the
				// JSONException catch does not handle.
				JSONObject obj = (JSONObject) objList.get(i);
				mCountriy.setCountryId(obj.optInt("CountryId"));
				mCountriy.setCountryImage(obj.optString("CountryImage"));
				mCountriy.setCountryName(obj.optString("CountryName"));
				mCountriy.setCurrency(obj.optString("Currency"));
				mCountriy.setEndTime(obj.optInt("EndTime"));
				mCountriy.setStartTime(obj.optInt("StartTime"));
				mCountriy.setExchangeRate(obj.optString("ExchangeRate"));
				mCountriy.setMaximumAmount(obj.optInt("MaximumAmount"));
				mCountriy.setMinimumAmount(obj.optInt("MinimumAmount"));
				mCountriy.setShanghu(obj.optString("Shanghu"));
				mCountriy.setComments(obj.optString("Comments"));
				mCountriy.setRateType(obj.optString("RateType"));
				countriyList.add(mCountriy);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countriyList;
	}
}
