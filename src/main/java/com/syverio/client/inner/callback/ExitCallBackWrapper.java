/*
 * Wraps the game's ExitCallBack so the no-exit-screen notice is logged and reaches the data
 * monitor before the game. Either target may be null and is then skipped.
 */
package com.syverio.client.inner.callback;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGDataMonitor;

/**
 * Hands the exit callback to the game's callback and to the data monitor, where there is one.
 */
public class ExitCallBackWrapper implements ExitCallBack {
    private ExitCallBack exitCallBack;
    private XGDataMonitor monitor;

    public ExitCallBackWrapper(ExitCallBack exitCallBack, XGDataMonitor monitor) {
        this.exitCallBack = exitCallBack;
        this.monitor = monitor;
    }

    @Override
    public void onNoChannelExitScreen() {
        XGLog.i("onNoChannelExitScreen");
        // The monitor is called first, so it sees the exit before the game's callback runs.
        if (monitor != null) {
            monitor.onNoChannelExitScreen();
        }
        if (exitCallBack != null) {
            exitCallBack.onNoChannelExitScreen();
        }
    }
}
