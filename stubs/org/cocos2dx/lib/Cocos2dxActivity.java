package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity base. */
public class Cocos2dxActivity extends Activity {
}
