/*
 * A mutable holder for a create-order answer. Setters fill each field, and getTradeNo and getSign
 * are its readers. It keeps the game's gameTradeNo and customInfo beside the SDK-side tradeNo and
 * channelTradeNo, so one object links the game's request to the order.
 */
package com.syverio.client.core.entity;

/**
 * The data object of a create-order answer, signed by the order server.
 */
public class CreateOrderResponseData
{
    private String channelAppId;
    private String xgAppId;
    private String channelId;
    private String planId;
    private String uid;
    /**
     * tradeNo is a separate number from channelTradeNo and from gameTradeNo; of the three, only
     * tradeNo has a getter.
     */
    private String tradeNo;
    private String channelTradeNo;
    private String prepayId;
    private String nonceStr;
    private String customInfo;
    private String gameTradeNo;
    private String tokenUrl;
    private String submitTime;
    /**
     * Kept as the text that came with the answer; this class stores it as given.
     */
    private String sign;

    public void setChannelAppId(String channelAppId)
    {
        this.channelAppId = channelAppId;
    }

    public void setXgAppId(String xgAppId)
    {
        this.xgAppId = xgAppId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public void setPlanId(String planId)
    {
        this.planId = planId;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getTradeNo()
    {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo)
    {
        this.tradeNo = tradeNo;
    }

    public void setChannelTradeNo(String channelTradeNo)
    {
        this.channelTradeNo = channelTradeNo;
    }

    public void setPrepayId(String prepayId)
    {
        this.prepayId = prepayId;
    }

    public void setNonceStr(String nonceStr)
    {
        this.nonceStr = nonceStr;
    }

    public void setCustomInfo(String customInfo)
    {
        this.customInfo = customInfo;
    }

    public void setGameTradeNo(String gameTradeNo)
    {
        this.gameTradeNo = gameTradeNo;
    }

    public void setTokenUrl(String tokenUrl)
    {
        this.tokenUrl = tokenUrl;
    }

    public void setSubmitTime(String submitTime)
    {
        this.submitTime = submitTime;
    }

    public String getSign()
    {
        return sign;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }
}
