/*
 * Sets up the Robolectric environment MainActivity expects and then launches it. prepare only
 * configures shadows and static state. start calls prepare, drives the activity through setup
 * (create, start, resume, visible) and drains the main looper. Tests that must change the device
 * between those two steps, such as removing a package or a service, call prepare themselves and
 * build the activity on their own.
 */
package com.brivino.edha.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import peldelin.AddOn.GTCrashManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start, as a device does it: OpenGL ES 2.0, Google Play services
 * installed, the Play billing stand-in bound, the crash log server on this machine (a closed port
 * unless a test points it at its own); then MainActivity started and the main looper run.
 */
public class DeviceHost {

	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		// The GL ES version packs the major number into the high 16 bits and the minor into the
		// low 16, so 0x20000 reads as 2.0.
		info.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).addPackage("com.google.android.gms");
		ComponentName billing = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
		shadowOf(pm).addServiceIfNotPresent(billing);
		shadowOf(pm).addIntentFilterForService(billing,
				new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		// A bind to this component gets the IBinder from a freshly set-up service instance, so the
		// app's bindService reaches that service in-process.
		shadowOf(app).setComponentNameAndServiceForBindService(billing,
				Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
		GTCrashManager.scCrashLogUrl = "http://127.0.0.1:1/crashtest/test.php";
	}

	public static MainActivity start() {
		prepare();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs anything onCreate or onResume posted to the main looper before the activity is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
