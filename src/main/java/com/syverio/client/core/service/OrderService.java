/*
 * Builds signed GET requests to the payment server to create, cancel and test-notify orders, and
 * turns the create-order reply into game callbacks. createOrder throttles repeat calls through a
 * shared static flag and timestamp, builds its URL with getCreateOrderUrl and sends it
 * asynchronously. When the reply arrives, process runs on the activity's UI thread and checks the
 * HTTP status, the business code and the reply's signature before calling onOrderCreated; each
 * rejection it detects goes to onPayFail. cancelOrder and testChannelNotify only log the outcome.
 * Every URL starts from getRechargeUrl, and its query string comes from addParam and SignUtils.
 */
package com.syverio.client.core.service;

import android.app.Activity;
import android.text.TextUtils;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.JSONUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.entity.CreateOrderResponseData;
import com.syverio.client.core.utils.SignUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderService {

    private static final String PARAM_XG_PAY_NOTIFY_URL = "xgPayNotifyUrl";
    private static final String CONFIG_KEY_AD_CHANNEL_ID = "xgAdChannelId";

    /**
     * Shared across all callers. It is set just before a create request is sent and cleared when
     * the HTTP callback fires, whatever the response code. Together with lastTime it forms the
     * repeat-click guard in createOrder.
     */
    static AtomicBoolean isCreating = new AtomicBoolean(false);
    /**
     * Holds the start time of the last create request that got past the guard. It only matters
     * while isCreating is true.
     */
    private static long lastTime = System.currentTimeMillis();

    /**
     * Null or empty values are dropped, so a missing field is neither sent nor included in what
     * SignUtils builds from the list.
     */
    private static void addParam(List<NameValuePair> params, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * Fire-and-forget: the caller never learns the outcome. Errors while building the URL are
     * logged and swallowed, and a non-200 reply is only logged.
     */
    public static void cancelOrder(CreateOrderResponse response) {
        try {
            final String url = getCancelOrderUrl(response);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(int responseCode, String responseInfo) {
                    if(responseCode == 200){
                        XGLog.i("cancel order finish, server response data is " + responseInfo);
                    }else{
                        XGLog.e("cancel order failed, server response code is " + responseCode);
                    }
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to cancel order", e);
        }
    }

    public static void createOrder(Activity currentActivity, String channelAppId,
                                   PayInfo payInfo, OrderCallBack orderCallback,
                                   PayCallBack callBack) {
        // Passing null customInfo means the xgCustomInfo parameter is left out of the request.
        createOrder(currentActivity, channelAppId, payInfo, orderCallback, callBack, null);
    }

    public static void createOrder(final Activity currentActivity, String channelAppId,
                                   final PayInfo payInfo, final OrderCallBack orderCallback,
                                   final PayCallBack payCallBack, String customInfo) {
        try {
            // 重复点击间隔时间
            long repetTime = 2000;

            long now = System.currentTimeMillis();
            // A call is refused only while a request is pending and the previous one started at
            // most 2000 ms ago. Example: a call at t=0 with no reply yet, then another at t=1500,
            // is refused with 2070. A call at t=2500 goes through even if the first is still
            // pending. Once a reply clears the flag, the next call passes at once.
            if (isCreating.get() && (now - lastTime) <= repetTime) {
                payCallBack.onPayFail(
                        payInfo,
                        new PayResult(2070,
                                "Pay failed : order create too frequently",
                                payInfo.getGameTradeNo()));
                return;
            }
            isCreating.set(true);
            lastTime = now;

            final String url = getCreateOrderUrl(channelAppId, payInfo, customInfo);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(final int responseCode, final String responseInfo) {
                    // Cleared on the HTTP callback's thread before posting, so the throttle is
                    // released even if the activity never runs the Runnable.
                    isCreating.set(false);
                    // The result is posted so that process and the game's callbacks run on the
                    // calling activity's UI thread.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This reads the final parameters, so each response reaches the call
                            // that made its request.
                            process(responseCode, responseInfo, payInfo,
                                    payCallBack, orderCallback);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers synchronous failures such as URL building, signing or starting the request.
            // These are reported as 2010 with the exception message, and no HTTP callback follows.
            payCallBack.onPayFail(
                    payInfo,
                    new PayResult(2010, "[XG]order created failed, "
                            + e.getMessage(), payInfo.getGameTradeNo()));
        }
    }

    /**
     * The trade number comes from the nested response data object. The channel id and app id
     * appear both in the signed query and in the URL path.
     */
    private static String getCancelOrderUrl(CreateOrderResponse orderResponse) throws Exception {

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "cancel-order");
        addParam(params, "tradeNo", orderResponse.getData().getTradeNo());
        // 参与签名的固定参数
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", XGInfo.getXGPlanId());
        addParam(params, "channelId", XGInfo.getChannelId());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

        // The result becomes everything after the '?' in the URL. All MessageFormat arguments are
        // strings, so they are inserted unchanged.
        String content = SignUtils.generateSignRequestContent(params);
        String url = "{0}/pay/cancel-order/{1}/{2}?{3}";
        return MessageFormat.format(url, getRechargeUrl(), XGInfo.getChannelId(),
                XGInfo.getXGAppId(), content);
    }

    private static String getCreateOrderUrl(String channelAppId, PayInfo payInfo, String customInfo) throws Exception {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "create-order");
        // 渠道参数
        addParam(params, "channelAppId", channelAppId);
        // 参与签名的固定参数
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "channelId", XGInfo.getChannelId());
        addParam(params, "uid", payInfo.getUid());
        addParam(params, "zoneId", payInfo.getZoneId());
        addParam(params, "serverId", payInfo.getServerId());
        addParam(params, "roleId", payInfo.getRoleId());
        addParam(params, "roleName", payInfo.getRoleName());
        addParam(params, "roleLevel", payInfo.getRoleLevel());
        addParam(params, "roleVipLevel", payInfo.getRoleVipLevel());
        addParam(params, "currencyName", payInfo.getCurrencyName());
        // 请求订单参数
        addParam(params, "productId", payInfo.getProductId());
        addParam(params, "productName", payInfo.getProductName());
        addParam(params, "productDesc", payInfo.getProductDesc());
        // String.valueOf never returns an empty string, even for a null object (which gives
        // "null"). These four amount fields are therefore always sent, including when they are
        // zero.
        addParam(params, "productQuantity", String.valueOf(payInfo.getProductQuantity()));
        addParam(params, "productUnitPrice", String.valueOf(payInfo.getProductUnitPrice()));
        addParam(params, "totalAmount", String.valueOf(payInfo.getTotalAmount()));
        addParam(params, "paidAmount", String.valueOf(payInfo.getPayAmount()));
        // This is the game's own custom info from PayInfo. It is separate from the xgCustomInfo
        // argument added further down.
        addParam(params, "customInfo", payInfo.getCustomInfo());
        // 其他参数
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
        addParam(params, "planId", XGInfo.getXGPlanId());
        addParam(params, "buildNumber", XGInfo.getXGBuildNumber());
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        addParam(params, "deviceBrand", android.os.Build.BRAND);
        addParam(params, "deviceModel", android.os.Build.MODEL);
        // 游戏方订单参数
        addParam(params, "gameTradeNo", payInfo.getGameTradeNo());
        addParam(params, "gameCallbackUrl", payInfo.getGameCallbackUrl());

        // The auth token and ad channel id are optional. If either is empty in XGInfo, it is
        // simply omitted.
        addParam(params, "tokenId", XGInfo.getAuthToken());
        addParam(params, "adChannelId", XGInfo.getValue(CONFIG_KEY_AD_CHANNEL_ID));
        // Together with addParam, this leaves xgCustomInfo out when the argument is null or empty.
        if (customInfo != null) {
            addParam(params, "xgCustomInfo", customInfo);
        }

        String content = SignUtils.generateSignRequestContent(params);

        String url = "{0}/pay/create-order/{1}/{2}?{3}";
        return MessageFormat.format(url, getRechargeUrl(), XGInfo.getChannelId(),
                XGInfo.getXGAppId(), content);
    }

    /**
     * Returns the configured recharge base unchanged, except for one channel id whose configured
     * host contains a given marker. In that case the host is replaced and only the scheme is kept.
     */
    private static String getRechargeUrl() {
        String u = XGInfo.getXGRechargeUrl();
        if ("yingyongbao".equals(XGInfo.getChannelId()) && u.contains("p2.paysdk.example")) {
            String scheme = u.regionMatches(true, 0, "https:", 0, 6) ? "https" : "http";
            return scheme + "://p2qq.paysdk.example";
        }
        return u;
    }

    /**
     * Recomputes the signature from every key of the given object except "sign", skipping empty
     * values. Example: {"tradeNo":"T1","prepayId":"","sign":"abc"} gives only tradeNo=T1.
     * Parameters are added in JSONObject key-iteration order.
     */
    private static String getSign(JSONObject data) throws Exception {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = JSONUtils.getString(data, key);
            if (!"sign".equals(key) && !TextUtils.isEmpty(value)) {
                params.add(new BasicNameValuePair(key, value));
            }
        }
        return SignUtils.getSign(params);
    }

    /**
     * Unlike the create and cancel URLs, this path carries only the app id, not the channel id.
     * The trade number is read from the top-level response rather than its data object.
     */
    private static String getTestChannelNotifyUrl(CreateOrderResponse orderResponse) throws Exception {

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "testchannel-notify");
        // 参与签名的固定参数
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", XGInfo.getXGPlanId());
        addParam(params, "channelId", XGInfo.getChannelId());
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        // 其他固定参数
        addParam(params, "tradeNo", orderResponse.getTradeNo());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

        String content = SignUtils.generateSignRequestContent(params);
        String url = "{0}/pay/testchannel-notify/{1}?{2}";
        return MessageFormat.format(url, getRechargeUrl(), XGInfo.getXGAppId(), content);
    }

    /**
     * Reads the notify URL from the XGInfo configuration under a fixed key. It returns whatever
     * value XGInfo holds for that key.
     */
    public static String getXgPayNotifyUrl() {
        return XGInfo.getValue(PARAM_XG_PAY_NOTIFY_URL);
    }

    /**
     * The checks run in this order: HTTP status, JSON parse and business code, building the
     * response object, then signature verification. Only when all of these pass does orderCallback
     * receive the order. When reached through createOrder, this runs on the UI thread.
     */
    static void process(int responseCode, String responseInfo, PayInfo payInfo,
                        PayCallBack payCallBack, OrderCallBack orderCallback) {

        if (responseCode != 200) {
            XGLog.e("sdkserver http code is not correct, http code is " + responseCode);
            payCallBack.onPayFail(
                    payInfo,
                    new PayResult(2010,
                            "[XG]order created failed, http code is " + responseCode,
                            payInfo.getGameTradeNo()));
            return;
        }

        JSONObject data;
        String code;
        String msg;
        try {
            data = new JSONObject(responseInfo);
            code = JSONUtils.getString(data,"code");

            if (!CreateOrderResponse.CODE_SUCCESS.equals(code)) {
                XGLog.e("sdkserver response code is not correct, response is " + responseInfo);
                // data.getString throws if "msg" is absent. In that case the failure lands in the
                // catch below and is reported as a parse error rather than as a bad code.
                XGLog.e("\u9352\u6d98\u7f13\u7481\u3220\u5d1f\u6fb6\u8fab\u89e6:"+data.getString("msg"));
                payCallBack.onPayFail(
                        payInfo,
                        new PayResult(2010,
                                "[XG]order created failed, response code is " + code,
                                payInfo.getGameTradeNo()));
                return;
            }
        } catch (Exception ex) {
            XGLog.e("parse sdkserver ret failed, data = " + responseInfo, ex);
            payCallBack.onPayFail(payInfo,
                    new PayResult(2010, "[XG]order created failed, " + ex,
                            payInfo.getGameTradeNo()));
            return;
        }

        msg = JSONUtils.getString(data, "msg");
        // data now refers to the inner "data" object; optJSONObject returns null if that key is
        // missing or is not an object. Both the response fields and the signature check below read
        // from this inner object.
        data = data.optJSONObject("data");
        CreateOrderResponseData odata = new CreateOrderResponseData();
        odata.setChannelAppId(JSONUtils.getString(data, "channelAppId"));
        odata.setXgAppId(JSONUtils.getString(data, "xgAppId"));
        odata.setChannelId(JSONUtils.getString(data, "channelId"));
        odata.setPlanId(JSONUtils.getString(data, "planId"));
        odata.setUid(JSONUtils.getString(data, "uid"));
        odata.setTradeNo(JSONUtils.getString(data, "tradeNo"));
        odata.setChannelTradeNo(JSONUtils.getString(data, "channelTradeNo"));
        odata.setPrepayId(JSONUtils.getString(data, "prepayId"));
        odata.setNonceStr(JSONUtils.getString(data, "nonceStr"));
        odata.setCustomInfo(JSONUtils.getString(data, "customInfo"));
        odata.setGameTradeNo(JSONUtils.getString(data, "gameTradeNo"));
        odata.setTokenUrl(JSONUtils.getString(data, "tokenUrl"));
        odata.setSubmitTime(JSONUtils.getString(data, "submitTime"));
        odata.setSign(JSONUtils.getString(data, "sign"));

        CreateOrderResponse orderResponse = new CreateOrderResponse();
        orderResponse.setCode(code);
        orderResponse.setMsg(msg);
        orderResponse.setData(odata);

        try {
            // Only the inner data object is signed, so code and msg are not covered. The
            // comparison is exact and case-sensitive. Any exception here, including a missing
            // server sign, is reported as a signature generation error.
            String yourSign = getSign(data);
            String sdkServerSign = orderResponse.getData().getSign();
            if (!sdkServerSign.equals(yourSign)) {
                XGLog.e("create order failed, the sign of sdkserver response is not correct");
                payCallBack.onPayFail(
                        payInfo,
                        new PayResult(2010, "[XG]order created failed, sign verify failed",
                                payInfo.getGameTradeNo()));
                return;
            }
        } catch (Exception ex) {
            XGLog.e("create order failed, generate sign failed", ex);
            payCallBack.onPayFail(
                    payInfo,
                    new PayResult(2010, "[XG]order created failed, generate sign error",
                            payInfo.getGameTradeNo()));
            return;
        }

        // Reached only after the signature matches. The built response carries the server trade
        // number that cancelOrder and testChannelNotify later read.
        orderCallback.onOrderCreated(payInfo, orderResponse);
    }

    /**
     * Like cancelOrder, this sends the request without reporting back to the caller. Both
     * exceptions and the server reply are only logged.
     */
    public static void testChannelNotify(CreateOrderResponse orderResponse) {
        try {
            final String url = getTestChannelNotifyUrl(orderResponse);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(int responseCode, String responseInfo) {
                    if(responseCode == 200){
                        XGLog.i("notify pay result for test channel failed, server response data is "
                                + responseInfo);
                    }else{
                        XGLog.e("notify pay result for test channel failed, server response code is "
                                + responseCode);
                    }
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to notify pay result for test channel", e);
        }
    }

}
