/*
 * Boots MainActivity through DeviceHost.start and lets background work settle. It then writes
 * three things to standard out: every captured log entry, an indented tree of the visible views
 * (plus any dialog still showing and the latest toast text), and a PNG render of the decor view.
 * The print helper walks ViewGroups depth-first and adds two spaces of indent per level, so
 * nesting in the output matches nesting on screen.
 */
package com.brivino.edha.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android does (`mvn test -Dtest=AppLauncher`) and prints
 * what the screen shows and the app's log lines; the screenshot goes to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity activity = DeviceHost.start();
		// The half-second wall-clock sleep gives threads the app started time to post their work
		// to the main looper; the idle that follows runs whatever they queued, so the log and
		// views include it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("=== log ===");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
		}
		System.out.println("=== screen ===");
		View decor = activity.getWindow().getDecorView();
		print(decor, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}

		// The decor can still measure 0x0, and createBitmap rejects a zero width or height, so
		// each side is clamped to at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree, so the dump lists only
		// what could be on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextView and its subclasses, Button and EditText among them, get their text
		// appended in quotes.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
