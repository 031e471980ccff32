/*
 * Serializable holder of the game's payment request, with one string field per item and a getter
 * and setter for each. PayActivity.createIntent puts it in an Intent extra, and PayActivity reads
 * it back to start the Huawei payment.
 */
package com.talvemex.fqgamesdk.bean.cp;

import java.io.Serializable;

/**
 * What the game asks to pay; it travels to PayActivity inside an Intent.
 */
public class PaymentInfo implements Serializable {
    /**
     * A fixed id keeps the stream's class check stable across compatible edits of this class.
     */
    private static final long serialVersionUID = 1L;

    private String cpBillNo;
    private String extraInfo;
    /**
     * The amount is kept as text, exactly as the game passes it; nothing here parses it.
     */
    private String orderAmount;
    private String roleName;
    private String remark;
    private String uid;
    private String subject;
    private String serverId;
    private String tdAppId;

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTdAppId() {
        return tdAppId;
    }

    public void setTdAppId(String tdAppId) {
        this.tdAppId = tdAppId;
    }
}
