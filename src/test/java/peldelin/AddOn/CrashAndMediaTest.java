package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import peldelin.AddOn.Video.VideoManager;
import peldelin.AddOn.Video.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashAndMediaTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long traceCount(String msg) {
		return ShadowLog.getLogsForTag("trace").stream().filter(i -> i.msg.startsWith(msg)).count();
	}

	private static void waitForTrace(String msg) throws InterruptedException {
		for (int i = 0; i < 250 && traceCount(msg) == 0; i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(msg, traceCount(msg) > 0);
	}

	private static AlertDialog crashPrompt() throws InterruptedException {
		waitForTrace("onError0 ");
		assertFalse(GTDeviceManager.isCrashLogExist());
		GTDeviceManager.collectCrashInfo(true);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void crashLogPromptAndUpload() throws Exception {
		DeviceHost.start();
		AlertDialog prompt = crashPrompt();
		assertEquals("Remind", shadowOf(prompt).getTitle());
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Found crash infomation"));
		assertEquals(0, traceCount("checkCrash not enable"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, traceCount("checkCrash not enable"));
		GTDeviceManager.collectCrashInfo(false);
		idle();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, traceCount("checkCrash not enable"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void crashLogPromptInChinese() throws Exception {
		DeviceHost.start();
		AlertDialog prompt = crashPrompt();
		assertEquals("提示", shadowOf(prompt).getTitle());
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("发现崩溃信息"));
		assertEquals("确定", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void updatingBar() {
		DeviceHost.start();
		GTDeviceManager.showUpdatingBar(true);
		GTDeviceManager.setUpdatingBarPercent(40);
		idle();
		assertSame(GTActivity.pLoadingBar, ShadowDialog.getLatestDialog());
		assertTrue(GTActivity.pLoadingBar.isShowing());
		assertEquals("Updating", shadowOf(GTActivity.pLoadingBar).getTitle());
		assertEquals(40, GTActivity.pLoadingBar.getProgress());
		GTDeviceManager.showUpdatingBar(false);
		idle();
		assertFalse(GTActivity.pLoadingBar.isShowing());
	}

	@Test
	public void vibration() {
		MainActivity activity = DeviceHost.start();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		GTVibrateManager.vibrateStart(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		long[] pattern = { 0, 200, 100, 200 };
		GTVibrateManager.vibrateStart(pattern, 2);
		assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
		assertEquals(2, shadowOf(vibrator).getRepeat());
		GTVibrateManager.vibrateStop();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	private static <T extends View> T child(Class<T> type) {
		for (int i = GTActivity.framelayout.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(GTActivity.framelayout.getChildAt(i))) {
				return type.cast(GTActivity.framelayout.getChildAt(i));
			}
		}
		return null;
	}

	private static void assertVideoShown(boolean shown) {
		int game = shown ? View.GONE : View.VISIBLE;
		assertEquals(game, GTActivity.mGLView.getVisibility());
		assertEquals(game, GTDeviceManager.edittext.getVisibility());
		assertEquals(shown ? View.VISIBLE : View.GONE, child(VideoManager.class).getVisibility());
	}

	@Test
	public void introVideoCompletionAndErrorRestoreGame() {
		DeviceHost.start();
		assertVideoShown(false);
		assertEquals(0, GTVideoManager.playVedio("video0"));
		idle();
		assertVideoShown(true);
		VideoPlayer player = child(VideoPlayer.class);
		assertEquals(View.VISIBLE, player.getVisibility());
		shadowOf(player.getMediaPlayer()).invokeCompletionListener();
		idle();
		assertVideoShown(false);
		assertEquals(View.GONE, player.getVisibility());
		GTVideoManager.playVedio("video0");
		idle();
		assertVideoShown(true);
		shadowOf(child(VideoPlayer.class).getMediaPlayer()).invokeErrorListener(1, 0);
		idle();
		assertVideoShown(false);
	}
}
