package com.fenbera.bean;

import java.util.ArrayList;

// SKELETON: compile-only, to be written for real
public class Rebate2 {
	public String getCaseNumber() { return ""; }
	public String getFinishTime() { return ""; }
	public String getAddTime() { return ""; }
	public String getBank() { return ""; }
	public String getAmount() { return ""; }
	public String getCardOwner() { return ""; }
	public String getCardNumber() { return ""; }
	public String getStatus() { return ""; }
	public static ArrayList<Rebate2> json2Object(String json) { return new ArrayList<Rebate2>(); }
}
