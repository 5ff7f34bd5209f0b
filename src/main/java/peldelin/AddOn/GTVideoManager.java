/*
 * Plays a video full-screen over the game by hiding the GL view and text field and showing a
 * VideoManager added to GTActivity.framelayout. init must run first, since it creates
 * handlerListener and videoView, which every static method uses. playVedio only records the path
 * and posts message 0; playback callbacks post 1 on completion or -1 on error, and the handler
 * restores the views, reports the state to native playVideoOnComplete and refocuses the Cocos2dx
 * view.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import peldelin.AddOn.Video.MediaControl;
import peldelin.AddOn.Video.VideoManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("NewApi")
public class GTVideoManager {
	private static VideoManager videoView;
	
	/**
	 * Written by playVedio and read when message 0 is handled.
	 */
	private static String myPath = "";
	private static native void playVideoOnComplete(int state);
	public static HandlerListener handlerListener;
	/**
	 * The handler is created on the calling thread, so all later view changes run on that thread's
	 * looper.
	 */
	public void init(){
		handlerListener = new HandlerListener();
		videoView = new VideoManager(GTActivity.context);
		videoView.setMediaControl(new MediaControl(GTActivity.context));
		videoView.requestFocus();
		videoView.setVisibility(View.GONE);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("trace", "play video onCompletion");
				handlerListener.sendEmptyMessage(1);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i("trace", "play video error!");
				handlerListener.sendEmptyMessage(-1);
				return false;
			}
		});
		GTActivity.framelayout.addView(videoView);
	}
	public static void setVideoURI(String url){
		// The string is parsed with Uri.parse before being handed to VideoManager.
		videoView.setVideoURI(Uri.parse(url));
	}
	public static int playVedio(String path)
	{
		myPath = path;
		Log.i("test", "play vedio = "+path);
		handlerListener.sendEmptyMessage(0);
		// Always returns 0; playback has not started yet when this returns.
		return 0;  
	}
	public class HandlerListener extends Handler{
		@SuppressLint("NewApi") 
		@Override
		public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 // The GL view and text field are hidden as playback starts so only the video shows.
			 if(msg.what == 0){
				 ((GTActivity)GTActivity.context).setGameVideoURI();
				 setVideoURI(myPath);
				 GTActivity.mGLView.setVisibility(View.GONE);
				 GTDeviceManager.edittext.setVisibility(View.GONE);
				 videoView.start();
				 videoView.setVisibility(View.VISIBLE);
			 }
			 else if (msg.what == 1) {
				 //play video onCompletion
				 videoView.setVisibility(View.GONE);
				 GTDeviceManager.edittext.setVisibility(View.VISIBLE);
				 GTActivity.mGLView.setVisibility(View.VISIBLE);

				 // Native code gets 1 for completion and -1 for error; the view restore steps are
				 // otherwise identical.
				 GTVideoManager.playVideoOnComplete(1);
				 Cocos2dxGLSurfaceView.getInstance().requestFocus();
				 ((Activity) GTActivity.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			 }
			 else if (msg.what == -1) {
				 //play video onError
				 videoView.setVisibility(View.GONE);
				 GTDeviceManager.edittext.setVisibility(View.VISIBLE);
				 GTActivity.mGLView.setVisibility(View.VISIBLE);

				 GTVideoManager.playVideoOnComplete(-1);
				 Cocos2dxGLSurfaceView.getInstance().requestFocus();
				 ((Activity) GTActivity.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			 }
		}
	}
}
