/*
 * A translucent horizontal bar built wholly in code from a button and two text views. It reads
 * playback state from the player given by setPlayer, but only in update and in the click handler.
 * Until a player is set, clicks do nothing and both times show 0:00.
 */
package peldelin.AddOn.Video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

/**
 * Media control bar: a pause/play button, the current time and the total time. VideoManager
 * attaches it and calls update while the video plays.
 */
public class MediaControl extends LinearLayout {

	private Button bPause;
	private TextView tCurrentTime;
	private TextView tTotalTime;
	private MediaController.MediaPlayerControl player = null;

	public MediaControl(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xA0000000);
		bPause = new Button(context);
		bPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				// Refreshed at once so the button label flips without waiting for the next timed
				// update.
				update();
			}
		});
		tCurrentTime = new TextView(context);
		tTotalTime = new TextView(context);
		tCurrentTime.setTextColor(Color.WHITE);
		tTotalTime.setTextColor(Color.WHITE);
		addView(bPause);
		addView(tCurrentTime);
		addView(tTotalTime);
		// Runs before any player is set, so the bar starts as ">" with 0:00 / 0:00.
		update();
	}

	void setPlayer(MediaController.MediaPlayerControl player) {
		this.player = player;
	}

	// refreshes the button and both times from the player
	void update() {
		// Shows "||" while playing, meaning tap to pause, and ">" otherwise.
		boolean bPlaying = player != null && player.isPlaying();
		bPause.setText(bPlaying ? "||" : ">");
		tCurrentTime.setText(formatTime(player == null ? 0 : player.getCurrentPosition()));
		tTotalTime.setText(" / " + formatTime(player == null ? 0 : player.getDuration()));
	}

	// milliseconds as m:ss; unknown (negative) durations show 0:00
	private static String formatTime(int uMillis) {
		// Example: 125400 ms gives 125 seconds, shown as 2:05.
		int uSeconds = Math.max(uMillis, 0) / 1000;
		// %02d pads the seconds to two digits while the minutes grow without limit, so 3725000 ms
		// shows as 62:05.
		return String.format("%d:%02d", uSeconds / 60, uSeconds % 60);
	}
}
