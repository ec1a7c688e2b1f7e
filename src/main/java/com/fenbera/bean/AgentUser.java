/*
 * Holds one user record as five strings and builds a list of them from a server reply. json2Object
 * reads a top-level object whose "Body" key holds an array and makes one AgentUser per element, in
 * array order; a key absent from an element reads as an empty string through optString.
 */
package com.fenbera.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class AgentUser implements Serializable {

	private String UserName;	//用户名
	private String UserPhone;	//电话
	private String UserRegTime;	//用户注册时间
	private String UserType;	//类型
	private String Status;		//状态
	
	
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
	public String getUserRegTime() {
		return UserRegTime;
	}
	public void setUserRegTime(String userRegTime) {
		UserRegTime = userRegTime;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	
	
	@Override
	public String toString() {
		return "AgentUser [UserName=" + UserName + ", UserPhone=" + UserPhone
				+ ", UserRegTime=" + UserRegTime + ", UserType=" + UserType
				+ ", Status=" + Status + "]";
	}


	public static ArrayList<AgentUser> json2Object(String json) {
		ArrayList<AgentUser> agentUserList = new ArrayList<AgentUser>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// If the text fails to parse, or "Body" is missing or not an array, this throws; the
			// catch prints the trace and the empty list created above is returned.
			JSONArray objList = jsonObject.getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				AgentUser agentUser = new AgentUser();
				// An element that is not a JSON object throws ClassCastException, which the
				// JSONException catch does not take, so it reaches the caller.
				JSONObject obj = (JSONObject) objList.get(i);
				agentUser.setUserName(obj.optString("UserName"));
				agentUser.setUserPhone(obj.optString("UserPhone"));
				agentUser.setUserRegTime(obj.optString("UserRegTime"));
				agentUser.setUserType(obj.optString("UserType"));
				agentUser.setStatus(obj.optString("Status"));
				agentUserList.add(agentUser);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return agentUserList;
	}
}
