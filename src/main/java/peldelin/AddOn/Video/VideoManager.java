/*
 * Extends VideoView so the control bar tracks playback and visibility. setMediaControl makes this
 * view the bar's player, start puts the bar into the parent layout once and begins the refresh
 * loop, and setVisibility copies each change onto the bar. The loop runs on this view's message
 * queue.
 */
package peldelin.AddOn.Video;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * VideoView with a MediaControl bar. The bar is added to this view's parent on the first start,
 * follows this view's visibility, and is refreshed each second while this view is visible.
 */
public class VideoManager extends VideoView {

	private MediaControl mediaControl = null;

	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked before each reschedule, so hiding the view ends the loop, and showing it
			// again restarts the loop through setVisibility.
			if (mediaControl != null && getVisibility() == VISIBLE) {
				mediaControl.update();
				postDelayed(this, 1000);
			}
		}
	};

	public VideoManager(Context context) {
		super(context);
	}

	public void setMediaControl(MediaControl control) {
		mediaControl = control;
		mediaControl.setPlayer(this);
		// Copies the current visibility so a bar attached while the video is hidden starts hidden
		// too.
		mediaControl.setVisibility(getVisibility());
	}

	@Override
	public void start() {
		super.start();
		if (mediaControl == null) {
			return;
		}
		// The bar is added only while it has no parent and only when this view's parent is a
		// ViewGroup. Gravity.BOTTOM pins it to the bottom of a FrameLayout parent.
		if (mediaControl.getParent() == null && getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).addView(mediaControl, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		// Removing the pending runnable first keeps just one loop running when start is called
		// repeatedly.
		removeCallbacks(updateRunnable);
		post(updateRunnable);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mediaControl != null) {
			mediaControl.setVisibility(visibility);
			removeCallbacks(updateRunnable);
			post(updateRunnable);
		}
	}
}
