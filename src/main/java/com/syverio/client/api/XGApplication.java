/*
 * Forwards the Application's start-up to SYVERIO.getInstance(), each after the superclass call:
 * attachBaseContext passes the base context, and onCreate passes the Application itself.
 */
package com.syverio.client.api;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application: hands the application's start to the SDK.
 */
public class XGApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SYVERIO.getInstance().onApplicationAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SYVERIO.getInstance().onApplicationCreate(this);
    }
}
