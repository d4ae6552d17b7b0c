/*
 * Holds the platform's JSON reply, which fastjson fills by matching keys to these setters,
 * error_code and error_msg included; keys missing from the reply leave their fields null. On
 * success data and encryptkey go together to PayUtil.check.
 */
package com.jalrivik.component.model;

import java.io.Serializable;

/**
 * 平台返回的json
 */
public class RespondJson implements Serializable {
    // 版本号
    private final static long serialVersionUID = 1L;

    // 数据密文
    private String data;

    // 密钥密文，1为MD5
    private String encryptkey;

    // 错误码
    private String error_code;

    // 错误信息
    private String error_msg;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * This is the value that check takes as its second argument: 1 marks an MD5-signed reply, any
     * other value is passed on as the key text.
     */
    public String getEncryptkey() {
        return encryptkey;
    }

    public void setEncryptkey(String encryptkey) {
        this.encryptkey = encryptkey;
    }

    /**
     * In the test of an unknown order these error fields come back as the only content of the
     * result.
     */
    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
