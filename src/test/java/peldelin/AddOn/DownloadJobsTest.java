/*
 * Tests how GTAssetsManager copies APK assets to external storage and downloads and unzips HD
 * resources, and how GTUpdate downloads and installs an app update. A stub game server serves
 * files from a temporary folder, and external storage is mounted fresh for each test. Copies,
 * downloads and unzips run off the main thread, so each test waits with NetJobsTest.await for a
 * trace line, a dialog, a flag or a started activity. Failures are checked through the alert
 * dialog text and, for updates, through whether the package was saved, installed or the process
 * killed.
 */
package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static peldelin.AddOn.NetJobsTest.await;
import static peldelin.AddOn.NetJobsTest.closedPort;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	@Rule public TemporaryFolder root = new TemporaryFolder();
	private GameServer server;
	private File sd;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(root.getRoot(), "1.0").start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		// Static completion flag, reset so a previous test's download cannot count as done.
		GTAssetsManager.bDownloadXmlComplete = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static long copiesOver() {
		return ShadowLog.getLogsForTag("trace").stream().filter(l -> l.msg.equals("assets copy over")).count();
	}

	/**
	 * Copies run asynchronously and log "assets copy over" when done. Waiting for one more such
	 * line than before marks this copy's end.
	 */
	static void copy(String src, String dst) throws Exception {
		long over = copiesOver();
		GTAssetsManager.copyAssetsFromAPK(src, dst);
		await(() -> copiesOver() == over + 1);
	}

	static byte[] asset(String name) throws Exception {
		try (InputStream in = GTActivity.context.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Builds a zip from alternating name and text arguments, so the count must be even.
	 */
	static byte[] zip(String... namesAndTexts) throws Exception {
		File f = File.createTempFile("test", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void assetTreeCopiedToStorage() throws Exception {
		DeviceHost.start();
		copy("images", "gamedata");
		String[] names = GTActivity.context.getAssets().list("images");
		assertEquals(4, names.length);
		for (String name : names) {
			assertArrayEquals(asset("images/" + name), Files.readAllBytes(new File(sd, "gamedata/images/" + name).toPath()));
		}
		// Five items copied: the four images plus the images folder, so 5/5 gives 1.
		GTAssetsManager.setNeedCopyedFileNum(5);
		assertEquals(1f, GTAssetsManager.getCopyedAssetsPercent(), 0f);
		copy("xgsdk.properties", "gamedata");
		assertArrayEquals(asset("xgsdk.properties"), Files.readAllBytes(new File(sd, "gamedata/xgsdk.properties").toPath()));
	}

	@Test
	public void copyProgressCountsFoldersAndRestartsEachCopy() throws Exception {
		DeviceHost.start();
		copy("webkit", "ratio");
		GTAssetsManager.setNeedCopyedFileNum(4);
		// The webkit copy counted two items, giving 2/4 = 0.5.
		assertEquals(0.5f, GTAssetsManager.getCopyedAssetsPercent(), 0f);
		copy("xgsdk.properties", "ratio");
		// The count restarts with each copy: one file, so 1/4.
		assertEquals(0.25f, GTAssetsManager.getCopyedAssetsPercent(), 0f);
		GTAssetsManager.setNeedCopyedFileNum(0);
		// A need of 0 divides as float and yields infinity, not an error.
		assertEquals(Float.POSITIVE_INFINITY, GTAssetsManager.getCopyedAssetsPercent(), 0f);
	}

	@Test
	public void hdResourcesDownloadedAndUnzippedAfterRetry() throws Exception {
		byte[] hdZip = zip("maps/a.txt", "map A", "b.txt", "B");
		Files.write(new File(root.getRoot(), "hd.zip").toPath(), hdZip);
		DeviceHost.start();
		File hd = new File(sd, "hd");
		// a file where the save folder belongs makes the first download fail
		Files.writeString(hd.toPath(), "in the way");
		GTAssetsManager.addDownLoadUrlToList(server.url("hd.zip"), hd + "/hd.zip");
		GTAssetsManager.startDownLoadFile(hdZip.length);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update failed,please check your net connect and try again later.", shadowOf(error).getMessage());
		assertFalse(GTAssetsManager.bDownloadXmlComplete);

		assertTrue(hd.delete());
		// Retrying from the error dialog downloads again, now that the path is free.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> GTAssetsManager.bDownloadXmlComplete);
		assertEquals("map A", Files.readString(new File(hd, "maps/a.txt").toPath()));
		assertEquals("B", Files.readString(new File(hd, "b.txt").toPath()));
		// After unzipping, the archive itself is deleted and only its entries remain.
		assertFalse(new File(hd, "hd.zip").exists());
		assertEquals(1f, GTAssetsManager.getDownloadedFilePercent(), 0f);

		GTAssetsManager.noFileToDownload();
		// The dialog is posted, so the looper is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No hd resource could be download.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void truncatedHdZipGetsTheErrorDialogNotCompletion() throws Exception {
		// The first 60 bytes of a larger zip: the download finishes, but unzipping it cannot
		// succeed.
		byte[] cut = Arrays.copyOf(zip("maps/a.txt", "map A ".repeat(200)), 60);
		Files.write(new File(root.getRoot(), "cut.zip").toPath(), cut);
		DeviceHost.start();
		GTAssetsManager.addDownLoadUrlToList(server.url("cut.zip"), sd + "/hd/cut.zip");
		GTAssetsManager.startDownLoadFile(cut.length);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Update failed,please check your net connect and try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(GTAssetsManager.bDownloadXmlComplete);
	}

	@Test
	public void unzipRefusesEntriesOutsideTheTargetFolder() throws Exception {
		File zip = root.newFile("evil.zip");
		// "../hd-x" shares the target's name prefix, so this entry tests the boundary with the
		// trailing "/", not just a name prefix.
		Files.write(zip.toPath(), zip("../evil.txt", "bad", "../hd-x/evil.txt", "bad", "sub/ok.txt", "good"));
		File target = root.newFolder("hd");
		GTAssetsManager.unzipFile(zip.getPath(), target.getPath() + "/");
		assertFalse(new File(root.getRoot(), "evil.txt").exists());
		assertFalse(new File(root.getRoot(), "hd-x/evil.txt").exists());
		assertEquals("good", Files.readString(new File(target, "sub/ok.txt").toPath()));
	}

	@Test
	public void appUpdateDownloadedThenInstallerOpened() throws Exception {
		byte[] apk = new byte[5000];
		new Random(7).nextBytes(apk);
		Files.write(new File(root.getRoot(), "update.apk").toPath(), apk);
		MainActivity activity = DeviceHost.start();
		File saved = new File(sd, "gtsapp/update.apk");
		Signature[] ours = {new Signature("0a0b0c")};
		// The installed app and the saved archive carry the same signature, the condition for the
		// installer to open.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = ours;
		PackageInfo signed = new PackageInfo();
		signed.signatures = ours;
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(saved.getPath(), signed);
		// true runs the download in the foreground with a progress dialog; false, further below,
		// starts GTDownloadService and shows a toast.
		new GTUpdate().downFile(server.url("update.apk"), true, 1);
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Downloading,install remind will be show when complete download.", shadowOf(bar).getMessage());
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertFalse(bar.isShowing());

		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		new GTUpdate().downFile(server.url("update.apk"), false, 1);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GTDownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Downloading,install remind"));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Both downloads fetched the file, and both ended in an installer start.
		assertEquals(2, server.requests().size());
	}

	@Test
	public void appUpdateFailuresShowTheirDialogs() throws Exception {
		MainActivity activity = DeviceHost.start();
		Files.write(new File(root.getRoot(), "update.apk").toPath(), new byte[5000]);
		// a package the server lacks is not saved; one not signed as this app is not installed
		for (String name : new String[] {"missing.apk", "update.apk"}) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			new GTUpdate().downFile(server.url(name), false, 1);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			assertEquals("Download apk failed,please check your net connect and try again later.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(name.equals("update.apk"), new File(sd, "gtsapp/update.apk").exists());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Cleared so the final check proves the no-SD case never contacts the server.
		server.requests().clear();
		String closed = "http://127.0.0.1:" + closedPort() + "/update.apk";
		new GTUpdate().downFile(closed, true, 1);
		// ProgressDialog is an AlertDialog too, so it is excluded to wait for the real error
		// dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download apk failed,please check your net connect and try again later.", shadowOf(error).getMessage());
		// The positive button retries against the same closed port, which fails again. The next
		// error offers Exit.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != error
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Exit", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// Without mounted storage the update stops before any request. Its only button kills the
		// process.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new GTUpdate().downFile(server.url("update.apk"), true, 1);
		AlertDialog noSd = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("update failed!", shadowOf(noSd).getTitle());
		noSd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(server.requests().isEmpty());
	}
}
