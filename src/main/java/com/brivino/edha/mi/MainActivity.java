/*
 * Hosts the game's Android activity on top of GTActivity and wires third-party services into its
 * lifecycle. onCreate starts Crasheye, JPush, UMeng and Facebook. Both onCreate and onResume call
 * openNativeNotifications to queue today's 12:00, 18:00 and 21:00 local reminders under fixed ids.
 * The other overrides forward crash-report data to Crasheye, schedule one-off delayed
 * notifications, and log login and payment events to Adjust and Facebook. They also play an intro
 * video whose end or error is reported to GTVideoManager before the game view is shown again. The
 * static GTActivity.context, set in onCreate, is shared by the notification, lifecycle and video
 * code.
 */
package com.brivino.edha.mi;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.brivino.ResUtils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.xsj.crasheye.Crasheye;

import peldelin.AddOn.GTActivity;
import peldelin.AddOn.GTDeviceManager;
import peldelin.AddOn.GTVideoManager;
import peldelin.AddOn.Video.VideoPlayer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends GTActivity {
	/**
	 * Gates every TestinAgent call; while false, Testin is neither initialised nor told about
	 * start and stop.
	 */
	boolean bEnableTestinAgent = false;
	/**
	 * Static, so the last notification id outlives activity instances for as long as the process
	 * runs, starting again at 0 in a new process.
	 */
	static long lLastNotifyId = 0;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds it; onCreate builds it
	 * on the main thread, so messages posted from any thread are logged there.
	 */
	public class JniHandlerListener extends Handler {

        // Logs messages posted through sendJniMessage
        public void handleMessage(Message jniHandlerMsg) {
        	super.handleMessage(jniHandlerMsg);
        	String key="";

            // get message type and contents
            key=jniHandlerMsg.getData().getString("4");

            // Only the value stored under key "4" is read; for a bundle without that key the log
            // shows null.
            Log.e("trace", "msg.what = " + key);
        }
	};
	/**
	 * Null until the first onCreate, and replaced by each later onCreate.
	 */
	static JniHandlerListener jnihandlerListener;
	
	/**
	 * Wraps a single key/value pair in a Bundle and posts it to the shared handler; calling this
	 * before onCreate has run throws NullPointerException.
	 */
	public static void sendJniMessage(String key, String value)
    {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        jnihandlerListener.sendMessage(msg);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//add crasheye
		
		if (Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			// Runs before super.onCreate and only on API level 10 (GINGERBREAD_MR1) or higher;
			// Build.VERSION.SDK is a string, hence the parse.
			Crasheye.initWithNativeHandle(MainActivity.this, "YOUR_CRASHEYE_APP_KEY");
		}
		
		super.onCreate(savedInstanceState);

		// Must be set before openNativeNotifications below, which reads this static context to
		// load its message string.
		GTActivity.context=MainActivity.this;
		
		jnihandlerListener = new JniHandlerListener();
		
		//add jpush
		JPushInterface.setDebugMode(false); 	// 设置开启日志,发布时请关闭日志 
        // JPush is initialised before any notification is scheduled through it.
        JPushInterface.init(this);
        openNativeNotifications();
        
        //testin
        if(bEnableTestinAgent)
		   TestinAgent.init(context);
        
        //UMeng
        UMGameAgent.init(this);
        
        UMGameAgent.setDebugMode(true);
        
        //facebook
         FacebookSdk.sdkInitialize(getApplicationContext());
         AppLinkData.fetchDeferredAppLinkData(this,  new AppLinkData.CompletionHandler() {
             @Override
             public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
             }
         });

	}
	
	/**
	 * Forwards a script error to Crasheye with the language label fixed to Lua.
	 */
	@Override
	public void sendScriptException(String scErrorTitle, String scStacktrace,String scLang) {
		Crasheye.sendScriptException(scErrorTitle, scStacktrace, "Lua");
	}
    @Override
	public void setUserIdentifier(String scIdentifier) {
		Crasheye.setUserIdentifier(scIdentifier);
	}
	/**
	 * Logs the pair, then attaches it to Crasheye's crash reports.
	 */
	@Override
	public void addExtraData(String key,String value)
	{
		Log.e("addExtraData","key: "+key+"value:" +value);
		Crasheye.addExtraData(key,value);
	}
	@Override
	public void setLogging(int level,String command)
	{
		Log.e("setLogging",level+" filter:" +command);
		Crasheye.setLogging(level,command);
	}
	/**
	 * Schedules a one-off local notification with the given text and a fresh, strictly increasing
	 * id.
	 */
	@Override
	public void addFortressTaskNotification(String message,long delaySeconds)
	{
		Log.e("addFortressTaskNotification","addFortressTaskNotification y: "+message+"time:" +delaySeconds);
	
		cn.jpush.android.data.JPushLocalNotification ln = new cn.jpush.android.data.JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent(message);
        
        // Read in the device's default time zone at the moment of the call.
        Calendar c = Calendar.getInstance();
        int d = c.get(Calendar.DATE);   // 获取日 
        // Builds the id as day*1000000 + hour*10000 + minute*100 + second, e.g. day 18 at 3:07:09
        // gives 18030709 and at 15:07:09 gives 18150709 (24-hour HOUR_OF_DAY). A second call in the
        // same second takes the next id, so it does not replace the first.
        long NotifyId =d*1000000l+c.get(Calendar.HOUR_OF_DAY)*10000l+c.get(Calendar.MINUTE)*100l+c.get(Calendar.SECOND);
        if(NotifyId <= lLastNotifyId)
        	NotifyId = lLastNotifyId + 1;
        lLastNotifyId = NotifyId;
        Log.d("JPush", "[MyReceiver] 接收到推送下来的通知" +NotifyId);
        ln.setNotificationId(NotifyId);
        
        JPushInterface.setLatestNotificationNumber(getApplicationContext(),1);
        
        Log.d("JPush", "[MyReceiver] 接收到推送下来的通知" +NotifyId);
        // Fires delaySeconds after this call; the product is computed in long, so 86400 seconds
        // becomes 86,400,000 ms with no int overflow.
        ln.setBroadcastTime(new Date(System.currentTimeMillis()+delaySeconds*1000));
        Log.e("addFortressTaskNotification","date: "+new Date(System.currentTimeMillis()+delaySeconds*1000));
        JPushInterface.addLocalNotification(getApplicationContext(), ln);
	}

	@Override
	public void leaveBreadcrumb(String crumbName)
	{
		Log.e("leaveBreadcrumb",crumbName);
		Crasheye.leaveBreadcrumb(crumbName);
		
	}
	
	/*
	 * 定时推送12.18.21
	 */
	public void openNativeNotifications()
	{
		//JPUSH  notifications
        
        JPushInterface.removeLocalNotification(getApplicationContext(), 1000);
        // Together with the removal just above, this clears ids 1000, 1001 and 1003, so rerunning
        // on each resume re-adds today's reminders instead of stacking copies.
        JPushInterface.removeLocalNotification(getApplicationContext(), 1001);
        JPushInterface.removeLocalNotification(getApplicationContext(), 1003);
        Calendar c = Calendar.getInstance();
        
        JPushInterface.setLatestNotificationNumber(getApplicationContext(),1);
        
        // Today's date at 12:00:00 in the default time zone, built from the current year, 0-based
        // month and day.
        Calendar cCu12 = new GregorianCalendar(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),12,0,0);
        // Calendar.compareTo returns -1, 0 or 1, so this holds unless now is past noon; at 11:30
        // all three reminders are queued, at 19:00 only the 21:00 one.
        if(c.compareTo(cCu12)!=1)
        {
        	cn.jpush.android.data.JPushLocalNotification ln = new cn.jpush.android.data.JPushLocalNotification();
	        ln.setBuilderId(0);
	        // Looked up by name; if ed3_jpush_msg is missing, getIdentifier gives 0 and getString
	        // throws Resources.NotFoundException.
	        ln.setContent(context.getString(ResUtils.getResIdentifier(context, "string", "ed3_jpush_msg")));
	        ln.setNotificationId(1000);
	        // The month is passed 1-based: Calendar's MONTH 11 (December) is sent as 12.
	        ln.setBroadcastTime(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),12,0,0);
	        JPushInterface.addLocalNotification(getApplicationContext(), ln);
	        Log.e("Calendar","Calendar y: "+cCu12.get(Calendar.YEAR)+"m:"+(cCu12.get(Calendar.MONTH)+1)+"d:" +cCu12.get(Calendar.DAY_OF_MONTH));
        }
        // Same check and scheduling for 18:00, under id 1001.
        Calendar cCu18 = new GregorianCalendar(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),18,0,0);
        if(c.compareTo(cCu18)!=1)
        {
        	cn.jpush.android.data.JPushLocalNotification ln = new cn.jpush.android.data.JPushLocalNotification();
	        ln.setBuilderId(0);
	        ln.setContent(context.getString(ResUtils.getResIdentifier(context, "string", "ed3_jpush_msg")));
	        ln.setNotificationId(1001);
	        ln.setBroadcastTime(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),18,0,0);
	        JPushInterface.addLocalNotification(getApplicationContext(), ln);
	        Log.e("Calendar","Calendar y: "+cCu18.get(Calendar.YEAR)+"m:"+(cCu18.get(Calendar.MONTH)+1)+"d:" +cCu18.get(Calendar.DAY_OF_MONTH));
        }
     
        // Same again for 21:00, under id 1003.
        Calendar cCu21 = new GregorianCalendar(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),21,0,0);
        if(c.compareTo(cCu21)!=1)
        {
        	cn.jpush.android.data.JPushLocalNotification ln = new cn.jpush.android.data.JPushLocalNotification();
	        ln.setBuilderId(0);
	        ln.setContent(context.getString(ResUtils.getResIdentifier(context, "string", "ed3_jpush_msg")));
	        ln.setNotificationId(1003);
	        ln.setBroadcastTime(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),21,0,0);
	        JPushInterface.addLocalNotification(getApplicationContext(), ln);
	        Log.e("Calendar","Calendar y: "+cCu21.get(Calendar.YEAR)+"m:"+(cCu21.get(Calendar.MONTH)+1)+"d:" +cCu21.get(Calendar.DAY_OF_MONTH));
        }
      
	}
	@Override
	public void onStart(){
		super.onStart();
		if(bEnableTestinAgent)
		   TestinAgent.onStart(context);
		
	}
	@Override 
	public void onRestart(){
		super.onRestart();
	}
	@Override 
	public void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
	}
	@Override 
	public void onStop(){
		super.onStop();
		if(bEnableTestinAgent)
		   TestinAgent.onStop(context);
	}
	@Override 
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(context);
		UMGameAgent.onResume(context);
		
		// Rescheduling on every resume uses the current date, so an app resumed after midnight
		// gets the new day's reminders.
		openNativeNotifications();
		
		//Facebook analytics
		AppEventsLogger.activateApp(this);
		
		//Adjust Analytics
		Adjust.onResume();

	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(context);
		UMGameAgent.onPause(context);
		
		//Facebook analytics
	    AppEventsLogger.deactivateApp(this);
		
		//Adjust Analytics
		Adjust.onPause();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Both native libraries load once, when the class is first initialised and before any instance
	 * exists, so the native methods below can be bound.
	 */
	static
	{
		System.loadLibrary("gts_app");
		System.loadLibrary("CrasheyeNDK");
	}
	
	static native void onTDGAReward(int amount, String itemId);
	static native void onTDGAPurchase(int level, String goodID, int price);
	
	@Override
	public void setGameVideoURI()
	{
		String sPath = "android.resource://" + GTDeviceManager.getApplicationPackageName() + "/" + ResUtils.getResIdentifier(context, "raw", "video0"); 
		final VideoPlayer videoPlayer = new VideoPlayer(context, sPath); 
		// On normal completion the player runs its own completion handling first, then 1 is
		// reported.
		videoPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mp) {
	        	videoPlayer.onCompletion(mp);
	        	gameVideoComplete(videoPlayer, 1);
	        }
	    });
		// On a playback error, -1 is reported.
		videoPlayer.getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	            Log.i("trace", "play video error!");
	            gameVideoComplete(videoPlayer, -1);
	            return false;
	        }
	    });
		videoPlayer.requestFocus();
		// The player is shown by adding it to framelayout; gameVideoComplete removes it again
		// after the fade.
		framelayout.addView(videoPlayer);
	}
	
	/**
	 * Reports the result to GTVideoManager first, then hides the player and attaches a 3000 ms
	 * fade whose listener hands the screen back to the game.
	 */
	private void gameVideoComplete(final VideoPlayer videoPlayer, int state)
	{
		GTVideoManager.handlerListener.sendEmptyMessage(state); // 1 completion, -1 error
		AlphaAnimation alp = new AlphaAnimation(1.0F, 0.0F);
		alp.setDuration(3000);
		videoPlayer.setVisibility(View.GONE);
		videoPlayer.setAnimation(alp);
		alp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The player leaves the layout only once the fade has ended.
				framelayout.removeView(videoPlayer);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// As the fade starts, shows the game's GL view, gives it focus and points the
				// volume keys at the music stream.
				mGLView.setVisibility(View.VISIBLE);
				Cocos2dxGLSurfaceView.getInstance().requestFocus();				
				((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
		});
	}
	
	@Override
	public void weChatShareToFriends(String shareTitle, String shareContent) 
	{
	}
	
	@Override
	public void AdjustLogin()
	{
		// Reports a login to Adjust under a fixed event token.
		AdjustEvent event = new AdjustEvent("YOUR_ADJUST_LOGIN_EVENT_TOKEN");
		Adjust.trackEvent(event);
	}
	public void FacebookPayment(String money, String currency)
	{
		 AppEventsLogger logger = AppEventsLogger.newLogger(this);
		 
		 // Logged in the given ISO 4217 currency; an unknown code throws IllegalArgumentException.
		 // A money string that is not numeric throws NumberFormatException.
		 logger.logPurchase(BigDecimal.valueOf (Float.valueOf(money)),Currency.getInstance(currency));	     
         
	}
	@Override
	public void AdjustPayment(String money, String currency)
	{
		AdjustEvent event = new AdjustEvent("YOUR_ADJUST_PAYMENT_EVENT_TOKEN");
		// A non-numeric money string throws NumberFormatException here, before Adjust or Facebook
		// logs anything.
		event.setRevenue(Float.valueOf(money), currency);
		Adjust.trackEvent(event);
		// The same amount is also logged to Facebook, in the same currency.
		FacebookPayment(money,currency);
	}
}
