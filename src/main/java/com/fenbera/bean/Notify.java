/*
 * Holds one published message: publisher name, subject, body and publish time. json2Object builds
 * a list of messages from a reply whose "Body" is an array, one Notify per element, and absent
 * keys read as "".
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//消息
public class Notify {

	private String PublishUserName; // 发布用户名
	private String Subject; // 主题
	private String Body; // 内容
	private String PublishTime; // 发表时间

	public String getPublishUserName() {
		return PublishUserName;
	}

	public void setPublishUserName(String publishUserName) {
		PublishUserName = publishUserName;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}

	@Override
	public String toString() {
		// The output is labelled "Message", not Notify.
		return "Message [PublishUserName=" + PublishUserName + ", Subject="
				+ Subject + ", Body=" + Body + ", PublishTime=" + PublishTime
				+ "]";
	}

	public static ArrayList<Notify> json2Object(String json) {
		ArrayList<Notify> messageList = new ArrayList<Notify>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A parse failure, or a missing or non-array "Body", ends in the catch with the empty
			// list; an element that is not an object instead throws ClassCastException to the
			// caller.
			JSONArray objList = jsonObject.getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				Notify message = new Notify();
				JSONObject obj = (JSONObject) objList.get(i);
				message.setPublishUserName(obj.optString("PublishUserName"));
				message.setSubject(obj.optString("Subject"));
				// This "Body" is the key inside each element, distinct from the top-level "Body"
				// array read above.
				message.setBody(obj.optString("Body"));
				message.setPublishTime(obj.optString("PublishTime"));
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageList;
	}
}
