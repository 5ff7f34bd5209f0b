/*
 * Robolectric tests that call GTDeviceManager's static entry points after DeviceHost.start and
 * read the outcome through shadows: the latest dialog, the next started intent, the toast, a
 * killed process and log lines. Calls that reach the native side show up as "queueEvent" lines
 * under the Cocos2dxGLSurfaceView tag. Results are read only after idling the main looper, because
 * some calls post their work there; exit(), for example, kills the process only once the looper
 * runs.
 */
package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellDialogTest {

	/**
	 * Runs the tasks already queued on the main looper; without it, posted dialogs and click
	 * handlers would not have run yet when the asserts read them.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long queuedEvents() {
		// The count is cumulative within a test, so later asserts expect the running total: 1
		// after the first dialog, then 2.
		return ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").stream().filter(l -> l.msg.startsWith("queueEvent")).count();
	}

	/**
	 * Gives null when no alert has been shown, which the "none$0" case relies on.
	 */
	private static AlertDialog latestAlert() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void systemDialogButtonsReachTheNativeSide() {
		DeviceHost.start();
		// The argument splits on '$' into a leading field, the message, the positive label and the
		// negative label.
		GTDeviceManager.showSystemDialog("x$Leave the guild?$Leave$Stay");
		AlertDialog dialog = latestAlert();
		assertEquals("Leave the guild?", shadowOf(dialog).getMessage().toString());
		assertEquals("Leave", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button also queues one native event and dismisses the dialog.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, queuedEvents());
		assertFalse(dialog.isShowing());

		// A negative label of "~" hides the negative button (View.GONE) instead of labelling it.
		GTDeviceManager.showSystemDialog("x$Server busy$OK$~");
		dialog = latestAlert();
		assertEquals("Server busy", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, queuedEvents());
	}

	@Test
	public void newVersionDialogOpensUrlOrQuits() {
		MainActivity activity = DeviceHost.start();
		GTDeviceManager.showNewVersionDialog("none$0");
		assertNull(latestAlert());
		GTDeviceManager.showNewVersionDialog("x$2.2$http://127.0.0.1/ed3.apk"); // no log switch
		assertEquals("NEW VERSION", shadowOf(latestAlert()).getTitle());
		// The fourth field decides GTNetManager.s_bSubmitLogSwitch: after "1" it is false, and
		// after "0" below it is true. With no fourth field a dialog is still shown.
		GTDeviceManager.showNewVersionDialog("x$2.1$http://127.0.0.1/ed3.apk$1");
		AlertDialog dialog = latestAlert();
		assertEquals("NEW VERSION", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Found the new version, update now?"));
		assertFalse(GTNetManager.s_bSubmitLogSwitch);
		// Positive opens the third field as a URL with ACTION_VIEW; the negative button below
		// kills the process instead.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/ed3.apk", view.getDataString());

		GTDeviceManager.showNewVersionDialog("x$2.1$http://127.0.0.1/ed3.apk$0");
		dialog = latestAlert();
		assertTrue(GTNetManager.s_bSubmitLogSwitch);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void toastScreenBrowserFilesBackKeyAndExit() throws Exception {
		MainActivity activity = DeviceHost.start();
		// A duration argument of 1 yields Toast.LENGTH_LONG.
		GTDeviceManager.showToast("Saved", 1);
		GTDeviceManager.keepScreenOn(true);
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertTrue(GTActivity.mGLView.getKeepScreenOn());
		GTDeviceManager.keepScreenOn(false);
		GTDeviceManager.openWebBrowser("https://127.0.0.1/news");
		// Gives the delete an existing target; the check below shows the name is resolved against
		// getFilesDir().
		activity.openFileOutput("save.dat", 0).close();
		GTDeviceManager.deleteFileFromWritablePath("save.dat");
		idle();
		assertFalse(GTActivity.mGLView.getKeepScreenOn());
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://127.0.0.1/news", browse.getDataString());
		assertFalse(new File(activity.getFilesDir(), "save.dat").exists());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		GTDeviceManager.backKeyRespond();
		idle();
		long accepted = GTActivity.lLastRespondBackKeyTime;
		assertTrue(accepted > 0);
		// The first press stored a nonzero time; a second press only 1 s later leaves it
		// unchanged, so presses this close together are ignored.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		GTDeviceManager.backKeyRespond();
		idle();
		assertEquals(accepted, GTActivity.lLastRespondBackKeyTime);

		GTDeviceManager.exit();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noNetDialogShowsAndHides() {
		MainActivity activity = DeviceHost.start();
		GTDeviceManager.showNoNetDialog();
		AlertDialog dialog = latestAlert();
		assertEquals("Remind", shadowOf(dialog).getTitle());
		assertEquals("Network connection is unavailable.", shadowOf(dialog).getMessage().toString());
		GTDeviceManager.hideNoNetDialog();
		idle();
		assertFalse(dialog.isShowing());

		GTDeviceManager.showNoNetDialog();
		dialog = latestAlert();
		// Positive opens the wireless settings screen and closes the dialog.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
	}

	private static GTInputTextField inputDialog(boolean numbersOnly, String text, int maxLength) {
		GTDeviceManager.showInputTextDialog(true, text, numbersOnly, maxLength);
		idle();
		return (GTInputTextField) ShadowDialog.getLatestDialog();
	}

	@Test
	public void inputTextDialogHandsTextToNativeSide() {
		DeviceHost.start();
		GTInputTextField dialog = inputDialog(true, "12", 7);
		assertTrue(dialog.isShowing());
		assertEquals(InputType.TYPE_CLASS_NUMBER, dialog.editText.getInputType());
		assertEquals("12", dialog.editText.getText().toString());
		dialog.editText.append("34");
		// Confirming hands "1234" to the native side as one queued event, logs it under "trace",
		// closes the dialog and clears bShowingDialog.
		dialog.aConfirmButton[0].performClick();
		idle();
		assertEquals(1, queuedEvents());
		assertTrue(ShadowLog.getLogsForTag("trace").stream().anyMatch(l -> l.msg.equals("name = 1234")));
		assertFalse(dialog.isShowing());
		assertFalse(GTDeviceManager.bShowingDialog);

		GTDeviceManager.resetEditText("Commander");
		idle();
		assertEquals("Commander", GTDeviceManager.edittext.getText().toString());
	}

	@Test
	public void inputLengthRuleCountsCjkTwiceAndRefusesEmoji() {
		DeviceHost.start();
		// The cases fit a weight of 1 per ASCII letter and 2 per CJK character against a limit of
		// 4 for maxLength 2: "中ab" is 2+1+1 = 4 and passes, while "中文a" and "abcde" weigh 5 and
		// are refused.
		GTInputTextField dialog = inputDialog(false, "", 2);
		EditText text = dialog.editText;
		// A refused setText leaves the field empty, and both escaped characters are refused
		// although each is a single character.
		String[][] cases = {{"ab", "ab"}, {"中", "中"}, {"中文", "中文"}, {"abcde", ""}, {"中文a", ""}, {"\ud83d\ude00", ""}, {"\u2600", ""}};
		for (String[] c : cases) {
			text.setText(c[0]);
			assertEquals(c[0], c[1], text.getText().toString());
		}
		text.setText("中");
		text.append("ab");
		assertEquals("中ab", text.getText().toString());
		// A refused append keeps the earlier text, since "中abc" would weigh 5.
		text.append("c");
		text.append("文");
		assertEquals("中ab", text.getText().toString());
		// Showing the input dialog again reuses the same dialog instance.
		assertSame(dialog, inputDialog(false, "x", 8));
	}
}
