/*
 * Carries the details of one payment as plain fields with defaults and accessors: the RMB amount
 * and its converted foreign amount, country, payment number and card holder, issuer, card type and
 * merchant fields, a random number and KSN, and EMV data. It parses nothing; callers fill it
 * through setters. No setter checks or converts its input, so passing null replaces the default.
 */
package com.fenbera.bean;

import java.io.Serializable;

// 用来传递单笔付款信息
public class PayOrder implements Serializable {
	
	/**
	 * Both amounts are strings that start at "0", so an order no one has filled shows zero rather
	 * than null, and any arithmetic must parse them first.
	 */
	private String RmbMoney = "0";      //人民币金额
    private String RateMoney = "0";   //折外币后金额
    
    private String CountryName = "";  //国家名称
    /**
     * A String here, while Countriy holds CountryId as an int, so copying a country into an order
     * needs a conversion such as String.valueOf.
     */
    private String CountryId = "";	         //国家ID
    
    /**
     * Serialization writes every non-transient field whenever an instance is serialized, including
     * this one, CardName and PayPassword.
     */
    private String PayText = "";    //付款号码
    
    private String CardName = "";    //持卡人姓名
    /**
     * toString leaves the payment password out, as it does the payment number and card holder name.
     */
    private String PayPassword = "";    //付款密码
    
    private String FaKaHang = "";  //发卡行
    private String KaJiGou = "";    //卡基构
    private String KaLeiXing = "";    //卡类型
    private String ShangHu = "";    //代收商户
    
    private String RandomNumber = "";    //随机数
    private String KSN = "";    //KSN
    
    private String Currency = "";    //  货币符号
    
    /**
     * Starts at 1, so an order whose type is never set still reports 1; Countriy carries its
     * RateType as text.
     */
    private int rateType = 1;    //  收款类型
    
    private String kahao = "";
    
    /**
     * DCData, ExpireDate and PanSeqNo all default to "" and do not appear in toString output.
     */
    private String DCData = "";  //EMV参数
    private String ExpireDate = "";
    private String PanSeqNo = "";
    
    public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}

	public String getPanSeqNo() {
		return PanSeqNo;
	}

	public void setPanSeqNo(String panSeqNo) {
		PanSeqNo = panSeqNo;
	}

	public String getDCData() {
		return DCData;
	}

	public void setDCData(String dCData) {
		DCData = dCData;
	}

	public String getKahao() {
		return kahao;
	}

	public void setKahao(String kahao) {
		this.kahao = kahao;
	}

	public int getRateType() {
		return rateType;
	}

	public void setRateType(int rateType) {
		this.rateType = rateType;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getRandomNumber() {
		return RandomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		RandomNumber = randomNumber;
	}

	public String getKSN() {
		return KSN;
	}

	public void setKSN(String kSN) {
		KSN = kSN;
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

	public String getCountryId() {
		return CountryId;
	}

	public void setCountryId(String countryId) {
		CountryId = countryId;
	}

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public String getPayText() {
		return PayText;
	}

	public void setPayText(String payText) {
		PayText = payText;
	}

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String cardName) {
		CardName = cardName;
	}

	public String getPayPassword() {
		return PayPassword;
	}

	public void setPayPassword(String payPassword) {
		PayPassword = payPassword;
	}

	public String getFaKaHang() {
		return FaKaHang;
	}

	public void setFaKaHang(String faKaHang) {
		FaKaHang = faKaHang;
	}

	public String getKaJiGou() {
		return KaJiGou;
	}

	public void setKaJiGou(String kaJiGou) {
		KaJiGou = kaJiGou;
	}

	public String getKaLeiXing() {
		return KaLeiXing;
	}

	public void setKaLeiXing(String kaLeiXing) {
		KaLeiXing = kaLeiXing;
	}

	public String getShangHu() {
		return ShangHu;
	}

	public void setShangHu(String shangHu) {
		ShangHu = shangHu;
	}

	/**
	 * Leaves out CountryName, Currency, kahao, RandomNumber, KSN and rateType, and the secrets
	 * PayText, CardName and PayPassword.
	 */
	@Override
	public String toString() {
		return "PayOrder [RmbMoney=" + RmbMoney + ", RateMoney=" + RateMoney
				+ ", CountryId=" + CountryId
				+ ", FaKaHang=" + FaKaHang + ", KaJiGou=" + KaJiGou
				+ ", KaLeiXing=" + KaLeiXing + ", ShangHu=" + ShangHu + "]";
	}
}
