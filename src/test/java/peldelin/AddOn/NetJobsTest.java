/*
 * Tests GTNetManager's requests through the stub game server: the web view switch, the version and
 * download list checks, and retrying across URL header hosts. Results reach the game as events
 * queued on the Cocos2dx GL view, so the tests count "queueEvent" log lines to see native
 * callbacks. Several GTNetManager statics persist between tests and are reset in setUp. await,
 * queued and closedPort are shared with DownloadJobsTest.
 */
package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
	@Rule public TemporaryFolder root = new TemporaryFolder();
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(root.getRoot(), "1.0").start();
		// statics the methods of this class share, as a fresh app process has them
		GTNetManager.bCheckNewVersionComplete = false;
		GTNetManager.s_bSubmitLogSwitch = false;
		GTNetManager.s_uUrlHeaderNum = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 250 × 20 ms while idling the main looper, then asserts, so a condition never met
	 * fails here.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static long queued() {
		return ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").stream().filter(l -> l.msg.startsWith("queueEvent")).count();
	}

	/**
	 * Binds an ephemeral port and releases it, giving a port number with nothing listening on it.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void webViewDialogOpensDirectlyOrAfterTheSwitchAndClosing() throws Exception {
		Files.writeString(root.newFile("news.html").toPath(), "<html>news</html>");
		DeviceHost.start();
		// true opens the dialog straight away with the given URL.
		GTDeviceManager.showWebViewDialog(server.url("news.html"), true);
		shadowOf(Looper.getMainLooper()).idle();
		GTWebView direct = (GTWebView) ShadowDialog.getLatestDialog();
		assertEquals(server.url("news.html"), shadowOf(direct.webview).getLastLoadedUrl());

		// false first asks the switch URL. The dialog then loads the URL from the switch's answer,
		// here the full news.html address.
		GTDeviceManager.showWebViewDialog(server.url("gtanalysis/webview_switch.php?url=news.html"), false);
		await(() -> ShadowDialog.getLatestDialog() != direct);
		GTWebView switched = (GTWebView) ShadowDialog.getLatestDialog();
		assertEquals(server.url("news.html"), shadowOf(switched.webview).getLastLoadedUrl());
		assertTrue(switched.isShowing() && GTDeviceManager.bShowingDialog);
		long before = queued();
		switched.aConfirmButton[0].performClick();
		// Closing hides the dialog, clears bShowingDialog and queues exactly one event for the
		// game.
		assertFalse(switched.isShowing() || GTDeviceManager.bShowingDialog);
		assertEquals(before + 1, queued());
	}

	@Test
	public void versionCheckReachesTheNativeCallbacks() throws Exception {
		Files.writeString(root.newFile("list.txt").toPath(), "hd.zip$2048");
		DeviceHost.start();
		GTNetManager.setCheckNewVersionUrl(server.url("gtanalysis/qirate_upgrade.php?pkg="));
		GTNetManager.getDownloadFileList(server.url("list.txt"));
		long before = queued();
		// Requests the version URL with package and version appended, then the download list. Each
		// answer queues one event, hence +2.
		GTDeviceManager.checkNewVersion();
		await(() -> GTNetManager.bCheckNewVersionComplete);
		assertEquals("/gtanalysis/qirate_upgrade.php?pkg=com.valvador.ed3.en&ver=1.0", server.requests().get(0));
		assertEquals("/list.txt", server.requests().get(1));
		assertEquals("none$0", GTNetManager.sUpdateInfo);
		assertEquals("hd.zip$2048", GTNetManager.sDownLoadListInfo);
		assertEquals(before + 2, queued());
		assertTrue(GTNetManager.isSubmitLogSwitchOpen());
		assertEquals("ver.studio.example", GTNetManager.getUrlHeader(1));
		// The version answer also opens the log switch and sets three URL headers.
		assertEquals(3, GTNetManager.getUrlHeaderNum());
	}

	@Test
	public void failedRequestRetriesTheNextHostThenTimesOut() throws Exception {
		File list = root.newFile("list.txt");
		Files.writeString(list.toPath(), "hd.zip$2048");
		MainActivity activity = DeviceHost.start();
		String gameHost = server.url("").replace("http://", "").replace("/", "");
		// Header 0 points at a closed port and header 1 at the stub, so a retry on the next host
		// can succeed.
		GTNetManager.ascUrlHeader[0] = "127.0.0.1:" + closedPort();
		GTNetManager.ascUrlHeader[1] = gameHost;
		GTNetManager.s_uUrlHeaderNum = 2;
		GTNetManager.getDownloadFileList("list.txt");
		// the version answer arrives; the list request (hash 1) goes to the header hosts in turn
		((GTActivity) activity).gtNetManager.onComplete(GTNetManager.httpAsync, "none$0", 0, 2);
		await(() -> GTNetManager.bCheckNewVersionComplete);
		assertEquals("hd.zip$2048", GTNetManager.sDownLoadListInfo);
		// One server request: the first try hit the closed port, and the retry on header 1 got the
		// list.
		assertEquals(1, server.requests().size());

		assertTrue(list.delete());
		GTDeviceManager.checkNewVersion();
		// With list.txt gone, the request fails on the stub too, which leads to the timeout
		// dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog timeOut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TimeOut,please check your net connect and try again later.", shadowOf(timeOut).getMessage());
		assertEquals(2, server.requests().size());

		Files.writeString(list.toPath(), "hd.zip$4096");
		// Positive retries and picks up the rewritten list, making a third request.
		timeOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "hd.zip$4096".equals(GTNetManager.sDownLoadListInfo));
		assertEquals(3, server.requests().size());

		// The same dialog's negative button kills the process.
		timeOut.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
