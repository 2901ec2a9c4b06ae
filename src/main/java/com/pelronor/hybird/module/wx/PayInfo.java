/*
 * A plain mutable holder for one payment order: app id, merchant id, nonce, description, merchant
 * order number, amount, terminal IP and trade type. Each field has a getter and a setter. Nothing
 * is validated, so callers must fill in every field they need before using it.
 */
package com.pelronor.hybird.module.wx;

public class PayInfo {
	/**
	 * 公众账号ID
	 */
	private String Appid;
	/**
	 * 商户号
	 */
	private String Mch_id;
	/**
	 * 随机字符串
	 */
	private String Nonce_str;
	/**
	 * 商品描述
	 */
	private String Body;
	/**
	 * 商户订单号
	 */
	private String Out_trade_no;
	/**
	 * 标价金额
	 */
	private int Total_fee;
	/**
	 * 终端IP
	 */
	private String Spbill_create_ip;
	/**
	 * 交易类型
	 */
	private String Trade_type;

	public String getAppid() {
		return Appid;
	}

	/**
	 * Setters store the value as given, and null is accepted.
	 */
	public void setAppid(String appid) {
		Appid = appid;
	}

	public String getMch_id() {
		return Mch_id;
	}

	public void setMch_id(String mch_id) {
		Mch_id = mch_id;
	}

	public String getNonce_str() {
		return Nonce_str;
	}

	public void setNonce_str(String nonce_str) {
		Nonce_str = nonce_str;
	}

	public String getBody() {
		return Body;
	}

	public void setBody(String body) {
		Body = body;
	}

	public String getOut_trade_no() {
		return Out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		Out_trade_no = out_trade_no;
	}

	/**
	 * The amount is an int, so it holds whole numbers only, and the field comment does not state
	 * the unit.
	 */
	public int getTotal_fee() {
		return Total_fee;
	}

	/**
	 * Any int is accepted here, including zero and negative values.
	 */
	public void setTotal_fee(int total_fee) {
		Total_fee = total_fee;
	}

	public String getSpbill_create_ip() {
		return Spbill_create_ip;
	}

	public void setSpbill_create_ip(String spbill_create_ip) {
		Spbill_create_ip = spbill_create_ip;
	}

	public String getTrade_type() {
		return Trade_type;
	}

	public void setTrade_type(String trade_type) {
		Trade_type = trade_type;
	}
}
