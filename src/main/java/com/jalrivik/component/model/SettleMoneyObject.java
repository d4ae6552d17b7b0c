/*
 * Carries a settlement request as a Serializable bean: the encry flag, amount, payee, the merchant
 * bank account entry and a settle type. All five fields are Strings read and written through plain
 * accessors, with no validation or defaults, so unset fields stay null.
 */
package com.jalrivik.component.model;

import java.io.Serializable;

public class SettleMoneyObject implements Serializable{
    // 版本号
    private final static long serialVersionUID = 1L;

    // 加密字符串 0:非对称加密，1：MD5加密
    private String encry;

    // 结款金额
    private String amount;

    //收款人
    private String take_user;

    //商户银行账号编号
    private String bank_config;

    /**
     * Carried through unchanged; this library never reads its value.
     */
    private String settle_type;

    public String getEncry() {
        return encry;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public void setSettle_type(String settle_type) {
        this.settle_type = settle_type;
    }

    /**
     * The amount is kept as the given text; any format the endpoint expects must be supplied by
     * the caller.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTake_user() {
        return take_user;
    }

    public void setTake_user(String take_user) {
        this.take_user = take_user;
    }

    public String getBank_config() {
        return bank_config;
    }

    public void setBank_config(String bank_config) {
        this.bank_config = bank_config;
    }
}
