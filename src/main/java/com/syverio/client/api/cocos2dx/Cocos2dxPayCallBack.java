/*
 * A static bridge from Java into the game's native code: onPaySuccess logs the payment, then calls
 * the JNI method with the same four values.
 */
package com.syverio.client.api.cocos2dx;

import com.syverio.client.api.utils.XGLog;

/**
 * Hands payments to the native game: those consumed before login are replayed through here.
 */
public class Cocos2dxPayCallBack {

    public static void onPaySuccess(int code, String msg, String gameTradeNo, String xgTradeNo) {
        XGLog.i("pay success to native game, code = " + code + ", gameTradeNo = " + gameTradeNo);
        // nativeOnPaySuccess has to be provided by the game's loaded native library; if it is not,
        // this call throws UnsatisfiedLinkError.
        nativeOnPaySuccess(code, msg, gameTradeNo, xgTradeNo);
    }

    private static native void nativeOnPaySuccess(int code, String msg, String gameTradeNo,
                                                  String xgTradeNo);
}
