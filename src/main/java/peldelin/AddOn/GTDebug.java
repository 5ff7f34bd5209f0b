/*
 * Builds the overlay lazily on its first run on the main thread, then re-posts itself every 1000
 * ms, with nothing in the code to stop it. Each run reads system memory from ActivityManager and
 * native heap figures from Debug. GTActivity.context and GTActivity.framelayout must be set before
 * that first run.
 */
package peldelin.AddOn;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Memory overlay asked for by GTActivity.showMemoryInfo(true): a text view over the game,
 * refreshed each second on the main looper, so init may be called from any thread.
 */
public class GTDebug {

	private TextView tMemoryInfo = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// The view is created inside the posted runnable, not in init, so it is made on the
			// main thread that owns the layout.
			if (tMemoryInfo == null) {
				tMemoryInfo = new TextView(GTActivity.context);
				tMemoryInfo.setTextColor(Color.WHITE);
				// ARGB 0xA0000000 is black at alpha 0xA0, a translucent backing behind the white
				// text.
				tMemoryInfo.setBackgroundColor(0xA0000000);
				GTActivity.framelayout.addView(tMemoryInfo, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
			}
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			((ActivityManager) GTActivity.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
			// System memory is shown in MB and the native heap in KB; for example, an availMem of
			// 3221225472 bytes shows as 3072 MB.
			tMemoryInfo.setText("memory: " + memoryInfo.availMem / 1024 / 1024 + " MB free / "
					+ memoryInfo.totalMem / 1024 / 1024 + " MB total\nnative heap: "
					+ Debug.getNativeHeapAllocatedSize() / 1024 + " KB used / "
					+ Debug.getNativeHeapSize() / 1024 + " KB");
			handler.postDelayed(this, 1000);
		}
	};

	public void init() {
		Log.e("trace", "GTDebug init");
		// Each call starts its own refresh chain, so calling init twice refreshes twice a second.
		handler.post(updateRunnable);
	}
}
