/*
 * Generic envelope with T chosen per call; lacking setters, its fields stay 0, null or false
 * unless filled reflectively.
 */
package com.ixbetec.creatorpkg.model.http;

/**
 * 接口返回的外层结构 {code, msg, data, success}
 */
public class HttpResponse<T> {
    private int code;
    private String msg;
    private T data;
    private boolean success;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }
}
