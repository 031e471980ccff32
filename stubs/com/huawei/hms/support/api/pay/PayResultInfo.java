// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
package com.huawei.hms.support.api.pay;

/** The billing answer: its fields, and the RSA signature over them that PaySignUtil checks. */
public class PayResultInfo {
	private int returnCode;
	private String orderID;
	private String amount;
	private String currency;
	private String time;
	private String requestId;
	private String sign;

	public int getReturnCode() { return returnCode; }
	public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
	public String getOrderID() { return orderID; }
	public void setOrderID(String orderID) { this.orderID = orderID; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getRequestId() { return requestId; }
	public void setRequestId(String requestId) { this.requestId = requestId; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
}
