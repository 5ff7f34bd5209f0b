/*
 * Bridges a game engine running on Android to device services: it reads hardware, storage, network
 * and operator facts, and it shows dialogs, toasts, input fields, web views and progress bars.
 * init() must run first, because it builds the shared Handler, the hidden edit text and the cached
 * device strings that the static methods read. Static entry points that touch the UI only pack
 * their arguments into a Bundle and post a numbered message to handlerListener.
 * HandlerListener.handleMessage then does the view work on the thread that created it. Button
 * presses in the system dialog are sent back to native code on the GL thread through queueEvent.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxEditText;

import resutils.ResUtils;

@SuppressLint("NewApi")
public class GTDeviceManager {
	
	/**
	 * Created in init(). Every static method that posts a message dereferences it, so calling one
	 * of them before init() throws a NullPointerException. A Handler is bound to the looper of the
	 * thread that constructs it, and that thread is where all the queued UI work runs.
	 */
	public static HandlerListener handlerListener = null;
    /**
     * Copied from GTActivity.context in init(). isInstallOnSDCard casts it to Activity, so it must
     * hold the activity itself.
     */
    static Context context;
   
    /**
     * Starts true and is only ever assigned true in this class, so declining the update dialog
     * ends the process.
     */
    private static boolean bForceUpdate = true;
    /**
     * Set when an input dialog opens. While it stays true, message 18 does nothing, which stops a
     * second input dialog from stacking on the first.
     */
    public static boolean bShowingDialog = false;
    
    /**
     * An instance field read by the inner HandlerListener. It keeps the last system dialog so that
     * a new request can dismiss the old one first.
     */
    AlertDialog systemDialog;
    // Android use
    static Cocos2dxEditText edittext;
 	static GTCrashManager gtCrashManager;
 	
    /**
     * Download link taken from the update reply in message 4 and opened by the dialog's positive
     * button.
     */
    private static String sUrl;
    private static String sVersion;
    
    public static String sOperator;
    static String simei;
	static String sSystemLanguage;
	/**
	 * Non-null exactly while the no-network dialog exists. Messages 29 and 30 and the dialog
	 * buttons use that null check to avoid duplicates and double cancels.
	 */
	static AlertDialog noNetDialog = null;
	/**
	 * Stays "" when the package lookup in init() fails, and getVersion() returns it unchanged.
	 */
	static String scGameVersionName = "";
	private static String packageName;
    /**
     * External storage root with a trailing slash, set in init(). setLoadResFromSDCard appends a
     * relative path to it.
     */
    private static String scSdCardPath;
    private static String scSdCardFilePath;
    private static boolean bLoadResFromSDCard = false;
    public static boolean s_bInputTextSingleLine = false;
    // multi touch
    public static boolean bMultiTouchEnabled = true;
	
	/**
	 * Cached in init() and used by isWIFIOpen, openWIFI and getMacAddress, so those fail before
	 * init() has run.
	 */
	private static WifiManager mWiFiManager;
    
	/**
	 * Runs once at startup, after GTActivity has set up its context, frame layout and GL view. It
	 * must run on the UI thread, because it creates the Handler and adds a view to the layout.
	 */
	public void init() {
		
		// getMaxCpuFreq and getTotalMemory use GTActivity directly rather than the context field,
		// so this log works even before context is assigned on the next line.
		Log.e("sysinfo", "cpu speed =" + getMaxCpuFreq() + "  total memory =" + getTotalMemory());
		
		context = GTActivity.context;
		
		// Must come before anything that posts messages.
		handlerListener =  new HandlerListener();
	  	
	  	
    	ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT); 
				
		// A single-line engine edit text is added to the frame layout and registered with the GL
		// view. Message 17 later rewrites its text.
		edittext = new Cocos2dxEditText(GTActivity.context);
		edittext.setLayoutParams(edittext_layout_params);										   // Set Edit Text Line
		edittext.setSingleLine(true); 
		GTActivity.framelayout.addView(edittext);  
		GTActivity.mGLView.setCocos2dxEditText(edittext);
		
		packageName = GTActivity.thisActivity.getApplication().getPackageName();
		
		// A NameNotFoundException is only logged, which leaves scGameVersionName as "".
		try {
			scGameVersionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		Log.e("trace", "package name = " + packageName);
		gtCrashManager = new GTCrashManager();
		gtCrashManager.init();
		
		// Holds the locale's country code, such as "CN", not a language code. Every Chinese versus
		// English text choice in this class compares against "CN".
		sSystemLanguage = GTActivity.thisActivity.getResources().getConfiguration().locale.getCountry();
		
		scSdCardPath = Environment.getExternalStorageDirectory()+"/";
        mWiFiManager = (WifiManager) GTActivity.thisActivity.getSystemService(Context.WIFI_SERVICE);
        
        // getDeviceId may return null. getIMEI maps null and "" to a placeholder, but getInfo
        // appends simei raw and would then print "null".
        simei =((TelephonyManager) GTActivity.thisActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); 
        
        TelephonyManager telManager = (TelephonyManager)GTActivity.thisActivity.getSystemService(Context.TELEPHONY_SERVICE);
  	  	sOperator = telManager.getSimOperator();
  	  	
  	  	
	}
	
	/**
	 * Native callbacks for the first and second buttons of the system dialog from message 5. They
	 * are always invoked through mGLView.queueEvent, so they run on the GL thread.
	 */
	static native void callSystemBtn0Function();
	static native void callSystemBtn1Function();
	
	/**
	 * Posts message 2 to turn screen-on on, or message 3 to turn it off. The GL view change then
	 * happens on the handler's thread.
	 */
	public static void keepScreenOn(boolean bValue){
		if (bValue == true) {
			handlerListener.sendEmptyMessage(2); 
		}
		else{
			handlerListener.sendEmptyMessage(3); 
		}
	}
	
	/**
	 * cValue must hold at least four "$"-separated tokens. The first is skipped, then come the
	 * message, the first button title and the second button title. With fewer tokens, message 5
	 * throws NoSuchElementException from nextToken.
	 */
	public static void showSystemDialog(String cValue){

		Log.e("trace", "cValue = " + cValue);
		
		Message msg = new Message();

  		msg.what = 5;
  		Bundle bundle = new Bundle();

		bundle.putString("content", cValue);
		msg.setData(bundle);

  		handlerListener.sendMessage(msg);
  		
	}
	
	/**
	 * The reply is parsed by message 4. A value containing "none" shows nothing. Otherwise at
	 * least three "$" tokens are needed: a skipped one, the version and the URL, plus an optional
	 * log switch.
	 */
	public static void showNewVersionDialog(String cValue){

		Log.e("trace", "cValue = " + cValue);
		
		Message msg = new Message();

  		msg.what = 4;
  		Bundle bundle = new Bundle();
  		
    
		bundle.putString("newversion", cValue);
		msg.setData(bundle);

  		handlerListener.sendMessage(msg);
  		
	}
	
	public static String getApplicationPackageName(){
		return packageName; 
	}
	
    public static String getSystemLanguage(){
    	Log.e("trace", "sSystemLanguage = " + sSystemLanguage);
		return sSystemLanguage; 
    }
	
    /**
     * Uses scSdCardPath from init(). Called earlier, the string concatenation would produce a path
     * starting with "null".
     */
    public static void setLoadResFromSDCard(boolean bValue, String sPath){
    	bLoadResFromSDCard = bValue;
    	scSdCardFilePath  = scSdCardPath + sPath;
    	
    }
    
    public static String getModel(){
    	return android.os.Build.MODEL;
    }
    
	public static void exit(){
		handlerListener.sendEmptyMessage(16);
	}

	/**
	 * A null device id and an empty one both return the same placeholder.
	 */
	public static String getIMEI(){
		if ("".equals(simei) || simei == null) {
			return "error_imei";
		}
		else
			return simei;
	}

	/**
	 * Free bytes on the data partition, computed as free blocks times block size in long
	 * arithmetic. For example, 100000 blocks of 4096 bytes gives 409600000.
	 */
	public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**
     * Returns -1 when external storage is not mounted. Otherwise it gives free bytes the same way
     * as the internal version.
     */
    public static long getAvailableExternalMemorySize() {
		long lReturnValue = -1;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            lReturnValue = availableBlocks * blockSize;
        } else {
            lReturnValue = -1;
        }
        return lReturnValue;
    }
	
	
    /**
     * Checks the FLAG_EXTERNAL_STORAGE bit of the named package. An unknown package name logs the
     * exception and returns false.
     */
    public static boolean isInstallOnSDCard(String packageName){  
		PackageManager packageManager = ((Activity)context).getApplication().getPackageManager(); 
        try {  
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);  
            int flags = appInfo.flags ;  
            if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){  
                return true;  
            }  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
           
        return false;  
    }   
	
	/**
	 * Picks external free space when the app is installed on the SD card and internal free space
	 * otherwise, then returns whole megabytes as a string. For example, 3221225472 bytes gives
	 * "3072". The -1 "not mounted" value also becomes "0", because integer division truncates
	 * toward zero.
	 */
	public static String getUnzipAvailableMemorySize() {
		Log.e("trace", "getAvailableExternalMemorySize = " + getAvailableExternalMemorySize()/1024/1024);
		Log.e("trace", "getAvailableInternalMemorySize = " + getAvailableInternalMemorySize()/1024/1024);
		long lReturnValue = -1;
		
		String packageName =  GTActivity.thisActivity.getApplication().getPackageName();	
		if (isInstallOnSDCard(packageName)){
			lReturnValue = getAvailableExternalMemorySize();
			
		}
		else{
			lReturnValue = getAvailableInternalMemorySize();
		}
		return String.valueOf(lReturnValue/1024/1024) ;

    }
	

	public static boolean isWIFIOpen(){
        return (mWiFiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED);
	}
    
	public static void openWIFI(boolean bValue){
        mWiFiManager.setWifiEnabled(bValue);
	}
	
	/**
	 * True if either Wi-Fi has an address or any active network reports itself available.
	 */
	public static boolean isNetConnected(){
		return(isWiFiActive(context) || isNetworkAvailable(context));
	}
	
	/**
	 * An IP address of 0, or a missing connection info, means Wi-Fi is enabled but not associated,
	 * so both conditions are needed.
	 */
	public static boolean isWiFiActive(Context inContext) {
	    WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
	    int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
	    return mWifiManager.isWifiEnabled() && ipAddress != 0;
	 }
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivity = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity == null) {
	        return false;
	    } else {
	        NetworkInfo info = connectivity.getActiveNetworkInfo();
	        if (info != null && info.isAvailable()) {
	            return true;
	        }
	    }
	    return false;
	}
    
	/**
	 * Returns true only when the locale country is "CN" and the SIM operator code equals one of
	 * four fixed codes. A null operator or any other country returns false.
	 */
	public static boolean isChinaOperators(){  
		boolean bValue = false; 
		
		Log.e("trace", "sOperator = " + sOperator);
		
		if ( getSystemLanguage().equals("CN") && sOperator!=null) {  
			
			if (sOperator.equals("46000")  
					|| sOperator.equals("46002") ) {  
				//中国移动  
				bValue = true;
				
			} else if (sOperator.equals("46001")) {  
				//中国联通  
				bValue = true;
				
			} else if (sOperator.equals("46003")) {  
				//中国电信  
				bValue = true;
				
			}  
		}  
		
		return bValue;  
	} 
	
	
	/**
	 * Uses the Wi-Fi manager cached in init(). A null or empty address is replaced by a
	 * placeholder string so callers always get a non-empty value.
	 */
	public static String getMacAddress(){
        WifiInfo info = mWiFiManager.getConnectionInfo();
        
        String scMacAddress = info.getMacAddress();
		
		if ("".equals(scMacAddress) || scMacAddress == null) {
			scMacAddress = "error_mac_address";
		}
        
        return scMacAddress;
	}
	
	/**
	 * uType 0 shows a short toast and any other value a long one. The message is posted as message
	 * 15 so the Toast is built on the handler thread.
	 */
	public static void showToast(String sContent, int uType){
		
		Bundle bundle = new Bundle();
   		bundle.putString("sContent", sContent);
   		bundle.putInt("uType", uType);
   		Message msg = new Message();

  		msg.what = 15;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);

	}
	
	//
	// reset android edit text content
	//
	public static void resetEditText(String sContent){
		// Replaces the text of the hidden engine edit text created in init(), through message 17.
		Log.e("trace", "resetEditText");
		Bundle bundle = new Bundle();
       	bundle.putString("sContent", sContent);
       	Message msg = new Message();

      	msg.what = 17;
      	msg.setData(bundle);
       
       	handlerListener.sendMessage(msg);

	}
	
	
	//
	// show input text field
	//
	public static void showInputTextDialog(boolean bSingleLine, String sContent, boolean bLimitNumber, int uInputTextLimitedLength){
		
		// The single-line flag is stored statically right away, before the dialog exists, so code
		// reading it sees the new value when message 18 builds the field.
		s_bInputTextSingleLine = bSingleLine;
		
		Bundle bundle = new Bundle();
   		bundle.putString("sContent", sContent);
   		bundle.putBoolean("bLimitNumber", bLimitNumber);
   		// A length of -1 means no limit. Any other value is passed to setMaxLength before the
   		// initial text is set.
   		bundle.putInt("uInputTextLimitedLength", uInputTextLimitedLength);
   		Message msg = new Message();

  		msg.what = 18;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);

	}
	
	//
	// show web view
	//
	public static void showWebViewDialog(String sUrl, boolean bDirectOpen){
		
		// bDirectOpen chooses between opening GTWebView straight away and first asking
		// GTNetManager.checkWebViewSwitch, in message 19.
		Bundle bundle = new Bundle();
   		bundle.putString("sUrl", sUrl);
   		bundle.putBoolean("bDirectOpen", bDirectOpen);
   		Message msg = new Message();

  		msg.what = 19;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);
	}
	
	//
	// collect crash info
	//
	public static void collectCrashInfo(boolean bShowRemind){
		// With bShowRemind false, message 20 uploads without asking, passing false. With true, it
		// shows a confirmation dialog whose Yes uploads with true.
		Bundle bundle = new Bundle();
   		bundle.putBoolean("bShowRemind", bShowRemind);
   		Message msg = new Message();

  		msg.what = 20;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);
	}
	
	//
	// is crash log exist
	//
	public static boolean isCrashLogExist(){
		// Both GTCrashManager flags must be set; either one false reports no log.
		return (GTCrashManager.bExistGTSCrash && GTCrashManager.bCheckEnable);
	}
	
	//
	// show updating bar
	//
	public static void showUpdatingBar(boolean bValue){
		// true creates the progress dialog on first use and shows it; false dismisses it if one
		// exists. See message 21.
		Bundle bundle = new Bundle();
   		bundle.putBoolean("bValue", bValue);
   		Message msg = new Message();

  		msg.what = 21;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);
	}
	
	//
	// set updating bar percent
	//
	public static void setUpdatingBarPercent(int uValue){
		// Ignored until showUpdatingBar(true) has created the bar. The bar's maximum is 100, so
		// uValue acts as a percent.
		Bundle bundle = new Bundle();
   		bundle.putInt("uValue", uValue);
   		Message msg = new Message();

  		msg.what = 22;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);
	}
	
	//
    // is sdcard exist
    //
	public static boolean isSDCardExist(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	//
	// get infomation
	//
	public static String getInfo(){
		// Builds one "$"-joined record with fourteen fields in a fixed order. The order is model,
		// OS release, GL view width and height, network type, operator, raw IMEI, MAC, country, SD
		// card state, app version, CPU max frequency and total memory in MB. Readers of this
		// string depend on that order.
		String sInfo = "";
		String sNetType = "";
		// Wi-Fi wins when both are up. Mobile data is reported as "mobile_" plus the numeric
		// network subtype, for example "mobile_13" when getSubtype returns 13.
		if (isWiFiActive(context)) {
			sNetType = "wifi";
		}
		else if(isNetworkAvailable(context)){
			int uNetType = 0;
			sNetType = "mobile_";
			
			ConnectivityManager connectivity = (ConnectivityManager) context
			        .getSystemService(Context.CONNECTIVITY_SERVICE);
			    if (connectivity != null) {
			        
			        NetworkInfo info = connectivity.getActiveNetworkInfo();
			        uNetType = info.getSubtype();
			        sNetType += uNetType;
			    }
		}
		sInfo += android.os.Build.MODEL;
		sInfo += "$";
		sInfo += android.os.Build.VERSION.RELEASE;  
		sInfo += "$";
		sInfo += GTActivity.mGLView.getWidth();
		sInfo += "$";
		sInfo += GTActivity.mGLView.getHeight();
		sInfo += "$";
		sInfo += sNetType;
		sInfo += "$";
		sInfo += sOperator;
		sInfo += "$";
		sInfo += simei;
		sInfo += "$";
		sInfo += getMacAddress();
		sInfo += "$";
		sInfo += getSystemLanguage();
		sInfo += "$";
		sInfo += GTDeviceManager.isSDCardExist();
		sInfo += "$";
		sInfo += GTDeviceManager.getVersion();
		sInfo += "$";
		sInfo += GTDeviceManager.getMaxCpuFreq();
		sInfo += "$";
		sInfo += GTDeviceManager.getTotalMemory();
		return sInfo;
	}
	
	//
	// back key respond
	//
    public static void backKeyRespond(){
    	// Posts message 24, which only refreshes GTActivity.lLastRespondBackKeyTime when more than
    	// 1500 ms have passed since the previous refresh.
    	handlerListener.sendEmptyMessage(24);
    }
	
    public static void openWebBrowser(String sUrl){
    	Bundle bundle = new Bundle();
   		bundle.putString("sUrl", sUrl);
   		Message msg = new Message();

  		msg.what = 28;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);

    }
    
    
    public static void showNoNetDialog(){
    	
    	// Message 29 shows the no-network dialog only if none is already showing, so repeated
    	// calls do not stack dialogs.
    	handlerListener.sendEmptyMessage(29);
    }
    
    public static void hideNoNetDialog(){
    	handlerListener.sendEmptyMessage(30);
    }
    
    
    /**
     * Runs cat on /proc/net/dev and returns the cumulative received-bytes counter from the first
     * line naming wlan0 or eth0. It is a total since boot, not a rate. For example, "  wlan0:
     * 123456 789 ..." splits at ':' into " 123456 789 ...", which trims and splits on spaces to
     * "123456". No matching line or any exception gives 0.
     */
    public static long getNetworkSpeed(){
    	
    	long lReturnValue = 0;
    	BufferedReader reader = null;
        try {           
            //
            // Read the received bytes of the wlan0 or eth0 interface from /proc/net/dev
            //
          	reader = null;
            
            Process process = null;    
            String[] args = new String[] {"/system/bin/cat", "/proc/net/dev"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            process = cmd.start();
            
        	reader = new BufferedReader(new InputStreamReader(process.getInputStream())); 	    
            
            int linecount = 0;
            String line;
            while ((line = reader.readLine()) != null){
                linecount++;

                if (line.contains("wlan0") || line.contains("eth0"))     // WLAN or Ethernet interface
                {
                    String[] delim = line.split(":");
                    if (delim.length >= 2){   // Check delimiter count
                        lReturnValue = Long.parseLong(delim[1].trim().split(" ")[0].trim());

                    	// Returning inside the try still runs the finally block, so the reader is
                    	// closed on this path too.
                    	return lReturnValue;
                    }
                }
            } 
            
       }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
	        if (reader != null) {
	            try {
	                reader.close();
	            }catch (IOException ex) {
	                ex.printStackTrace();
	            }
	        } 
	    }
	    
        return lReturnValue;
    }
    
    
    
    public static String getVersion() {
    	
    	return scGameVersionName;
    	
    }
	
	
	public static void checkNewVersion(){
		
		Bundle bundle = new Bundle();
   		// uTotalSize is packed but message 27 never reads it; the handler just calls
   		// GTNetManager.checkNewVersion().
   		bundle.putInt("uTotalSize", 0);
   		Message msg = new Message();

  		msg.what = 27;
  		msg.setData(bundle);
   		handlerListener.sendMessage(msg);
	}
	
    /**
     * Message 31 deletes the named file from the app's private files directory through
     * Context.deleteFile.
     */
    public static void deleteFileFromWritablePath(String scFileName){
    	
		Bundle bundle = new Bundle();
   		bundle.putString("scFileName", scFileName);
   		Message msg = new Message();

  		msg.what = 31;
  		msg.setData(bundle);
   		
   		handlerListener.sendMessage(msg);
    	
    }

    
    
    /**
     * A non-static inner Handler that does every posted UI request. Each msg.what value matches
     * one static poster above, such as 4 for the update dialog, 5 for the system dialog and 18 for
     * text input. A value with no branch is silently ignored.
     */
    public class HandlerListener extends Handler {
        @Override
        
        @SuppressLint("NewApi")
		public void handleMessage(Message msg) {
            super.handleMessage(msg);  
        if (msg.what == 2) {
        	
                   GTActivity.mGLView.setKeepScreenOn(true);
   		}else if (msg.what == 3) {
   			
             GTActivity.mGLView.setKeepScreenOn(false);
             
   		}else if (msg.what == 4) {
   			
   			String cContent = msg.getData().getString("newversion");
   			// The update-check reply uses "none" to mean no update, which shows nothing.
   			if (cContent.contains("none")) {
			}
   			else{
   				String scLogSwitch;
   				
                StringTokenizer st = new StringTokenizer(cContent, "$");  
                
                if (st.countTokens()>= 3) {
                	st.nextToken();
                	sVersion = st.nextToken();
                	sUrl = st.nextToken();
                	bForceUpdate = true;
                	
                	// The fourth token is optional. Only "0" turns on
                	// GTNetManager.s_bSubmitLogSwitch, and anything else, including a missing
                	// token, just logs that it is off.
                	scLogSwitch = st.hasMoreTokens() ? st.nextToken() : "";
                	if (scLogSwitch.equals("0")) {
                		GTNetManager.s_bSubmitLogSwitch = true;
					}
                	else{
                		Log.e("trace", "submit log switch is close!");
                	}
                	
                	String sRemindContent = null;
                	// The prompt adds a mobile-data warning when Wi-Fi has no address, in Chinese
                	// for country "CN" and in English otherwise.
                	if (!isWiFiActive(context)) {
                    	if (getSystemLanguage().equals("CN") ){
                    		sRemindContent = "发现新版本,立即更新吗?检测到您当前WLAN还未打开或正常连接，是否继续下载？(手机运营商可能会根据下载产生的流量收取额外费用.)"; 
                    	}
                    	else{
                    		sRemindContent = "Found the new version, update now?Detect your current WLAN is not open or normal, whether to download?(mobile phone operators may according to download traffic charge extra charge.)";    
                    	}
					}
                	else{
                		if (getSystemLanguage().equals("CN") ){
                    		sRemindContent = "发现新版本,立即更新吗?"; 
                    	}
                    	else{
                    		sRemindContent = "Found the new version, update now?";    
                    	}
					}
   
                	Log.e("trace", "sVersion = "+ sVersion + "  sUrl = " + sUrl+ "  sForceUpdate = " + bForceUpdate);
    				
    				if (getSystemLanguage().equals("CN") ) {
    					AlertDialog newVersionDialog = new AlertDialog.Builder(context)
    					
    					.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
    					.setTitle("提示")
    					.setMessage(sRemindContent)
    					.setCancelable(false)
    					.setPositiveButton("是",
    					new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,  int whichButton)
    					{  
    						// sUrl is the static field read at click time, so a later update reply
    						// that changes it changes where this button goes.
    						Uri uri = Uri.parse(sUrl);
    						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	                	
    						GTActivity.context.startActivity(intent);
    					}
    					})
    					.setNegativeButton("否",
    					new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,  int whichButton)
    					{
    						/* User clicked Cancel */
    						if (bForceUpdate) {
    							// With bForceUpdate true, declining ends the whole process instead
    							// of handing the saved update info back to GTNetManager.
    							android.os.Process.killProcess(android.os.Process.myPid());
    						}
    						else{
    							GTNetManager.callCheckVersionCallBack(GTNetManager.sUpdateInfo);
    						}
    					}})
    					.create();

    					newVersionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    					@Override
    					public void onCancel(DialogInterface dialog) {
    					Log.i("cancel", "cancel!!");
    					}
    					});
    					
    					newVersionDialog.show();
					}
    				else {
    					AlertDialog newVersionDialog = new AlertDialog.Builder(context)
    					
    					.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
    					.setTitle("NEW VERSION")
    					.setMessage(sRemindContent)
    					.setCancelable(false)
    					.setPositiveButton("Yes",
    					new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,  int whichButton)
    					{
    						Uri uri = Uri.parse(sUrl);
    						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	                	
    						GTActivity.context.startActivity(intent);
    					}
    					})
    					.setNegativeButton("No",
    					new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,  int whichButton)
    					{
    						/* User clicked Cancel */
    						if (bForceUpdate) {
    							android.os.Process.killProcess(android.os.Process.myPid());
    						}
    						else{
    							GTNetManager.callCheckVersionCallBack(GTNetManager.sUpdateInfo);	
    						}
    					}})
    					.create();

    					newVersionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    					@Override
    					public void onCancel(DialogInterface dialog) {
    					Log.i("cancel", "cancel!!");
    					}
    					});
    					
    					newVersionDialog.show();
					}
    				

				}
   				
			}
   			
   		}else if (msg.what == 5) {
   			
   			String cContent = msg.getData().getString("content");
   				
            StringTokenizer st = new StringTokenizer(cContent, "$");  
            String scContent;
            String scBtnTitle1;
            String scBtnTitle2;
            
            // The first token is dropped. The three after it are required, so a shorter string
            // throws here.
            st.nextToken();
           
            scContent = st.nextToken();
            scBtnTitle1 = st.nextToken();
            scBtnTitle2 = st.nextToken();
            
            
            // An earlier system dialog is dismissed first, so only one is ever open and
            // systemDialog always refers to the visible one.
            if(systemDialog != null){
                systemDialog.dismiss();
                systemDialog = null;
            }

            systemDialog = new AlertDialog.Builder(GTActivity.context)
            .setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
            .setMessage(scContent)
            .setCancelable(false)
            .setPositiveButton(scBtnTitle1, 
            		new DialogInterface.OnClickListener() {  
	        	     public void onClick(DialogInterface dialog,
	        	       int whichButton) {  
	        	    	 // Native code is called through queueEvent so the callback runs on the GL
	        	    	 // thread and not on the UI thread.
	        	    	 GTActivity.mGLView.queueEvent(new Runnable() {
	        					@Override
	        					public void run() {
	        						callSystemBtn0Function();
	        					}
	        				});
	        	    	 
      	    } 
            }).create();
            
            systemDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	  			@Override
	  			public void onCancel(DialogInterface dialog) {
	  			Log.i("cancel", "cancel!!");
	  			}
	  		});
            
            // A second button title of "~" means the dialog has only one button.
            if (!scBtnTitle2.equals("~")) {
            	systemDialog.setButton2(scBtnTitle2,new DialogInterface.OnClickListener() {
          	     public void onClick(DialogInterface dialog,
          	       int whichButton) {  
          	    	 GTActivity.mGLView.queueEvent(new Runnable() {
  	        					@Override
  	        					public void run() {
  	        						callSystemBtn1Function();
  	        					}
  	        				});
          	       
      	    }  
                });
			}
            
            systemDialog.show(); 
   		}

   		else if (msg.what == 15) {
            	
        	   String sContent = msg.getData().getString("sContent");
    		   
        	   Toast toast;
        	   
        	   if (msg.getData().getInt("uType") == 0) {
             	  toast = Toast.makeText(context, sContent, Toast.LENGTH_SHORT);
               }
               else{
             	  toast = Toast.makeText(context, sContent, Toast.LENGTH_LONG);
               }
        	   toast.show();
        	   Log.e("trace", "show toast");
        	   
        } else if (msg.what == 16) {
            	
        	   android.os.Process.killProcess(android.os.Process.myPid());
        	   
        } 
    	   else if (msg.what == 17) {
 			   
 			String  sContent = msg.getData().getString("sContent");
 			   
 			edittext.setText(sContent); 
 			
 		} 
    	
    	   else if (msg.what == 18) {
            		 
            		 // The bShowingDialog gate means a request arriving while the flag is still
            		 // true is dropped entirely, including its text and limits.
            		 if (!bShowingDialog) {
         				
            			 bShowingDialog = true;
            			 
            			 Log.e("trace", "show textfield");
         			   
         			String  sContent = msg.getData().getString("sContent");
         			
                    GTInputTextField inputTextFieldDialog = new GTInputTextField(context);
                    
                    if (msg.getData().getBoolean("bLimitNumber")) {
                    	inputTextFieldDialog.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    
                    
                    // The length limit is applied before setText on purpose, so the starting text
                    // is cut to the limit.
                    int uInputTextLimitedLength = msg.getData().getInt("uInputTextLimitedLength");
                    if (uInputTextLimitedLength != -1) {
                    	inputTextFieldDialog.setMaxLength(uInputTextLimitedLength);
                    }
                    
                    
                
             			Log.e("trace", "sContent = " + sContent);
             			
             			inputTextFieldDialog.editText.setText(sContent);
             			
             			// If the limit cut the text, the caret goes to 0, because selecting
             			// sContent.length() would be beyond the shorter text. For example, a limit
             			// of 5 with "abcdefgh" leaves 5 characters, which is less than 8, so the
             			// selection is 0.
             			if (inputTextFieldDialog.editText.getText().length() < sContent.length()) {
             				inputTextFieldDialog.editText.setSelection(0);
                			}
                			else{
                				inputTextFieldDialog.editText.setSelection(sContent.length()); 
                			}
                
                		inputTextFieldDialog.show(); 
                		
                        // The soft keyboard is forced open 50 ms after show() so the dialog's
                        // field exists first. The timer cancels itself inside run so its thread
                        // ends after the one task.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask(){  
                            public void run(){  
                            	InputMethodManager imm = (InputMethodManager) GTActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
             		   			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);   
             		   			timer.cancel();
                            }   
                        }, 50);
  
           		}
     		} 
    	   else if (msg.what == 19) {
               	
          			   
        	   if (msg.getData().getBoolean("bDirectOpen")) {
        		   
        		   // The URL is handed over through a static field of GTWebView before the view is
        		   // built.
        		   GTWebView.s_sWebViewUrl = msg.getData().getString("sUrl");
        		   new GTWebView(GTActivity.context).show();
				}
        	   else{
        		   GTNetManager.checkWebViewSwitch(msg.getData().getString("sUrl"));
        	   }

     		}
    	   else if (msg.what == 20) {
 			   
       			   	   
      		   if (!msg.getData().getBoolean("bShowRemind")) {
      			 gtCrashManager.uploadCrashFile(false);
			} 		   
      		   else{      		   
				if (getSystemLanguage().equals("CN") ) {
					
					Log.e("trace", "create dialog");
					AlertDialog crashRemindDialog = new AlertDialog.Builder(context)
					
					.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
					.setTitle("提示")
					.setMessage("发现崩溃信息,请确定是否上传收集到的游戏崩溃信息，这可能需要消耗一些流量，您可以选择在使用Wifi的时候上传，谢谢您的支持!")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{  
							gtCrashManager.uploadCrashFile(true); 
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							/* User clicked Cancel */
						}})
					.create();
					
					crashRemindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
 			  			@Override
 			  			public void onCancel(DialogInterface dialog) {
 			  			Log.i("cancel", "cancel!!");
 			  			}
 			  		});
					
					crashRemindDialog.show();
				}
				else {
					AlertDialog crashRemindDialog = new AlertDialog.Builder(context)
					
					.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
					.setTitle("Remind")
					.setMessage("Found crash infomation,the bug submission require a working network connection which we suggest you could try this in Wi-Fi. Thanks for your support!")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							gtCrashManager.uploadCrashFile(true);
						}
					})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							/* User clicked Cancel */
						}})
					.create();

					crashRemindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						Log.i("cancel", "cancel!!");
						}
						});
					crashRemindDialog.show();
					}
           		}
   		} 
    	   else if (msg.what == 21) {
    		   if (msg.getData().getBoolean("bValue")) {
    			   // The progress dialog is created once and kept on GTActivity. Later shows reuse
    			   // it with the title chosen the first time.
    			   if (GTActivity.pLoadingBar == null) {
    				   GTActivity.pLoadingBar = new ProgressDialog(context);
    				   GTActivity.pLoadingBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    				   GTActivity.pLoadingBar.setMax(100);
    				   GTActivity.pLoadingBar.setCancelable(false);
    				   GTActivity.pLoadingBar.setTitle(getSystemLanguage().equals("CN") ? "正在更新" : "Updating");
    			   }
    			   GTActivity.pLoadingBar.show();
    		   }
    		   else if (GTActivity.pLoadingBar != null) {
    			   GTActivity.pLoadingBar.dismiss();
    		   }
     		}
    	   else if (msg.what == 22) {
    		   if (GTActivity.pLoadingBar != null) {
    			   GTActivity.pLoadingBar.setProgress(msg.getData().getInt("uValue"));
    		   }
   		}
    	   else if (msg.what == 24) {
      			   
   			    // System.nanoTime differences are divided by 1,000,000 to get milliseconds. For
   			    // example, 2,000,000,000 ns gives 2000 ms, which is over 1500, so the timestamp is
   			    // reset. Shorter gaps leave it unchanged.
   			    long TimeDiff = System.nanoTime()-GTActivity.lLastRespondBackKeyTime;  
   			    long interval = TimeDiff/1000000; 
   			    
   			    Log.e("trace", "interval = " + interval);
   				
   			    if (interval>1500) {
   			    	
   			    	GTActivity.lLastRespondBackKeyTime = System.nanoTime();  
   		        	
   				}
        	   
       		}
    	   else if (msg.what == 27) {
           		   
    		   GTNetManager.checkNewVersion();
     		}
     	   else if (msg.what == 28) {
            		   
     			Uri uri = Uri.parse(msg.getData().getString("sUrl"));
				
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
    
     			GTActivity.context.startActivity(intent);
      		}
    	   else if (msg.what == 29) {
          		   
    		   // A new dialog is built only when none exists. The buttons null the field after
    		   // cancelling, so the next message 29 can show a fresh one.
    		   if (noNetDialog == null) {
	    			   
	    			if (getSystemLanguage().equals("CN") ) {
	    				noNetDialog = new AlertDialog.Builder(context)
						
						.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
						.setTitle("提示")
						.setMessage("网络连接不可用,是否进行设置?")
						.setCancelable(false)
						.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							// The Chinese version opens the general settings screen, while the
							// English one opens wireless settings.
							GTActivity.context.startActivity(new Intent(Settings.ACTION_SETTINGS));
								noNetDialog.cancel();
								noNetDialog = null;
							}
						})
						.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							 noNetDialog.cancel();
							 noNetDialog = null;
							 // Only the Chinese "否" button also ends the app. The English Cancel
							 // button just closes the dialog.
							 exit();
						}})
						.create();

						noNetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						Log.i("cancel", "cancel!!");
						}
						});
						
						noNetDialog.show();
	    			}
	    			else {
	    				noNetDialog = new AlertDialog.Builder(context)
						
						.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
						.setTitle("Remind")
						.setMessage("Network connection is unavailable.")
						.setCancelable(false)
						.setPositiveButton("Setting",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							GTActivity.context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			                		noNetDialog.cancel();
			                		noNetDialog = null;
			                      
							}
						})
						.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,  int whichButton)
						{
							/* User clicked Cancel */
							 noNetDialog.cancel();
			                 noNetDialog = null;
						}})
						.create();

						noNetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						Log.i("cancel", "cancel!!");
						}
						});
						
						noNetDialog.show();
	    			}

				 }
    	   		
			
     		}
     	   else if (msg.what == 30) {
     		   
     		   // Safe to call at any time: it does nothing when no no-network dialog is showing.
     		   if (noNetDialog != null) {
     				noNetDialog.cancel();	
     				noNetDialog = null;
				}

      		}
     	   else if (msg.what == 31) {
         		   
      		   String scFileName = msg.getData().getString("scFileName");
      		   
      		   GTActivity.context.deleteFile(scFileName);

       		}
        }
    }
    
    /**
     * Reports a weak device when the first CPU's maximum frequency is below uCheckCpuSpeed, total
     * memory in MB is below uCheckMemorySize, or the system low-memory threshold is under 50 MB.
     * For example, a threshold of 67108864 bytes gives 64, which passes that last test.
     */
    static boolean isLowGradeDevice(int uCheckCpuSpeed, int uCheckMemorySize){
		ActivityManager.MemoryInfo utInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)GTActivity.context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo( utInfo );
		long memory = utInfo.threshold / 1024 / 1024;
		
		// Integer.parseInt throws if getMaxCpuFreq returned text that is not a number.
		return Integer.parseInt(GTDeviceManager.getMaxCpuFreq()) <uCheckCpuSpeed|| GTDeviceManager.getTotalMemory() < uCheckMemorySize || memory < 50;
		
    }
    
    
    public static void setMultiTouchEnabled(boolean bValue){
    	bMultiTouchEnabled = bValue;
    }
    

