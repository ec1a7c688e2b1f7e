/*
 * Holds one complaint record and parses a list of them from a reply whose "Body" key is an array
 * of objects, one Complaints per element in order. All five fields start as empty strings, so a
 * fresh instance shows "" rather than null, as does one whose keys were absent, unless a setter is
 * given null.
 */
package com.fenbera.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaints {
	private String Subject="";	//主题
	private String Body="";	//内容
	private String AddTime="";	//发表时间
	private String Results="";		//处理结果
	private String FinishTime="";	//完成时间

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

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getResults() {
		return Results;
	}

	public void setResults(String results) {
		Results = results;
	}
 
	public String getFinishTime() {
		return FinishTime;
	}

	public void setFinishTime(String finishTime) {
		FinishTime = finishTime;
	}

	@Override
	public String toString() {
		return "Complaints [Subject=" + Subject + ", Body=" + Body
				+ ", AddTime=" + AddTime + ", Results=" + Results
				+ ", FinishTime=" + FinishTime + "]";
	}
 

	public static ArrayList<Complaints> json2Object(String json) {
		ArrayList<Complaints> complaintsList = new ArrayList<Complaints>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// If the text is malformed or "Body" is missing or not an array, this throws; the
			// catch prints the trace and the still-empty list is returned.
			JSONArray objList = jsonObject.getJSONArray("Body");
			for (int i = 0; i < objList.length(); i++) {
				Complaints mComplaints = new Complaints();
				// An element that is not an object throws ClassCastException, which passes through
				// the catch to the caller.
				JSONObject obj = (JSONObject) objList.get(i);
				mComplaints.setSubject(obj.optString("Subject"));
				mComplaints.setBody(obj.optString("Body"));
				mComplaints.setAddTime(obj.optString("AddTime"));
				mComplaints.setFinishTime(obj.optString("FinishTime"));
				mComplaints.setResults(obj.optString("Results"));
				complaintsList.add(mComplaints);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return complaintsList;
	}

}
