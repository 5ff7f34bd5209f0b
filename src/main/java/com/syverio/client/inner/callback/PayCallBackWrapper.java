/*
 * Wraps the game's PayCallBack so every success or failure is logged, then passed to the data
 * monitor, then to the game. Both targets are fixed at construction, and either may be null and is
 * then skipped.
 */
package com.syverio.client.inner.callback;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGDataMonitor;

/**
 * Hands each pay result to the game's callback and to the data monitor, where there is one.
 */
public class PayCallBackWrapper implements PayCallBack {
    private PayCallBack payCallBack;
    private XGDataMonitor monitor;

    public PayCallBackWrapper(PayCallBack payCallBack, XGDataMonitor monitor) {
        this.payCallBack = payCallBack;
        this.monitor = monitor;
    }

    @Override
    public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
        // payResult is logged through string concatenation, so a null result logs as "null"
        // instead of throwing.
        XGLog.i("onPaySuccess " + payResult);
        // The monitor is notified before the game on both paths, so an exception thrown by the
        // monitor keeps the game's callback from running.
        if (monitor != null) {
            monitor.onPaySuccess(payInfo, payResult);
        }
        if (payCallBack != null) {
            payCallBack.onPaySuccess(payInfo, payResult);
        }
    }

    @Override
    public void onPayFail(PayInfo payInfo, PayResult payResult) {
        XGLog.i("onPayFail " + payResult);
        if (monitor != null) {
            monitor.onPayFail(payInfo, payResult);
        }
        if (payCallBack != null) {
            payCallBack.onPayFail(payInfo, payResult);
        }
    }
}
