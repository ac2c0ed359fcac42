package com.meltevel.tonghang.entity;

/**
 * Backend reply: code 200 means success, msg explains a refusal, data is the payload.
 * Setters are there for fastjson, which the upload callers parse with.
 */
public class Result<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
