/*
 * Receives one result from HttpUtils.executeHttpGet, on the thread that ran the request.
 */
package com.syverio.client.api.utils;

public interface IHttpExecuteCallback {

    /**
     * responseCode is the HTTP status, or -1 when no answer came; responseInfo is the body, or
     * the error.
     */
    void callback(int responseCode, String responseInfo);
}
