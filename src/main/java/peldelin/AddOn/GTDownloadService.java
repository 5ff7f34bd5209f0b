/*
 * Shows download progress from GTUpdate.uDownLoadedProgress in an ongoing notification. onCreate
 * starts a loop by calling mHandler directly. On each pass the handler either cancels notification
 * 0 and stops the service once progress passes 99, or redraws the notification when progress has
 * risen and queues another message to itself. Polling continues on the main thread until the
 * download ends or onDestroy clears the queue.
 */
package peldelin.AddOn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import resutils.ResUtils;

public class GTDownloadService extends Service {
	/**
	 * Last progress value seen; the notification is redrawn only when progress rises above it.
	 */
	private int  old_process = 0;
	private NotificationManager notificationMrg;

	/**
	 * Static; onCreate sets it so the first notification plays the default sound, and
	 * displayNotificationMessage clears it.
	 */
	public static boolean isFirstStart = false;


	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isFirstStart = true;

		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		System.out.println(GTUpdate.uDownLoadedProgress+"==");
		mHandler.handleMessage(new Message());


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);

	}


	private void displayNotificationMessage(int i) {
		Intent notificationIntent = new Intent(this, GTActivity.context.getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,  0);

		Notification notification = new Notification(ResUtils.getResIdentifier(GTActivity.context,"drawable","icon"),"", System.currentTimeMillis());
		// The sound also plays on every redraw once progress is 99 or more.
		if(isFirstStart || GTUpdate.uDownLoadedProgress >= 99){
			isFirstStart = false;
			Log.e("trace", "first start!!");
			notification.defaults |= Notification.DEFAULT_SOUND;
			
		}

		// Ongoing, so the user cannot swipe the notification away during the download.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(), ResUtils.getResIdentifier(GTActivity.context,"layout","download_notification"));
		contentView.setTextViewText(ResUtils.getResIdentifier(GTActivity.context,"id","n_title"), "拼命下载中");
		contentView.setTextViewText(ResUtils.getResIdentifier(GTActivity.context,"id","n_text"), "已完成进度："+i+"% ");
			
		// Maximum 100, so i is read as a percentage.
		contentView.setProgressBar(ResUtils.getResIdentifier(GTActivity.context,"id","n_progress"), 100, i, false);			
		notification.contentView = contentView;

		notification.contentIntent = contentIntent;
		notificationMrg.notify(0, notification);
	}

	// 不断轮询下载进度，完成后取消通知并停止服务
	private Handler mHandler = new Handler(){
		public void handleMessage(final Message msg) 
		{
			// Exactly 100 ends the loop; a value of 99 keeps polling.
			if(GTUpdate.uDownLoadedProgress > 99){
				notificationMrg.cancel(0);
				stopSelf();
			}else{
				if(GTUpdate.uDownLoadedProgress>old_process ){
					displayNotificationMessage(GTUpdate.uDownLoadedProgress);
				}
				// Re-queued with no delay, so the check repeats as often as the main looper
				// delivers messages.
				Message msg1 = mHandler.obtainMessage();
				mHandler.sendMessage(msg1);
				old_process = GTUpdate.uDownLoadedProgress;	
			}		
		};};
}
