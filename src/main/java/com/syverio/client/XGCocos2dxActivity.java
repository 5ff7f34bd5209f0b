/*
 * Forwards every lifecycle step of the Cocos2d-x activity to the singleton from
 * SYVERIO.getInstance(), passing this activity along. That covers new intents, activity results,
 * back presses, configuration changes and state saves. Each override calls the superclass first,
 * so Cocos2dxActivity has finished its own handling before the SDK sees the event.
 */
package com.syverio.client;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syverio.client.api.SYVERIO;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity base: hands each lifecycle step and result to SYVERIO.
 */
public class XGCocos2dxActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK receives the activity only after super.onCreate has run Cocos2dxActivity's own
        // setup.
        SYVERIO.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SYVERIO.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SYVERIO.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SYVERIO.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SYVERIO.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SYVERIO.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the SDK sees the activity only once the base class has
        // torn down its part.
        SYVERIO.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SYVERIO.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the SDK, not only results of requests it started, with the request
        // code unchanged so the receiver can tell them apart.
        SYVERIO.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first, and the default back handling may already be finishing the activity
        // when the SDK hears of it.
        SYVERIO.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SYVERIO.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK gets the same Bundle after super has written into it, so anything it adds is
        // saved alongside the base class's state.
        SYVERIO.getInstance().onSaveInstanceState(this, outState);
    }
}
