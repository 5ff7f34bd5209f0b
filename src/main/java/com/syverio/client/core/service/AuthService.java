/*
 * Builds a signed, Base64-encoded JSON authentication payload. App, channel, plan, device and
 * caller-supplied fields go into an ordered list of name-value pairs. SignUtils computes a
 * signature over that list, then every pair is copied into a JSON object and the signature is
 * added under "sign". Any exception while building, signing or copying returns an empty string
 * instead of a payload.
 */
package com.syverio.client.core.service;

import android.text.TextUtils;
import android.util.Base64;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.utils.SignUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthService
{
    private static final String CONFIG_KEY_AD_CHANNEL_ID = "xgAdChannelId";

    /**
     * Convenience overload that passes a null session, so no "extData" field is signed or sent.
     */
    public static String authInfo(String authToken, String uid, String thirdPartUid) throws JSONException
    {
        return authInfo(authToken, uid, thirdPartUid, null);
    }

    public static String authInfo(String authToken, String uid, String thirdPartUid, String thirdPartSession)
        throws JSONException
    {
        String sign = null;
        JSONObject jsonObject = null;
        try {
            //1.组装除sign外的参数
            LinkedList<NameValuePair> nvps = new LinkedList<NameValuePair>();
            // Signing happens on this list before the JSON exists, so the signature covers exactly
            // the pairs added here, in this order.
            SignUtils.addParam(nvps, "xgAppId", XGInfo.getXGAppId());
            SignUtils.addParam(nvps, "channelId", XGInfo.getChannelId());
            SignUtils.addParam(nvps, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
            SignUtils.addParam(nvps, "planId", XGInfo.getXGPlanId());
            SignUtils.addParam(nvps, "authToken", authToken);
            SignUtils.addParam(nvps, "uid", uid);
            SignUtils.addParam(nvps, "deviceId", XGInfo.getXGDeviceId());
            SignUtils.addParam(nvps, "name", thirdPartUid);

            // Included only when the config value is non-empty; TextUtils.isEmpty treats null and
            // "" alike.
            String adChannelId = XGInfo.getValue(CONFIG_KEY_AD_CHANNEL_ID);
            if (!TextUtils.isEmpty(adChannelId)) {
                SignUtils.addParam(nvps, "adChannelId", adChannelId);
            }
            // Only a null session skips this call; an empty string still reaches addParam.
            if (thirdPartSession != null) {
                SignUtils.addParam(nvps, "extData", thirdPartSession);
            }

            //2.获取sign
            sign = SignUtils.getSign(nvps);

            //3.组装json
            jsonObject = new JSONObject();
            // Pairs are copied in list order; JSONObject.put replaces an existing name, so a
            // repeated name keeps its last value.
            Iterator<NameValuePair> it = nvps.iterator();
            while (it.hasNext()) {
                NameValuePair nvp = it.next();
                jsonObject.put(nvp.getName(), nvp.getValue());
            }
        } catch (Exception e) {
            // On failure the error is logged and "" is returned, so callers must test for an empty
            // result rather than catch.
            XGLog.e("gen auth info failed", e);
            return "";
        }
        // Sign is added after the copy, so it is not among the signed fields; this put is outside
        // the try, so a JSONException here reaches the caller.
        jsonObject.put("sign", sign);

        // NO_WRAP keeps the encoded payload on one line with no trailing newline.
        return new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP));
    }

}
