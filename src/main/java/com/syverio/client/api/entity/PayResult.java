/*
 * Holds a payment's outcome. The constructor sets code, message and game trade number, and the
 * class offers only getters for them. toString leaves out xgTradeNo.
 */
package com.syverio.client.api.entity;

public class PayResult {
    private int code;
    private String msg;
    private String gameTradeNo;
    private String xgTradeNo;

    public PayResult(int code, String msg, String gameTradeNo) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public String getXgTradeNo() {
        return xgTradeNo;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", msg=" + msg + ", gameTradeNo=" + gameTradeNo + "}";
    }
}
