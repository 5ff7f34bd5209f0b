/*
 * Tests crash-log reporting, the updating progress bar, vibration and intro video playback on a
 * Robolectric device. Crash tests write a game tombstone under /data/tombstones, serve a crash
 * switch file from a stub game server and start MainActivity. They then wait until the startup
 * switch check has logged its answer. The prompt from collectCrashInfo(true) is clicked, and the
 * upload body, toasts and shared preferences are checked. Files written on the device are kept in
 * written, in an order that lets tearDown delete them all. The media tests read views straight
 * from GTActivity's static fields.
 */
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

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CrashAndMediaTest {
	/**
	 * Tombstone text that names the game's package and version, so the crash scan treats it as the
	 * game's own crash.
	 */
	private static final String TOMBSTONE = "pid: 4242, name: GLThread  >>> com.valvador.ed3.en <<< version 1.0 signal 11 (SIGSEGV)";
	@Rule public TemporaryFolder root = new TemporaryFolder();
	private GameServer server;
	private final List<File> written = new ArrayList<>(); // on the device's file system, removed after the test

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts trace-tag log lines starting with msg. The app reports its progress through that tag.
	 */
	private static long traceCount(String msg) {
		return ShadowLog.getLogsForTag("trace").stream().filter(i -> i.msg.startsWith(msg)).count();
	}

	/**
	 * Same 250 × 20 ms polling as elsewhere, but it asserts at the end, so a missing trace fails
	 * the test here.
	 */
	private static void waitForTrace(String msg) throws InterruptedException {
		for (int i = 0; i < 250 && traceCount(msg) == 0; i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(msg, traceCount(msg) > 0);
	}

	/** A start whose crash switch answers this, with a tombstone of the game's on the device. */
	private void startWithCrashSwitch(String answer) throws Exception {
		File tombstone = new File("/data/tombstones/tombstone_00");
		// Records each missing parent folder, deepest first, before creating them, so only folders
		// this test made are removed.
		for (File dir = tombstone.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
			written.add(dir);
		}
		tombstone.getParentFile().mkdirs();
		// Put first so the file is deleted before its folders. File.delete on a non-empty folder
		// does nothing.
		written.add(0, tombstone);
		Files.writeString(tombstone.toPath(), TOMBSTONE);
		// The stub server serves this file's text as the switch answer: "1" enables uploads and
		// "0" disables them.
		File crashSwitch = new File(root.getRoot(), "crashtest/test.php");
		crashSwitch.getParentFile().mkdirs();
		Files.writeString(crashSwitch.toPath(), answer);
		server = new GameServer(root.getRoot(), "1.0").start();
		GTCrashManager.bCheckEnable = false; // as a fresh app process has it
		DeviceHost.prepare();
		// Set before the activity is built, so the startup check asks the stub server.
		GTCrashManager.scCrashLogUrl = server.url("crashtest/test.php");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Startup runs the switch check asynchronously. Waiting for its trace ensures the answer
		// is known before the prompt is tested.
		waitForTrace("check switch is ");
	}

	/** The prompt that collectCrashInfo(true) shows, with this title and message start. */
	private static AlertDialog crashPrompt(String title, String message) {
		// The dialog is posted to the main looper, so idle runs it before it is read.
		GTDeviceManager.collectCrashInfo(true);
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(prompt).getTitle());
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith(message));
		return prompt;
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// Deletes in list order: the tombstone, then the folders from innermost to outermost.
		written.forEach(File::delete);
	}

	@Test
	public void crashLogPromptAndUpload() throws Exception {
		startWithCrashSwitch("1");
		assertTrue(GTDeviceManager.isCrashLogExist());
		AlertDialog prompt = crashPrompt("Remind", "Found crash infomation");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTrace("onComplete: 1");
		assertTrue(ShadowToast.showedToast("Crash log uploading..."));
		assertEquals("Crash log Submit Success! Thanks for your support!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.posts().size());
		// The upload posts one form field, info. Its decoded value joins package, version and more
		// with "#^^#" and closes with the tombstone text and "#%%#".
		String info = URLDecoder.decode(server.posts().get(0).substring("info=".length()), StandardCharsets.UTF_8);
		assertTrue(info, info.startsWith("com.valvador.ed3.en#^^#1.0#^^#") && info.endsWith("#^^#" + TOMBSTONE + "#%%#"));
		// A successful upload removes the log and records "no" under firstchecked.
		assertFalse(GTDeviceManager.isCrashLogExist());
		assertEquals("no", GTActivity.context.getSharedPreferences("crashfileinfo", 0).getString("firstchecked", ""));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void closedCrashSwitchSendsNothing() throws Exception {
		startWithCrashSwitch("0");
		// With the switch at "0", the crash log reads as absent even though the tombstone exists.
		assertFalse(GTDeviceManager.isCrashLogExist());
		AlertDialog prompt = crashPrompt("提示", "发现崩溃信息");
		assertEquals("确定", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The prompt still shows in the device language. Confirming only logs "checkCrash not
		// enable" once and sends nothing.
		assertEquals(1, traceCount("checkCrash not enable"));
		assertTrue(server.posts().isEmpty());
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
		long[] pattern = { 0, 500 };
		// Pattern form: repeat -1 plays the pattern once without looping.
		GTVibrateManager.vibrateStart(pattern, -1);
		assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		GTVibrateManager.vibrateStop();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	/**
	 * Scans framelayout children from last to first, so the most recently added match wins.
	 * Returns null when none matches.
	 */
	private static <T extends View> T child(Class<T> type) {
		for (int i = GTActivity.framelayout.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(GTActivity.framelayout.getChildAt(i))) {
				return type.cast(GTActivity.framelayout.getChildAt(i));
			}
		}
		return null;
	}

	private static void assertVideoShown(boolean shown) {
		// While a video shows, the GL view and edit text are GONE and the VideoManager is VISIBLE;
		// otherwise the reverse.
		int game = shown ? View.GONE : View.VISIBLE;
		assertEquals(game, GTActivity.mGLView.getVisibility());
		assertEquals(game, GTDeviceManager.edittext.getVisibility());
		assertEquals(shown ? View.VISIBLE : View.GONE, child(VideoManager.class).getVisibility());
	}

	@Test
	public void introVideoCompletionAndErrorRestoreGame() {
		DeviceHost.start();
		assertVideoShown(false);
		// Returns 0 when playback starts; the view change happens only after the looper is idled.
		assertEquals(0, GTVideoManager.playVedio("video0"));
		idle();
		assertVideoShown(true);
		assertEquals("video0", shadowOf(child(VideoManager.class)).getVideoURIString());
		VideoPlayer player = child(VideoPlayer.class);
		assertEquals(View.VISIBLE, player.getVisibility());
		shadowOf(player.getMediaPlayer()).invokeCompletionListener();
		idle();
		assertVideoShown(false);
		assertEquals(View.GONE, player.getVisibility());
		// Completion hides the player and releases its MediaPlayer, so a replay builds a new one.
		assertNull(player.getMediaPlayer()); // released
		GTVideoManager.playVedio("video0");
		idle();
		assertVideoShown(true);
		// An error with what=1 restores the game just as completion does.
		shadowOf(child(VideoPlayer.class).getMediaPlayer()).invokeErrorListener(1, 0);
		idle();
		assertVideoShown(false);
	}
}
