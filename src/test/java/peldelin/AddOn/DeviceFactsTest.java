/*
 * Checks that GTDeviceManager reads model, IMEI, storage, memory, language, network and CPU facts
 * from the Android services rather than from fixed values. The first test seeds the shadow
 * telephony, StatFs, storage and memory services before starting the host, then reads each getter
 * and the "$"-joined getInfo string. The CPU test compares GTDeviceManager's verdicts with the
 * same thresholds computed here from the live readings, since the CPU frequency depends on the
 * machine running the test. The last test shows that the China-operator check needs both a Chinese
 * locale and a 460 carrier code.
 */
package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

	@Test
	public void deviceFactsComeFromTheDevice() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// With the shadow's 4096-byte blocks, 262144 available blocks make 1 GiB, which
		// getUnzipAvailableMemorySize reports as "1024" MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 262144, 262144);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 100 MB free and 2048 MB total, so getInfo's last field can be told apart from the free
		// amount.
		memory.availMem = 100L << 20;
		memory.totalMem = 2048L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		DeviceHost.start();
		assertEquals(Build.MODEL, GTDeviceManager.getModel());
		assertEquals("356938035643809", GTDeviceManager.getIMEI());
		assertTrue(GTDeviceManager.getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		assertEquals("US", GTDeviceManager.getSystemLanguage());
		assertEquals("1.0", GTDeviceManager.getVersion());
		assertEquals("com.valvador.ed3.en", GTDeviceManager.getApplicationPackageName());
		assertTrue(GTDeviceManager.isSDCardExist());
		assertEquals("1024", GTDeviceManager.getUnzipAvailableMemorySize());
		// Limit -1 keeps trailing empty fields, so the count stays 13 even when the last fields
		// are blank.
		String[] info = GTDeviceManager.getInfo().split("\\$", -1);
		assertEquals(13, info.length);
		assertArrayEquals(new String[] {Build.MODEL, Build.VERSION.RELEASE, "" + GTActivity.mGLView.getWidth(), "" + GTActivity.mGLView.getHeight()},
				java.util.Arrays.copyOf(info, 4));
		assertEquals("356938035643809", info[6]);
		// Fields 8 to 10 are language, SD card presence and app version.
		assertEquals("US$true$1.0", info[8] + "$" + info[9] + "$" + info[10]);
		assertEquals("2048", info[12]); // total memory in MB, not the free part

		assertTrue(GTDeviceManager.isNetConnected());
		assertTrue(GTDeviceManager.isWIFIOpen());
		GTDeviceManager.openWIFI(false);
		// Turning WIFI off alone isn't enough; clearing the active network is what makes
		// isNetConnected false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(GTDeviceManager.isWIFIOpen());
		assertFalse(GTDeviceManager.isNetConnected());

		GTDeviceManager.setMultiTouchEnabled(false);
		assertFalse(GTDeviceManager.bMultiTouchEnabled);
		GTDeviceManager.setLoadResFromSDCard(true, "ed3/res");
		// Read by reflection because these statics are not visible to the test.
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(GTDeviceManager.class, "bLoadResFromSDCard"));
		assertEquals(Environment.getExternalStorageDirectory() + "/ed3/res", ReflectionHelpers.getStaticField(GTDeviceManager.class, "scSdCardFilePath"));
	}

	@Test
	public void deviceFileChecksFollowCpuAndMemory() {
		DeviceHost.start();
		assertTrue(GTDeviceManager.getNetworkSpeed() >= 0);
		String cpu = GTDeviceManager.getMaxCpuFreq();
		// getMaxCpuFreq gives a kHz figure when the host exposes one, otherwise "N/A". In that
		// case both checks throw when they parse it.
		if (cpu.matches("\\d+")) {
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			((ActivityManager) GTActivity.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
			long mb = memory.totalMem / 1024 / 1024;
			int khz = Integer.parseInt(cpu);
			// Example: 600000 kHz with 4096 MB gives checkDevicePower false and isLowGradeDevice
			// true, because the CPU is below 700000.
			assertEquals(khz >= 650000 && mb >= 200, GTDeviceManager.checkDevicePower());
			assertEquals(khz < 700000 || mb < 300 || memory.threshold / 1024 / 1024 < 50, GTDeviceManager.isLowGradeDevice(700000, 300));
		} else {
			assertEquals("N/A", cpu);
			assertThrows(NumberFormatException.class, GTDeviceManager::checkDevicePower);
			assertThrows(NumberFormatException.class, () -> GTDeviceManager.isLowGradeDevice(700000, 300));
		}
	}

	@Test
	public void chinaOperatorsNeedChinaAndAChineseCarrier() {
		RuntimeEnvironment.setQualifiers("zh-rCN");
		MainActivity activity = DeviceHost.start();
		for (String op : new String[] {"46000", "46001", "46002", "46003"}) {
			GTDeviceManager.sOperator = op;
			assertTrue(op, GTDeviceManager.isChinaOperators());
		}
		// Other carriers, blank and null are all rejected even in a Chinese locale.
		for (String op : new String[] {"46011", "310260", "", null}) {
			GTDeviceManager.sOperator = op;
			assertFalse(op, GTDeviceManager.isChinaOperators());
		}
		RuntimeEnvironment.setQualifiers("en-rUS");
		// A focus change makes GTDeviceManager read the language again, now "US", after which even
		// 46000 no longer counts.
		activity.onWindowFocusChanged(true);
		GTDeviceManager.sOperator = "46000";
		assertEquals("US", GTDeviceManager.getSystemLanguage());
		assertFalse(GTDeviceManager.isChinaOperators());
	}
}
