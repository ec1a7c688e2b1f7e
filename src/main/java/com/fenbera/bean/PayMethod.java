/*
 * Pairs a payment method's display name with its value. json2Object parses a list of these pairs
 * from a reply whose "Body" is an array of objects, one entry per element, and absent keys read as
 * "".
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethod {
	
	private String MethodName; // 支付方式名称 
	private String MethodValue; // 支付方式值
	
	
	public String getMethodName() {
		return MethodName;
	}
	public void setMethodName(String methodName) {
		MethodName = methodName;
	}
	public String getMethodValue() {
		return MethodValue;
	}
	public void setMethodValue(String methodValue) {
		MethodValue = methodValue;
	}
	
	public static ArrayList<PayMethod> json2Object(String json) {
		ArrayList<PayMethod> infoList = new ArrayList<PayMethod>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A parse failure, or a missing or non-array "Body", returns the empty list after
			// printing the trace.
			JSONArray jsonArray = jsonObject.getJSONArray("Body");
			for (int i = 0; i < jsonArray.length(); i++) {
				PayMethod info = new PayMethod();
				JSONObject obj = (JSONObject) jsonArray.get(i);
				info.setMethodName(obj.optString("MethodName"));
				info.setMethodValue(obj.optString("MethodValue"));
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoList;
	}
}
