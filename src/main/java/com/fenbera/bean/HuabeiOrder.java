/*
 * Holds one order reply: order number, amount, subject, body and four link fields, parsed from a
 * reply whose "Body" is a single object rather than an array. json2Object always returns a new
 * instance. On malformed text, or a missing or non-object "Body", it prints the trace and every
 * field stays at its "" default.
 */
package com.fenbera.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HuabeiOrder implements Serializable {

	/**
	 * Every field starts as "", and optString also gives "" for absent keys, so after json2Object
	 * no field is null.
	 */
	private String orderNo = "";	//订单号
	private String amount = "";	//金额
	private String PayUrl = "";	//收款连接
	private String ChargeUrl = "";	//提现链接
	private String AliPayUrl = "";	//支付宝网页收款链接
	private String BarcodePayUrl = "";	//支付宝扫码收款链接
	private String subject = "";
	private String body = "";

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayUrl() {
		return PayUrl;
	}

	public void setPayUrl(String payUrl) {
		PayUrl = payUrl;
	}

	public String getChargeUrl() {
		return ChargeUrl;
	}

	public void setChargeUrl(String chargeUrl) {
		ChargeUrl = chargeUrl;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
	
	public String getAliPayUrl() {
		return AliPayUrl;
	}

	public void setAliPayUrl(String aliPayUrl) {
		AliPayUrl = aliPayUrl;
	}

	public String getBarcodePayUrl() {
		return BarcodePayUrl;
	}

	public void setBarcodePayUrl(String barcodePayUrl) {
		BarcodePayUrl = barcodePayUrl;
	}

	@Override
	public String toString() {
		return "HuabeiOrder [orderNo=" + orderNo + ", amount=" + amount
				+ ", PayUrl=" + PayUrl + ", ChargeUrl=" + ChargeUrl
				+ ", subject=" + subject + ", body=" + body + "]";
	}

	public static HuabeiOrder json2Object(String json) {
		HuabeiOrder huabeiOrder = new HuabeiOrder();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject obj = jsonObject.getJSONObject("Body");
				// JSON keys are case-sensitive, and this reply mixes lower-case keys (orderNo,
				// amount, subject, body) with capitalised ones (PayUrl, ChargeUrl, AliPayUrl,
				// BarcodePayUrl). Each key must match exactly, or the field reads as "".
				huabeiOrder.setOrderNo(obj.optString("orderNo"));
				huabeiOrder.setAmount(obj.optString("amount"));
				huabeiOrder.setPayUrl(obj.optString("PayUrl"));
				huabeiOrder.setChargeUrl(obj.optString("ChargeUrl"));
				huabeiOrder.setAliPayUrl(obj.optString("AliPayUrl"));
				huabeiOrder.setBarcodePayUrl(obj.optString("BarcodePayUrl"));
				huabeiOrder.setSubject(obj.optString("subject"));
				huabeiOrder.setBody(obj.optString("body"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return huabeiOrder;
	}
}