/** 
 * get max cpu Speed 
 */ 
public static String getMaxCpuFreq() { 
// Reads cpu0's cpuinfo_max_freq through cat, a sysfs value in kHz. Each 1024-byte read is appended
// as a whole buffer, including unused zero bytes, and the final trim() removes them because it
// strips all characters up to space. Empty output is replaced by a fixed value, and an IOException
// gives "N/A".
String result = ""; 
ProcessBuilder cmd; 
try { 
String[] args = { "/system/bin/cat", 
"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" }; 
cmd = new ProcessBuilder(args); 
Process process = cmd.start(); 
InputStream in = process.getInputStream(); 
byte[] re = new byte[1024]; 
while (in.read(re) != -1) { 
result = result + new String(re); 
} 
in.close(); 
} catch (IOException ex) { 
ex.printStackTrace(); 
result = "N/A"; 
} 

if (result.equals("")) {
	result = "9000000";
}
return result.trim(); 
} 

private static int getTotalMemory() { 
ActivityManager myActivityManager = (ActivityManager)GTActivity.thisActivity.getSystemService(Context.ACTIVITY_SERVICE);  
ActivityManager.MemoryInfo memoryInfo = new ActivityManager .MemoryInfo(); 
myActivityManager.getMemoryInfo( memoryInfo ); 
long memSize = memoryInfo.totalMem;
Log.e("sysinfo", "uResult = " + (int) (memSize / 1024 / 1024));
// Total RAM in whole megabytes from ActivityManager. For example, 2147483648 bytes gives 2048.
return (int) (memSize / 1024 / 1024);
}

