/*
 * Holds an order-creation reply made of a status code, a message and a nested data object, and
 * exposes the trade number straight from the response.
 */
package com.syverio.client.core.entity;

public class CreateOrderResponse
{
    /**
     * Code value that marks success; it is a string, so callers compare it with getCode() using
     * equals.
     */
    public static final String CODE_SUCCESS = "0";

    private String code;

    private String msg;

    private CreateOrderResponseData data;

    public String getCode()
    {
        return code;
    }

    public CreateOrderResponseData getData()
    {
        return data;
    }

    public String getMsg()
    {
        return msg;
    }

    /**
     * Returns null when no data object is set, so callers can read the trade number without
     * checking data first.
     */
    public String getTradeNo()
    {
        if (data != null) {
            return data.getTradeNo();
        }
        return null;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setData(CreateOrderResponseData data)
    {
        this.data = data;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }
}
