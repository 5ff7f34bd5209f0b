/*
 * Copies bundled asset trees to device storage and downloads one zip archive, unpacks it, and
 * reports both outcomes to native code. Static entry points package their arguments into messages
 * for the shared HandlerListener, so init must run first on a thread with a Looper.
 * initDownLoadEnvironment must run before any URL is queued or download started. Copying runs on
 * its own thread and counts files as it goes. Download completion accumulates reported sizes until
 * the expected total is reached, then extracts the zip beside itself and deletes it. Errors show a
 * retry dialog that restarts the current task.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import peldelin.AddOn.xhttpsdk.com.xdownloadTaskManager;
import peldelin.AddOn.xhttpsdk.com.xhttpAsync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import resutils.ResUtils;

public class GTAssetsManager 
implements xhttpAsync.OnConnectListener,
xhttpAsync.OnCompleteListener,
xhttpAsync.OnDownloadListener,
xhttpAsync.OnErrorListener,
xdownloadTaskManager.OndownloadConnectListener,
xdownloadTaskManager.OndownloadUpdateListener,
xdownloadTaskManager.OndownloadCompleteListener,
xdownloadTaskManager.OndownloadErrorListener
{
	/**
	 * Set by copyFileFromAssets and read on the copy thread; every destination path is built from
	 * this field, not from the sDst argument of copyFileOrDir.
	 */
	private String sDstPath="";
	private String sSrcPath="";
	/**
	 * Depth of the copyFileOrDir recursion: raised on entry and lowered on exit, so it returns to
	 * 0 only when the outermost call finishes.
	 */
	private int uCount=0;
	
	
    private xdownloadTaskManager xdownload;
    /**
     * Full path of the zip being downloaded; sZipSavePath below is its directory, where the
     * archive is extracted.
     */
    String sZipFilePath;
    String sZipSavePath;
    /**
     * uTotalSize is the expected byte total for the whole download; uDownloadedFileSize sums the
     * sizes reported by completed tasks and is compared against it.
     */
    public int               uTotalSize = 0;
    public       int uDownloadedFileSize = 0;
    /**
     * Static so the static entry points can reach it; it is null until init runs, and messages are
     * handled on the Looper of the thread that called init.
     */
    public static HandlerListener      handlerListener;
    public Vector<String> vec_DownLoadUrl;
    public Vector<String> vec_SaveUrl;
    
    /**
     * Index of the task last started, reused by the retry button.
     */
    private int uCurrentDownloadFileIndex=0;
    
    /**
     * While true, ondownloadComplete only hides the updating bar; the retry button clears it.
     */
    private boolean bDownloadError=false;
	
	/**
	 * Set after a successful unzip or by the first message 30; once true, startDownloadFile queues
	 * nothing, and a later message 30 shows the nothing-to-download dialog.
	 */
	static boolean bDownloadXmlComplete=false; 
	
	//control copy progress
	static int uAlreadyCopyFileNum=0;
	/**
	 * Divisor for the copy percentage; defaults to 100 until setNeedCopyedFileNum supplies the
	 * real count.
	 */
	static int uNeedCopyFileNum=100;
	
	//get downloaded file percent
	static float fDownloadedPercent=0;
	
	
	public void init()
	{
		handlerListener = new HandlerListener();
	}
	
	/**
	 * Posts message 23 so the copy starts from the handler's thread, which then launches a worker
	 * thread.
	 */
	public static void copyAssetsFromAPK(String sSrc,String sDst)                           //copy resource from sSrc to sDst
	{
		Bundle bundle = new Bundle();
	    bundle.putString("sSrc", sSrc);
	    bundle.putString("sDst", sDst);
		
        Message msg = new Message();
        msg.what = 23;
        msg.setData(bundle);
        handlerListener.sendMessage(msg);		
	}
	
	/**
	 * Posts message 25; the handler clears both lists first, so only the most recent URL and save
	 * path are kept, at index 0.
	 */
	public static void addDownLoadUrlToList(String sUrl,String sSaveUrl)                     //download resource from sUrl is saved in sSaveUrl
	{
		Bundle bundle = new Bundle();
	    bundle.putString("sUrl",sUrl);
	    bundle.putString("sSaveUrl", sSaveUrl);		
		Message msg = new Message();
        msg.what = 25;
        msg.setData(bundle);
        handlerListener.sendMessage(msg);			
	}
	
	/**
	 * Posts message 26, which stores the expected byte total and starts the task at index 0.
	 */
	public static void startDownLoadFile(int uTotalSize)                                   //begin download file
	{
		Bundle bundle = new Bundle();
	    bundle.putInt("uTotalSize",uTotalSize);
	    Message msg = new Message();
        msg.what = 26;
        msg.setData(bundle);
        handlerListener.sendMessage(msg); 			
	}
	
	/**
	 * Posts message 30; the first such message only marks the download as done, and a later one
	 * shows the dialog.
	 */
	public static void noFileToDownload()
	{
		handlerListener.sendEmptyMessage(30);
	}
	
	public class HandlerListener extends Handler
	{
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Each message code matches one of the static posting methods above; message 0 goes to
			// the separate handler field instead.
			if(msg.what==23)
			{
		        Bundle bundle = msg.getData();
		        String sSrc   = bundle.getString("sSrc");
		        String sDst   = bundle.getString("sDst");
		        copyFileFromAssets(sSrc,sDst);
			}
			else if(msg.what==25)
			{
		        Bundle bundle   = msg.getData();
		        String sUrl     = bundle.getString("sUrl");
		        String sSaveUrl = bundle.getString("sSaveUrl");
		        
		        // Clearing before adding keeps exactly one entry, which is why
		        // startDownloadFile(0) and the remind dialog both read index 0.
		        vec_DownLoadUrl.clear(); 
                vec_SaveUrl.clear();
		        
		        Log.e("trace","sUrl = "+sUrl);
		        vec_DownLoadUrl.add(sUrl);
		        vec_SaveUrl.add(sSaveUrl);
			}
			else if(msg.what==26)
			{
				Bundle bundle     = msg.getData();
				uTotalSize  = bundle.getInt("uTotalSize");
				uDownloadedFileSize=0;
				startDownloadFile(0);
			}
			else if(msg.what==30)
			{
		        // Checked before the flag is set below, so the dialog appears only when the flag
		        // was already true.
		        if(bDownloadXmlComplete==true)
		        {
			        if(GTDeviceManager.getSystemLanguage().equals("CN")==true)
			        {
					AlertDialog noHdResDialog = new AlertDialog.Builder(GTActivity.context)
                            .setIcon(ResUtils.getResIdentifier(GTActivity.context,"drawable", "icon"))
                            .setTitle("提示")
                            .setMessage("没有高清资源需要下载.")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            })
                            .create();
			        	noHdResDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			        	{
			        		@Override
			        		public void onCancel(DialogInterface dialog) 
			        		{  
			        			Log.i("cancel","cancel!!");
			        		}  			        		
			        	});  				        
			        noHdResDialog.show();
			        }
			        else
			        {
			        	AlertDialog noHdResDialog = new AlertDialog.Builder(GTActivity.context)
                        .setIcon(ResUtils.getResIdentifier(GTActivity.context,"drawable", "icon"))
                        .setTitle("Remind")
                        .setMessage("No hd resource could be download.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        })
                        .create();
			        	noHdResDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			        	{
			        		@Override
			        		public void onCancel(DialogInterface dialog) 
			        		{  
			        			Log.i("cancel","cancel!!");
			        		}  			        		
			        	});  				        
			        noHdResDialog.show();			        	
			        }
		        }
		        // Set after the dialog check, so a first message 30 counts as "no download needed"
		        // without telling the user.
		        bDownloadXmlComplete=true;
			}
		}
	}
	
	void initDownLoadEnvironment()
	{
        // Registers only the task-manager listeners; the xhttpAsync callbacks are not registered
        // here. Timeout is 10000 and up to 5 tasks.
        xdownload=new xdownloadTaskManager();
        //set download task manager property
        xdownload.setOndownloadConnectListener(this);
        xdownload.setOndownloadUpdateListener(this);
        xdownload.setOndownloadCompleteListener(this);
        xdownload.setOndownloadErrorListener(this);
        
        xdownload.settimeOut(10000);
        xdownload.setmaxTasks(5);    
        
        vec_DownLoadUrl=new Vector<String>();
        vec_SaveUrl    =new Vector<String>();
	}
	
	/**
	 * Returns whatever createTask returns; the id becomes the taskId reported back to the
	 * listeners.
	 */
	public int addTask(int id,String url,String savePath)
    {
        return xdownload.createTask(id, url, savePath);
    }	
	
	static float getDownloadedFilePercent()
	{
	    return fDownloadedPercent;		
	}
	
	static float getCopyedAssetsPercent()
	{
		// Integer counts are cast before dividing: 30 copied of 120 needed gives 0.25. Because
		// uAlreadyCopyFileNum counts directories too, the value can pass 1.0, and a zero divisor
		// gives a non-finite result.
		return (float)uAlreadyCopyFileNum/uNeedCopyFileNum;
	}
	
	static void setNeedCopyedFileNum(int uNum)
	{
		uNeedCopyFileNum=uNum;
	}
	
	/**
	 * The save path must contain a '/': "/sdcard/game/hd.zip" gives a slash at index 12 and
	 * sZipSavePath "/sdcard/game". With no slash, lastIndexOf returns -1 and substring throws.
	 */
	public void startDownloadFile(int uFileIndex)
	{
        Log.e("trace","vec_SaveUrl = "+vec_SaveUrl.get(uFileIndex));
        uDownloadedFileSize = 0;
        sZipFilePath=vec_SaveUrl.get(uFileIndex);
        int uPos=sZipFilePath.lastIndexOf("/");
        sZipSavePath=sZipFilePath.substring(0,uPos);
        Log.e("trace","sZipSavePath = "+sZipSavePath);
        
        // Once the download has completed, the paths are still recomputed but no task is queued.
        if(bDownloadXmlComplete==false)
        {
        addTask(uFileIndex,vec_DownLoadUrl.get(uFileIndex),vec_SaveUrl.get(uFileIndex));
        uCurrentDownloadFileIndex=uFileIndex;
        }
	}
	

	/**
	 * Stores the paths in fields for the anonymous thread, then returns at once; completion is
	 * signalled by copyFileOrDir through callCopyCompleteFunction.
	 */
	void copyFileFromAssets(String sSrc,String sDst)
	{
		Log.e("trace","copyFileFromAssets");
		sSrcPath=sSrc;
		sDstPath=sDst;
		new Thread()
		{
			@Override
			public void run()
			{
				Log.e("trace","begin caculate");
				// Reset on the worker thread before copying, so progress readers may briefly see
				// the previous run's count.
				uAlreadyCopyFileNum=0;
				copyFileOrDir(sSrcPath, sDstPath);
			}
		}.start();
	}

	/**
	 * Not reset between calls, so a second caculateFileNum call adds to the first result.
	 */
	int uWaitForCopyFileNum=0;
	/**
	 * Counts asset leaves recursively. AssetManager.list returns an empty array for a file, so an
	 * empty directory is counted as a file too. The root path "" is joined without a leading
	 * slash.
	 */
	int caculateFileNum(String sSrc)
	{
		AssetManager assetManager = GTActivity.context.getAssets();
        try {
            String[] list=assetManager.list(sSrc);
            if(list.length==0)
            {
            	uWaitForCopyFileNum++;
            }
            else
            {
                for(int i=0; i<list.length; ++i)
                {
                    if(sSrc.equals("")==true)
                    	caculateFileNum(list[i]);
                    else
                    	caculateFileNum(sSrc + "/" + list[i]);
                }            	
            }
        }catch (IOException ex)
        {
            Log.e("assetserror", "I/O Exception", ex);
        }
        return uWaitForCopyFileNum;		
	}
	
	/**
	 * Counts the non-directory files under f. Each directory first counts as one entry, then is
	 * replaced by its own count: a.txt plus sub/ holding b and c gives 2 + (2 - 1) = 3. f must be
	 * a listable directory, since listFiles returns null otherwise.
	 */
	public long getlist(File f)
    {
    	
        File[] flist = f.listFiles();
        long size=flist.length;
        for(int i=0;i<flist.length;i++)
        {
            if(flist[i].isDirectory())
                size=size+getlist(flist[i])-1;
        }
        return size;
    }	
	
	
	/**
	 * An empty listing means a file, which is copied. Otherwise the matching destination directory
	 * is created before its children are visited, because copyFile does not create parents.
	 * Children get "" as sDst because only the sDstPath field is used.
	 */
	void copyFileOrDir(String sSrc,String sDst)
	{
		uCount++;
        AssetManager assetManager = GTActivity.context.getAssets();
        try {
            String[] list=assetManager.list(sSrc);

            if(list.length==0) {
                copyFile(sSrc);
            } else {
            	String fullPath;
            	// External storage is chosen when GTDeviceManager reports a card; otherwise the
            	// app's /data/data/<package> directory is used. copyFile makes the same choice, so
            	// both paths line up.
            	if(GTDeviceManager.isSDCardExist()==true)
            	{
            		fullPath=Environment.getExternalStorageDirectory() + "/" + sDstPath+"/"+ sSrc;
            	}
            	else
            	{
            		fullPath="/data/data/"+GTDeviceManager.getApplicationPackageName()+"/"+ sDstPath+"/" + sSrc;
            	}
                File dir = new File(fullPath);
                if (!dir.exists())
                {
                	Log.e("trace","create folder"+dir);
                    dir.mkdirs();
                }
                for(int i=0; i<list.length; ++i)
                {
                    if(sSrc.equals("")==true)
                    	copyFileOrDir(list[i], "");
                    else
                    	copyFileOrDir(sSrc + "/" + list[i], "");
                }
            }
        } catch (IOException ex)
        {
            Log.e("assetserror", "I/O Exception", ex);
        }
        
        uCount--;
        // Counts directories as well as files, and counts failed copies, since it runs after the
        // catch.
        uAlreadyCopyFileNum++;
        // Because the recursion is synchronous, this holds only as the top-level call returns, so
        // the native callback fires once per copy, on the worker thread.
        if(uCount == 0)
        {
        	Log.e("trace", "assets copy over");
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
            callCopyCompleteFunction(); 	
        }
	}

	/**
	 * filename is the asset-relative path; the same relative path is appended under the
	 * destination root. Any failure is logged and the file is skipped, so the copy count still
	 * advances.
	 */
	void copyFile(String filename)
	{
	    AssetManager assetManager = GTActivity.context.getAssets();

	    InputStream in;
	    OutputStream out;
	    try
	    {
	        in = assetManager.open(filename);
	        String newFileName;
	        if(GTDeviceManager.isSDCardExist()==true)
	        {
	        	newFileName= Environment.getExternalStorageDirectory() + "/" + sDstPath+"/"+ filename;
	        }
	        else
	        {
	        	newFileName= "/data/data/"+GTDeviceManager.getApplicationPackageName()+"/"+ sDstPath+"/"+ filename;
	        }
	        out = new FileOutputStream(newFileName);
	        // Copies in 1024-byte chunks until read returns -1 at end of stream.
	        byte[] buffer = new byte[1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) 
	        {
	            out.write(buffer, 0, read);
	        }
	        in.close();
	        out.flush();
	        out.close();
	        Log.e("trace", "writed file = "+filename);
	    } catch (Exception e){
	        Log.e("assets error", e.getMessage());
	    }
	}
	
	
	
    /**
     * Bound to the Looper of the thread that constructs this object; message 0 from the copy
     * thread is accepted and ignored.
     */
    private Handler handler = new Handler()
	{  
	      public void handleMessage(Message msg)
	      {  
	          switch (msg.what)
	          {  
	          case 0:

	              break;
	          default:
	              super.handleMessage(msg);
	              break;  
	          }
	      }  
	};
	  
    /**
     * Native; invoked from the copy thread when the outermost copyFileOrDir returns.
     */
    static native void callCopyCompleteFunction();                       //Copy resource complete
    
    /**
     * Native; invoked after a successful unzip or when the user declines the HD download.
     */
    static native void callDownLoadCompleteFunction();                  //Download complete
    
	
	/*******************************下载器监听器重写**********************************/
	@Override
	public void onError(xhttpAsync xhttp, Exception error, int errorCode, int taskId) //异步下载错误回调
	{
        // Handles the same way as ondownloadError: the bar is hidden and the retry dialog is
        // shown.
        Log.e("errortrace","ondownloadError = "+xhttp+error+errorCode+taskId);
        GTDeviceManager.showUpdatingBar(false);
        showDownloadErrorDialog();
		
	}
	
	/**
	 * The three xhttpAsync callbacks below do nothing; task progress arrives through the
	 * xdownloadTaskManager callbacks.
	 */
	@Override
	public void onDownload(xhttpAsync xhttp, int current, int total) //异步下载过程回调
	{

	}
	
	@Override
	public void onComplete(xhttpAsync xhttp, Object result, int taskId, int code)  //异步下载结束回调
	{

	}
	
	@Override
	public void onConnect(xhttpAsync xhttp, int taskId, int code)  //异步下载开始回调
	{

	}
		
	@Override
	public void ondownloadError(int taskId,Exception error)  //异步下载错误回调
	{
        Log.e("errortrace","ondownloadError = "+taskId+error);
        GTDeviceManager.showUpdatingBar(false);
        showDownloadErrorDialog();
	}
	
	@Override
	public void ondownloadComplete(int taskid,int size)  //异步下载结束回调
	{
		// After an error, a late completion only hides the bar and adds nothing to the byte total.
		if(bDownloadError==true)
		{
		    GTDeviceManager.showUpdatingBar(false);			
		}
		else
		{
			uDownloadedFileSize+=size;
			// Sizes add up across tasks: with uTotalSize 5000, completions of 3000 then 2000 reach
			// 5000, and extraction runs on the second.
			if(uDownloadedFileSize>=uTotalSize)
			{
			Log.e("trace","download file completed!");
            // The trailing "/" is required because unzipFile joins the directory and entry names
            // by plain concatenation. The zip is deleted only after extraction has been attempted,
            // and a failed extraction gets the error dialog instead of the completion.
            boolean bUnzipped = unzipFile(sZipFilePath,sZipSavePath+"/");
            
		    File zipFile=new File(sZipFilePath);
		    if(zipFile!=null&&zipFile.exists()==true)
		    {
		    	zipFile.delete();
		    }
		    if(!bUnzipped)
		    {
		        GTDeviceManager.showUpdatingBar(false);
		        showDownloadErrorDialog();
		        return;
		    }
            callDownLoadCompleteFunction();
            
            // Blocks later startDownloadFile calls from queueing the archive again, and makes a
            // later message 30 show its dialog.
            bDownloadXmlComplete=true;
			}
		}
	}
	
	@Override
	public void ondownloadUpdate(int taskId, int percent)   //异步下载过程回调
	{
	    // Turns the 0-100 percentage into a fraction: 45 becomes 0.45.
	    fDownloadedPercent=(float)(percent/100.0);
	}
	
	@Override
	public void ondownloadConnect(int taskId)   //异步下载开始回调
	{

	}
	
	
	void showDownloadErrorDialog()
	{
		// Set before the dialog appears, so completions arriving meanwhile are ignored until Retry
		// clears it.
		bDownloadError=true;
		
        if(GTDeviceManager.getSystemLanguage().equals("CN")==true)
        {
        Log.e("trace","create dialog");
    	AlertDialog downloadErrorDialog = new AlertDialog.Builder(GTActivity.context)
        .setIcon(ResUtils.getResIdentifier(GTActivity.context,"drawable", "icon"))
        .setTitle("错误")
        .setMessage("更新资源出错,请检查您的网络连接,稍后重试.")
        .setCancelable(false)
        .setPositiveButton("重试", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            GTDeviceManager.showUpdatingBar(true);
            // Clears the task manager and the byte count, then restarts at the stored index, so
            // the total is counted from zero again.
            xdownload.clear();
            uDownloadedFileSize = 0;
            bDownloadError      = false;
            startDownloadFile(uCurrentDownloadFileIndex);
            }
        })
        .setNegativeButton("退出", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	// Exit leaves the application through GTDeviceManager; no completion callback is
            	// sent.
            	GTDeviceManager.exit();
            }
        })
        .create();
    	downloadErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
    	{
    		@Override
    		public void onCancel(DialogInterface dialog) 
    		{  
    			Log.i("cancel","cancel!!");
    		}  			        		
    	});  		    	
	    downloadErrorDialog.show();
        }
        else
        {
        	AlertDialog downloadErrorDialog = new AlertDialog.Builder(GTActivity.context)
            .setIcon(ResUtils.getResIdentifier(GTActivity.context,"drawable", "icon"))
            .setTitle("Error")
            .setMessage("Update failed,please check your net connect and try again later.")
            .setCancelable(false)
            .setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                GTDeviceManager.showUpdatingBar(true);
                xdownload.clear();
                uDownloadedFileSize = 0;
                bDownloadError      = false;
                startDownloadFile(uCurrentDownloadFileIndex);
                }
            })
            .setNegativeButton("Exit", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	GTDeviceManager.exit();
                }
            })
            .create();
        	downloadErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
        	{
        		@Override
        		public void onCancel(DialogInterface dialog) 
        		{  
        			Log.i("cancel","cancel!!");
        		}  			        		
        	});  		    	
    	    downloadErrorDialog.show();	
        }
	}

	/**
	 * Asks before the download starts. OK queues index 0 directly, unlike startDownloadFile, so
	 * uDownloadedFileSize, sZipFilePath and sZipSavePath keep their earlier values. Cancel reports
	 * completion to native code.
	 */
	void showDownloadHdResoursRemindDialog()
	{
        if(GTDeviceManager.getSystemLanguage().equals("CN")==true)
        {
		AlertDialog hdResRemindDialog = new AlertDialog.Builder(GTActivity.context)
        .setIcon(ResUtils.getResIdentifier(GTActivity.context,"drawable", "icon"))
        .setTitle("下载确认")
        .setMessage("下载高清资源需要消耗一些流量，您可以选择在使用Wifi的时候下载")
        .setCancelable(false)
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                addTask(0,vec_DownLoadUrl.get(0),vec_SaveUrl.get(0));
                uCurrentDownloadFileIndex=0;
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)  
            {
            	callDownLoadCompleteFunction();
            }
        })
        .create();
		hdResRemindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
    	{
    		@Override
    		public void onCancel(DialogInterface dialog) 
    		{  
    			Log.i("cancel","cancel!!");
    		}  			        		
    	});  		    
		hdResRemindDialog.show();	
        }
        else
        {
    		AlertDialog hdResRemindDialog = new AlertDialog.Builder(GTActivity.context)
            .setIcon(ResUtils.getResIdentifier(GTActivity.context,"drawable", "icon"))
            .setTitle("Download confirm")
            .setMessage("Download hd resource require a working network connection which we suggest you could try this in Wi-Fi.")
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    addTask(0,vec_DownLoadUrl.get(0),vec_SaveUrl.get(0));
                    uCurrentDownloadFileIndex=0;
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)  
                {
                	callDownLoadCompleteFunction();
                }
            })
            .create();
    		hdResRemindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
        	{
        		@Override
        		public void onCancel(DialogInterface dialog) 
        		{  
        			Log.i("cancel","cancel!!");
        		}  			        		
        	});  		    
    		hdResRemindDialog.show();	        	
        }

	}
	
	
	/******************************解压**************************************/
    public static boolean unzipFile(String zipFile, String targetDir)
    {
        // Stays true unless an entry or the archive itself fails. Entries skipped by the path
        // check below do not change it.
        boolean bUnzipped = true;
        try 
        {
        	// Entry names are appended to targetDir by plain concatenation, so targetDir must end
        	// with a separator.
        	int BUFFER=1024 * 4;
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) 
            {
                // A failing entry is logged and skipped, the loop moves on to the next entry, and
                // the extraction is reported as failed.
                try 
                {
                    int count;
                    byte data[] = new byte[BUFFER];
                    String strEntry = entry.getName();
                    File entryFile = new File(targetDir + strEntry);
                    // skip entries that would be written outside the target directory
                    String targetRoot = new File(targetDir).getCanonicalPath() + File.separator;
                    if (!entryFile.getCanonicalPath().startsWith(targetRoot))
                    {
                        continue;
                    }
                    // Creates the parent directories so nested entries can be written before their
                    // folder entry appears.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists())
                    {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // archive, so each loop copies exactly one entry.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) 
                    {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } 
                catch (Exception ex) 
                {
                    ex.printStackTrace();
                    bUnzipped = false;
                }
            }           
            // Reached only if every getNextEntry call succeeds; an exception here or on opening
            // the file makes the outer catch return false.
            zis.close();           
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
            bUnzipped = false;
        }
        return bUnzipped;
    }	

	
}
