/*
 * Carries the fields of an order query as a Serializable bean: the encry flag and two order
 * identifiers. Values are stored and returned through plain accessors with no validation, so null
 * or empty strings pass through.
 */
package com.jalrivik.component.model;

import java.io.Serializable;

public class QueryObject implements Serializable {
    // 版本号
    private final static long serialVersionUID = 1L;

    // 加密字符串 0:非对称加密，1：MD5加密
    private String encry;

    // bebepay订单号
    private String bborderid;

    // 商家订单号
    private String orderid;

    public String getEncry() {
        return encry;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    public String getBborderid() {
        return bborderid;
    }

    public void setBborderid(String bborderid) {
        this.bborderid = bborderid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
