/*
 * Reports native crashes of this app to a log server. init sends a query with the package name and
 * version, and onComplete for request 0 turns reporting on and scans tombstone files through
 * checkCrashFile. uploadCrashFile gathers up to three matching tombstones plus device details into
 * sContent. If reporting is on and no upload is running, it starts a thread that shows a toast
 * through handler and posts the encoded text as request 1. On success the newest tombstone time
 * and a "firstchecked" marker go to SharedPreferences, so later runs skip tombstones already sent.
 * init must run first because it creates httpAsync and the preferences.
 */
package peldelin.AddOn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import peldelin.AddOn.xhttpsdk.com.xhttpAsync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GTCrashManager implements xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener {

	/**
	 * Static, so it is shared by all instances. checkCrashFile sets it when a matching tombstone
	 * exists, doUploadToServer posts only while it is true, and a successful upload clears it.
	 */
	static boolean 	    bExistGTSCrash  = false;		// 发现有gts题目的crash
	/**
	 * Set only when the reply to request 0 is exactly "1"; uploadCrashFile returns early while it
	 * is false.
	 */
	static boolean 	    bCheckEnable    = false;        // 检查crash功能是否打开
	public static String scCrashLogUrl = "http://crashlog.example/crashtest/test.php"; // 崩溃日志服务器地址
	
	xhttpAsync httpAsync;
	public SharedPreferences gameStoreData ;
	public SharedPreferences.Editor editor;
	/**
	 * Holds "crashtime", the newest tombstone time in milliseconds at the last successful upload,
	 * and "firstchecked", which becomes "no" after that upload.
	 */
	public final String PREFS_NAME = "crashfileinfo";        // 保存一些数据，以防过度上传
	String sVersionCode = null;                              // 当前版本号
	/**
	 * Set in uploadCrashFile and cleared only by onComplete or onError for request 1, so a second
	 * upload cannot start while one is running.
	 */
	boolean bUploading = false;								 //是否正在向后台检查
	/**
	 * Header fields are each followed by "#^^#", and each appended tombstone is followed by
	 * "#%%#".
	 */
	String sContent="";                                      // 发送的纯文本信息
	/**
	 * Loaded from "crashtime" in init. collectCrashFile raises it to the newest lastModified it
	 * sees, and only a successful upload saves it.
	 */
	long lLastCrashTime=0;                                   // 程序纪录过的最后一次的crash时间
	/**
	 * Copied from the uploadCrashFile argument; it decides whether the start, success and failure
	 * toasts appear.
	 */
	boolean bShowRemindText = true;
			
	/**
	 * Created without a looper argument, so it handles messages on the thread that built the
	 * manager; the upload thread posts here so the toast is shown on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(bShowRemindText)
				{
					if (GTDeviceManager.getSystemLanguage().equals("CN"))
					{
						Toast toast=Toast.makeText(GTActivity.context, "崩溃日志上传中...", Toast.LENGTH_LONG);  
						toast.show(); 
					}
					else
					{
						Toast toast=Toast.makeText(GTActivity.context, "Crash log uploading...", Toast.LENGTH_LONG);  
						toast.show(); 
					}
				}
				break;
			// Sent when no waiting text is wanted; nothing is shown.
			case 1:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	
	/**
	 * 函数 init
	 * 说明 脚本初始化，连接服务器看是否开启了检查崩溃功能。
	 */
	void init() 
	{
		httpAsync=new xhttpAsync(1,30000); //  第二个参数是连接超时时间
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this); 
		
		try {
			// If the package lookup fails, sVersionCode stays null and the query carries "null" as
			// the version.
			sVersionCode = GTActivity.context.getPackageManager().getPackageInfo(GTDeviceManager.getApplicationPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}  // 获得当前版本号
		
		// Request id 0; its reply reaches onComplete or onError with hash 0.
		httpAsync.get(0, scCrashLogUrl+"?flag="+GTDeviceManager.getApplicationPackageName()+"&version="+sVersionCode); 
		
		gameStoreData = GTActivity.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = gameStoreData.edit();
		
		// Defaults to 0, so with nothing stored every tombstone counts as newer.
		lLastCrashTime = gameStoreData.getLong("crashtime", 0);
	}
	
	
	/**
	 * 函数 checkCrashFile
	 * 说明 检查目录下是否存在gts的crash信息
	 */
	void checkCrashFile()
	{
		Log.e("trace","checkCrashFile");
		
		bExistGTSCrash = false;
		
		// Checks tombstone_00 through tombstone_09; for example i = 3 gives tombstone_03.
		for(int i=0;i<10;i++)
		{
	         File file = new File("/data/tombstones/tombstone_0"+i);
	         if(file ==null)
	        	 continue;
	         try {
	        	long lTime = file.lastModified();
	        	// Old tombstones are skipped only after a successful upload has stored "no";
	        	// before that every file is read whatever its age.
	        	if( gameStoreData.getString("firstchecked", "").equals("no")&&lTime<=lLastCrashTime )
	        		continue;
				FileInputStream fin = new FileInputStream( file );
				try {
					int len = fin.available();
					byte[] buffer = new byte[len];
					fin.read( buffer );
					fin.close();
					String sFileContent = new String( buffer );
					
					// The scan stops at the first match.
					if(sFileContent.contains(GTDeviceManager.getApplicationPackageName()) && sFileContent.contains(sVersionCode))    //找到了崩溃文件，认为是gts的游戏报错，此时需要上传后台
					{
						Log.e("trace","find crash file!   "+i);
						bExistGTSCrash = true;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 函数 collectCrashFile
	 * 说明 收集crash信息
	 */
	void collectCrashFile()
	{
		Log.e("trace","collectCrashFile");
		
		// Caps the tombstones appended to sContent at three.
		int uCollectCount=0;
		
		// Five header fields: package name, version, device model, Android release and IMEI.
		sContent = GTDeviceManager.getApplicationPackageName(); sContent += "#^^#";
		sContent +=  sVersionCode;  sContent += "#^^#";
		sContent +=  android.os.Build.MODEL;  sContent += "#^^#";
		sContent +=  android.os.Build.VERSION.RELEASE;  sContent += "#^^#";
		sContent +=  GTDeviceManager.getIMEI();  sContent += "#^^#";
		
		for(int i=0;i<10;i++)
		{
	         File file = new File("/data/tombstones/tombstone_0"+i);
	         if(file ==null)
	        	 continue;
	         try {
	        	long lTime = file.lastModified();
	        	if( gameStoreData.getString("firstchecked", "").equals("no") && lTime<=lLastCrashTime )
	        		continue;
	        	// Advances for every newer file, including ones that do not match or come after
	        	// the third, so all of them are skipped after the next successful upload.
	        	if(lLastCrashTime<lTime)
	        		lLastCrashTime = lTime; 
	        	
				// After three matches, later files still move lLastCrashTime but are not read.
				if(uCollectCount<3)
				{
					FileInputStream fin = new FileInputStream( file );
					try {
						int len = fin.available();
						byte[] buffer = new byte[len];
						fin.read( buffer );
						fin.close();
						String sFileContent = new String( buffer );
						
						if(sFileContent.contains(GTDeviceManager.getApplicationPackageName()) && sFileContent.contains(sVersionCode))    //找到了崩溃文件，认为是gts的游戏报错，暂时最多只收集3个
						{
							Log.e("trace",file.getName()+" is gts app crash!");
							sContent +=  sFileContent;  sContent += "#%%#";
							uCollectCount++;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 函数 uploadCrashFile
	 * 说明 收集完信息后向服务器上传log
	 */
	void uploadCrashFile(boolean bShowWaitingBar)
	{
		// Runs before the enabled and busy checks, so sContent is rebuilt on every call even when
		// nothing is sent.
		collectCrashFile();
		bShowRemindText = bShowWaitingBar;
		
		if(!bCheckEnable)
		{
			Log.e("trace","checkCrash not enable");
			return;
		}
		
		// A call made while an upload is running returns without sending anything.
		if(bUploading)
		{
			Log.e("trace","is checking,waitting for complete.");
			return;
		}
		else
			bUploading = true;
		
		// The toast message and the post both run on this new thread rather than the caller's.
		Thread uploadThread = new Thread(){ 
    		@Override
			public void run()
			{
    			Message msg = new Message();
    			if(bShowWaitingBar)
    				msg.what = 0;
    			else
    				msg.what = 1;
				handler.sendMessage(msg);
				doUploadToServer();
			}
		};
		uploadThread.start();	
			
	}
	
	
	/**
	 * 函数 doUploadToServer
	 * 说明 这个函数可能耗时。
	 */
	void doUploadToServer()
	{
		  /**
		    * URLEncoder可以在将字符串发送至服务器前对其进行编码
		    */
		   String sInfo = null;
		   try {
			// Encoding lets the separators and raw tombstone text travel as one form value named
			// info.
			sInfo = URLEncoder.encode(sContent,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		    
	     if(bExistGTSCrash)
	     {
		    // Request id 1; the reply reaches onComplete or onError with hash 1.
		    httpAsync.post(1,scCrashLogUrl, "info="+sInfo);	
	     }
	}
	
	//连接服务器成功后
	@Override
	public void onConnect(xhttpAsync manager ,int hash,int type)
	{
		Log.i("trace", "onConnect: " + hash);
	}
	
	//连接服务器后，整个接收过程完成后
	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash,int type)
	{
		Log.i("trace", "onComplete: " + hash);
		
		// hash is the request id given to get or post: 0 for the switch query and 1 for the
		// upload.
		if(hash==0) //查询开关哪里返回
		{
			String sResult = (String)result;
			 Log.e("trace","sResult = "+sResult);
			
			// Only a body of exactly "1" turns reporting on; any other text, including "1" with a
			// trailing newline, leaves it off.
			if(sResult.equals("1"))
		{
				Log.e("trace","check switch is open!");
			bCheckEnable = true;
				// The tombstone scan happens only here, so bExistGTSCrash stays false unless the
				// server enabled reporting.
				checkCrashFile();
		}
		else
			Log.e("trace","check switch is close!");
	}
		else if(hash==1)
		{
			bUploading = false;
			if(bShowRemindText)
			{
				if (GTDeviceManager.getSystemLanguage().equals("CN"))
				{
					Toast toast=Toast.makeText(GTActivity.context, "崩溃日志上传成功，感谢您的支持！", Toast.LENGTH_LONG);  
					toast.show(); 
				}
				else
				{
					Toast toast=Toast.makeText(GTActivity.context, "Crash log Submit Success! Thanks for your support!", Toast.LENGTH_LONG);  
					toast.show(); 
				}
			}
			bExistGTSCrash = false;
			// Saving the newest time and the "no" marker makes later scans ignore tombstones
			// modified at or before that time.
			editor.putLong("crashtime", lLastCrashTime);
			editor.putString("firstchecked", "no");       //这个表示不是第一次检查了，那么只收集最新的
			editor.commit();
			sContent = null;
		}
	}
	

	//进度
	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) 
	{
		Log.i("trace", "onDownload" + hash);
	}

	//出错时执行
	@Override
	public void onError(xhttpAsync manager, Exception e, int hash,int type) {
		 Log.i("trace", "onError" + hash+" Exception = "+e);
		// Only upload failures are handled; a failed switch query just leaves bCheckEnable false.
		if(hash==1)
		{
			bUploading = false;
			if(bShowRemindText)
			{
				if (GTDeviceManager.getSystemLanguage().equals("CN"))
				{
					Toast toast=Toast.makeText(GTActivity.context, "崩溃日志上传失败，请下次启动游戏再次尝试,感谢您的支持!", Toast.LENGTH_LONG);  
					toast.show(); 
				}
				else
				{
					Toast toast=Toast.makeText(GTActivity.context, "Crash log Submit Failed. Please try again later,thanks for your support!", Toast.LENGTH_LONG);  
					toast.show(); 
				}
			}
			// crashtime is not saved on failure, so the same tombstones are collected again on the
			// next attempt.
			sContent = null;
		}
	}
}