/**
 * Returns true when the device passes both the CPU and memory checks. Otherwise it shows an exit
 * dialog and returns false at once, without waiting for the user. This dialog is built directly on
 * the calling thread, unlike the message-based ones.
 */
public static boolean checkDevicePower(){
	
	boolean bResult = false;
	
	if (Integer.parseInt(getMaxCpuFreq()) < 650000 || getTotalMemory() < 200) {
		
		if(GTActivity.context.getResources().getConfiguration().locale.getCountry().equals("CN")) 
		 {
			AlertDialog exitDialog = new AlertDialog.Builder(context)
    		.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon")) 
    		.setTitle("错误")
    		.setMessage("抱歉，您的手机配置太低，无法正常运行此游戏，请升级硬件后再继续游戏,谢谢!")
    		.setCancelable(false)
    		.setPositiveButton("退出游戏",
    		new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,  int whichButton)
    		{
    			GTDeviceManager.exit();
    		}})
    		.create();

    		// A cancel also calls exit(), so every way of closing this dialog ends the app, which
    		// goes through message 16.
    		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    		Log.i("cancel", "cancel!!");
    		exit();
    		}
    		});
    		
    		exitDialog.show();

		}	        	            
		     else  
		     {  
     		AlertDialog exitDialog = new AlertDialog.Builder(context)
    		.setIcon(ResUtils.getResIdentifier(context, "drawable", "icon"))
    		.setTitle("Error")
    		.setMessage("Sorry,your device is too slow, unsupport this game, please update your device to continue.")
    		.setCancelable(false)
    		.setPositiveButton("Exit game",
    		new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,  int whichButton)
    		{
    			GTDeviceManager.exit();
    		}})
    		.create();

    		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    		Log.i("cancel", "cancel!!");
    		exit();
    		}
    		});
    		
    		exitDialog.show();
		     }  
		
	}else{
		
		bResult = true;
	}
	
	return bResult;
}

}
