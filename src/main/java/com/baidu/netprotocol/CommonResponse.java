package com.baidu.netprotocol;

/**
 * An answer of the book service read by ApiClient: the envelope's code and message, its data as
 * JSON text, and the data parsed into the bean the caller asked for (the result).
 */
public class CommonResponse<T> {

    private int code;
    private String msg;
    private String data;
    private T result;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
