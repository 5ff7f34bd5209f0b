/*
 * A single blocking GET helper that builds a fresh client on each call. It reports through
 * IHttpExecuteCallback whether an answer came or not. The same Runnable runs either on a new
 * thread or on the caller's thread, and the callback runs on that same thread.
 */
package com.syverio.client.api.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    /**
     * Milliseconds, applied to both the connection timeout and the socket read timeout, so each
     * wait may last up to 10 s.
     */
    private static final int TIMEOUT = 10000;

    /**
     * GETs the url and hands the status code and body to the callback; a failed request gives
     * -1 and the error. With async the request runs on its own thread.
     */
    public static void executeHttpGet(final String url, boolean async,
                                      final IHttpExecuteCallback callback) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                int code;
                String info;
                try {
                    BasicHttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
                    HttpConnectionParams.setSoTimeout(params, TIMEOUT);
                    HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
                    code = response.getStatusLine().getStatusCode();
                    // A status that is not 2xx is not treated as an error here: a 404 still
                    // arrives with its code and its body.
                    info = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (Exception e) {
                    XGLog.e("http get failed, url = " + url, e);
                    code = -1;
                    info = String.valueOf(e);
                }
                // Sits outside the try, so an exception thrown by the callback is not caught and
                // not logged as a failed request.
                callback.callback(code, info);
            }
        };
        // With async false the request runs on the caller's thread, which on Android must not be
        // the main thread, or the platform throws NetworkOnMainThreadException.
        if (async) {
            new Thread(request).start();
        } else {
            request.run();
        }
    }
}
