/*
 * Carries a refund request as a Serializable bean: the encry flag, the merchant order id, the
 * platform order id, the merchant's refund request id and the amount. All five are Strings behind
 * plain accessors with no checks.
 */
package com.jalrivik.component.model;

import java.io.Serializable;

public class ReturnMoneyObject implements Serializable {
    // 版本号
    private final static long serialVersionUID = 1L;

    // 加密字符串 0:非对称加密，1：MD5加密
    private String encry;

    // 商户订单号
    private String merOrderid;

    //bebepay订单号
    private String orderid;

    //商户申请退款订单号
    private String merOutOrderid;

    // 支付金额
    private String amount;

    public String getEncry() {
        return encry;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    public String getMerOutOrderid() {
        return merOutOrderid;
    }

    public void setMerOutOrderid(String merOutOrderid) {
        this.merOutOrderid = merOutOrderid;
    }

    public String getMerOrderid() {
        return merOrderid;
    }

    public void setMerOrderid(String merOrderid) {
        this.merOrderid = merOrderid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    /**
     * The amount stays text exactly as set; nothing here parses it or checks its range, so its
     * format is up to the caller.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
