/*
 * Holds one code record as strings: id, code number, purchase time, status, and who used the code
 * and when. json2Object builds a list of these records from a reply whose "Body" is an array of
 * objects, one entry per element in order.
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JihuoCode{
	
	/**
	 * Fields start null and hold "" only when json2Object's optString finds the key absent; Id is
	 * text, not a number.
	 */
	private String Id; 
	private String CodeNumber; 
	private String BuyTime;
	private String Status; 
	private String CodeUsedBy; 
	private String CodeUsedTime; 
	
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getCodeNumber() {
		return CodeNumber;
	}
	public void setCodeNumber(String codeNumber) {
		CodeNumber = codeNumber;
	}
	public String getBuyTime() {
		return BuyTime;
	}
	public void setBuyTime(String buyTime) {
		BuyTime = buyTime;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getCodeUsedBy() {
		return CodeUsedBy;
	}
	public void setCodeUsedBy(String codeUsedBy) {
		CodeUsedBy = codeUsedBy;
	}
	public String getCodeUsedTime() {
		return CodeUsedTime;
	}
	public void setCodeUsedTime(String codeUsedTime) {
		CodeUsedTime = codeUsedTime;
	}
	
	
	@Override
	public String toString() {
		return "JihuoCode [Id=" + Id + ", CodeNumber=" + CodeNumber
				+ ", BuyTime=" + BuyTime + ", Status=" + Status
				+ ", CodeUsedBy=" + CodeUsedBy + ", CodeUsedTime="
				+ CodeUsedTime + "]";
	}
	public static ArrayList<JihuoCode> json2Object(String json) {
		ArrayList<JihuoCode> jihuoCodeList = new ArrayList<JihuoCode>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// If the text is malformed or "Body" is missing or not an array, this throws; the
			// trace prints and the empty list is returned.
			JSONArray objList = jsonObject.getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				JihuoCode jihuoCode = new JihuoCode();
				// An element that is not an object throws ClassCastException, which escapes the
				// catch.
				JSONObject obj = (JSONObject) objList.get(i);
				jihuoCode.setId(obj.optString("Id"));
				jihuoCode.setCodeNumber(obj.optString("CodeNumber"));
				jihuoCode.setBuyTime(obj.optString("BuyTime"));
				jihuoCode.setStatus(obj.optString("Status"));
				jihuoCode.setCodeUsedBy(obj.optString("CodeUsedBy"));
				jihuoCode.setCodeUsedTime(obj.optString("CodeUsedTime"));
				jihuoCodeList.add(jihuoCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jihuoCodeList;
	}
}
