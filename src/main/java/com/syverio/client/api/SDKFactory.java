/*
 * load is synchronized and returns early once sChannel is set, so only the first successful call
 * fills the shared XGInfo map and builds the objects that getSDK and getDataMonitor hand out. Both
 * getters return null until then. sChannel is assigned only after the asset has been read, so a
 * load that throws while reading leaves it null and a later call starts over.
 */
package com.syverio.client.api;

import android.content.Context;
import android.provider.Settings;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.XGChannelImpl;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGDataMonitor;
import com.syverio.client.inner.XGDataMonitorImpl;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the SDK once: the settings from the assets' xgsdk.properties into XGInfo, the device id,
 * the channel and the data monitor.
 */
public class SDKFactory {
    private static final String CONFIG_FILE = "xgsdk.properties";

    private static XGChannel sChannel = null;
    private static XGDataMonitor sDataMonitor = null;

    public static synchronized void load(Context context) throws Exception {
        if (sChannel != null) {
            return;
        }
        Properties properties = new Properties();
        InputStream in = context.getAssets().open(CONFIG_FILE);
        try {
            // Properties.load reads the stream as ISO-8859-1 key=value lines; the finally closes
            // it even when parsing throws, and the exception still reaches the caller.
            properties.load(in);
        } finally {
            in.close();
        }
        // Each key in the file becomes an XGInfo value under the same name; for example, a line
        // xgAppId=... is what XGInfo.getXGAppId later returns.
        for (String key : properties.stringPropertyNames()) {
            XGInfo.setValue(key, properties.getProperty(key));
        }
        // deviceId is written after the file's keys, so it replaces a deviceId key from the file.
        XGInfo.setValue("deviceId", Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));

        sDataMonitor = new XGDataMonitorImpl();
        sChannel = new XGChannelImpl();
        // channelId likewise comes from the channel object and replaces any channelId key from the
        // file.
        XGInfo.setValue("channelId", sChannel.getChannelId());
        XGLog.i("sdk loaded, channel = " + sChannel.getChannelId());
    }

    public static XGChannel getSDK() {
        return sChannel;
    }

    public static XGDataMonitor getDataMonitor() {
        return sDataMonitor;
    }
}
