/*
 * Downloads an update APK over HTTP to external storage, then installs it only if its signatures
 * match the running app. downFile records the request, shows either a blocking progress dialog
 * (forced update) or starts GTDownloadService with a toast, and runs the transfer on a background
 * thread. That thread touches no dialog except the progress bar; it posts message 0 on failure or
 * 1 on completion to handler, which shows the retry dialog or calls lunchInstall. Without external
 * storage it shows a non-cancelable dialog whose only button exits the app.
 */
package peldelin.AddOn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import resutils.ResUtils;

public class GTUpdate {
	/**
	 * Last computed download percentage; being static, it is shared by every instance and keeps
	 * the previous download's value until the next chunk is read.
	 */
	public static int uDownLoadedProgress = 0;
	/**
	 * Created only for forced updates; message 1 and showDownloadErrorDialog cancel it when it is
	 * non-null.
	 */
	public ProgressDialog pBar = null;

	/**
	 * External storage root; the APK always goes to sSavePath + "/gtsapp/update.apk", and
	 * lunchInstall rebuilds the same path, so both must agree.
	 */
	private String sSavePath;
	private String scDownloadUrl = "";
	private boolean bInstallForceUpdate = true;//是否是强制更新
	private int uDialogLanguage = 0;//0 = Chinese; 1 = English

	/**
	 * Parameters are stored in fields first so the error dialog's Retry button can call downFile
	 * again with the same URL, force flag and language. uLanguage picks only the progress dialog
	 * or toast text; the error dialogs choose their language from
	 * GTDeviceManager.getSystemLanguage() instead.
	 */
	public void downFile(final String url , boolean bForceUpdate , int uLanguage) {
		scDownloadUrl = url;
		bInstallForceUpdate = bForceUpdate;
		uDialogLanguage = uLanguage;

		if(GTDeviceManager.isSDCardExist()){
			sSavePath = Environment.getExternalStorageDirectory().getPath() ;

			// Forced update: a non-cancelable horizontal progress dialog blocks the user until the
			// install step or the error dialog replaces it.
			if(bForceUpdate){
				if(uLanguage == 0){
					pBar = new ProgressDialog(GTActivity.context);
					pBar.setTitle("后台下载中...");
					pBar.setMessage("我们正在拼命的下载,下载完毕会提示安装更新.");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pBar.setCancelable(false);
					pBar.show();
				}
				else {
					pBar = new ProgressDialog(GTActivity.context);
					pBar.setTitle("Waiting...");
					pBar.setMessage("Downloading,install remind will be show when complete download.");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pBar.setCancelable(false);
					pBar.show();
				}
			}
			else {
				// Non-forced update: the flag is set before startService, no progress dialog is
				// shown, and the same download thread below still does the transfer.
				GTDownloadService.isFirstStart = true;
				final Intent intent = new Intent(GTActivity.context, GTDownloadService.class);
				GTActivity.context.startService(intent);
				if(uLanguage == 0){
					Toast toast = Toast.makeText(GTActivity.context, "后台下载中,下载完毕会提示安装更新.您可以在任务栏查看下载进度.",Toast.LENGTH_LONG);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(GTActivity.context, "Downloading,install remind will be show when complete download."
							+ "You could check download progress in the task bar.",Toast.LENGTH_LONG);
					toast.show();
				}
			}

			// Network and file I/O run off the calling thread; results return only through handler
			// messages.
			new Thread(){
				public void run(){
					BasicHttpParams httpParameters = new BasicHttpParams();
					// Connect and read timeouts are both 10000 ms, so a stalled server ends in an
					// IOException and the retry dialog rather than waiting forever.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					HttpClient client = new DefaultHttpClient(httpParameters);

					HttpGet get = new HttpGet(url);
					try {
						HttpResponse response = client.execute(get);
						// Any status other than 200 becomes an IOException so it reaches the same
						// retry path as a network failure.
						if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
							throw new IOException("status " + response.getStatusLine());
						HttpEntity entity = response.getEntity();
						// The percentage below divides the bytes written so far by this content
						// length.
						long length = entity.getContentLength(); 
						Log.e("trace","length = "+length);
						
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if(is != null){
							File file = null;

							// Creates the gtsapp folder if missing; an existing update.apk is
							// overwritten from the start by the new FileOutputStream.
							File filepath = new File(sSavePath + "/gtsapp");
							if(!filepath.exists())
								filepath.mkdirs();

							file = new File(sSavePath + "/gtsapp/update.apk");

							if(GTDeviceManager.isSDCardExist())
								fileOutputStream = new FileOutputStream(file);
							else
								fileOutputStream = new FileOutputStream(file);


							byte[] buf = new byte[1024];
							int ch = -1 ;
							float fTemp = 0;
							int count = 0;
							// Reads 1024-byte chunks, appending each and recomputing the
							// percentage; e.g. count 512000 of length 1024000 gives 0.5, so 50.
							while((ch = is.read(buf)) != -1){
								fileOutputStream.write(buf, 0, ch);
								count += ch;

								fTemp = count / (float)length;
								uDownLoadedProgress = (int)(fTemp * 100);

								if(bForceUpdate){
									if(pBar != null)
										pBar.setProgress(uDownLoadedProgress);
								}

								// Stops reading once the integer percentage reaches 100, that is
								// when count equals length.
								if(uDownLoadedProgress == 100)
									break;
							}
						}
						fileOutputStream.flush();
						if(fileOutputStream != null){
							fileOutputStream.close();
						}
						// Posts message 1, so the signature check and installer launch run on
						// handler's thread.
						downloadComplete();
					} catch (ClientProtocolException e) {
						Log.e("update error","e = " + e);
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (IOException e) {
						Log.e("update error","e = " + e);
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		else {
			Log.e("trace","sdcard not exist");
			// Dialog language here follows the system setting, not uLanguage.
			if(GTDeviceManager.getSystemLanguage().equals("CN")){
				Log.e("trace","create dialog");
				final AlertDialog noSdCardDialog = new AlertDialog.Builder(GTActivity.context)  
				.setIcon(ResUtils.getResIdentifier(GTActivity.context, "drawable", "icon"))//设置标题的图标  
				.setTitle("更新失败！")//设置对话框的标题  
				.setMessage("没有检测到sd卡，无法保存新安装文件。请插入sd卡后重试。")//设置对话框的内容  
				//设置对话框的按钮  
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int whichButton) {
						GTDeviceManager.exit();
					}  
				}).create();
				noSdCardDialog.setOnCancelListener(new DialogInterface.OnCancelListener()  
				{  

					@Override  
					public void onCancel(DialogInterface dialog)  
					{  
						Log.i("cancel", "cancel!!");  
					}  
				});  
				noSdCardDialog.show();//显示对话框  
			}
			else {
				final AlertDialog noSdCardDialog = new AlertDialog.Builder(GTActivity.context)  
				.setIcon(ResUtils.getResIdentifier(GTActivity.context, "drawable", "icon"))//设置标题的图标  
				.setTitle("update failed!")//设置对话框的标题  
				.setMessage("No sd card,can't save new install file.Please insert sd card and try again.")//设置对话框的内容  
				//设置对话框的按钮  
				.setCancelable(false)
				.setPositiveButton("exit", new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int whichButton) {  
						GTDeviceManager.exit();
					}  
				}).create();
				noSdCardDialog.setOnCancelListener(new DialogInterface.OnCancelListener()  
				{  

					@Override  
					public void onCancel(DialogInterface dialog)  
					{  
						Log.i("cancel", "cancel!!");  
					}  
				});  
				noSdCardDialog.show();//显示对话框
			}
		}
	}

	/**
	 * Created with the instance, so messages run on the looper of the thread that constructed this
	 * object; 0 shows the error dialog, 1 closes the progress bar and starts installation.
	 */
	private Handler handler = new Handler() {  
		public void handleMessage(Message msg) {  
			switch (msg.what) { 
			case 0:
				showDownloadErrorDialog();
				break;
			case 1:  
				if(pBar != null)
					pBar.cancel();

				lunchInstall(); 
				break;  
			default:  
				super.handleMessage(msg);  
			}  
		}  
	};  

	void downloadComplete(){
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Before launching the installer, the archive at the save path is parsed with GET_SIGNATURES
	 * and its signature array compared element by element with the installed app's. A null archive
	 * info, missing signatures or any difference shows the error dialog instead of installing.
	 */
	void lunchInstall(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String sInstallFilePath = sSavePath + "/gtsapp/update.apk";
		//其他应用也能改写sd卡上的文件,只安装与本应用签名相同的安装包
		PackageManager pm = GTActivity.context.getPackageManager();
		PackageInfo apkInfo = pm.getPackageArchiveInfo(sInstallFilePath, PackageManager.GET_SIGNATURES);
		try {
			PackageInfo appInfo = pm.getPackageInfo(GTActivity.context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(apkInfo == null || apkInfo.signatures == null || !Arrays.equals(apkInfo.signatures, appInfo.signatures)){
				showDownloadErrorDialog();
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			showDownloadErrorDialog();
			return;
		}
		// The installer is opened with ACTION_VIEW on a file Uri typed as an Android package
		// archive.
		intent.setDataAndType(Uri.fromFile(new File(sInstallFilePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GTActivity.context.startActivity(intent);
	}

	/**
	 * Shared by download failures and a failed signature check. For a forced update the negative
	 * button reads Exit and quits the app; otherwise it reads Cancel and only closes the dialog.
	 * Retry in both cases reruns downFile with the stored parameters.
	 */
	void showDownloadErrorDialog(){
		//下载出错了
		if(pBar != null)
			pBar.cancel();

		String scExitCHS = "退出";
		String scExitEN = "Exit";
		if(!bInstallForceUpdate){
			scExitCHS = "取消";
			scExitEN = "Cancel";
		}

		// As in the no-SD-card dialog, language follows the system setting rather than
		// uDialogLanguage.
		if(GTDeviceManager.getSystemLanguage().equals("CN")){
			Log.e("trace","create dialog");
			final AlertDialog downloadErrorDialog = new AlertDialog.Builder(GTActivity.context)  
			.setIcon(ResUtils.getResIdentifier(GTActivity.context, "drawable", "icon"))//设置标题的图标  
			.setTitle("错误")//设置对话框的标题  
			.setMessage("下载安装包出错,请检查您的网络连接,稍后重试.")//设置对话框的内容  
			//设置对话框的按钮  
			.setCancelable(false)
			.setPositiveButton("重试", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {
					//点击之后重新下载
					downFile(scDownloadUrl , bInstallForceUpdate , uDialogLanguage);
				}  
			})
			.setNegativeButton(scExitCHS, new DialogInterface.OnClickListener() {  

				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {  
					//点击之后退出程序 // 非强制更新就是取消
					if(bInstallForceUpdate){
						GTDeviceManager.exit();
					}
				}
			}).create();
			downloadErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener()  
			{  

				@Override  
				public void onCancel(DialogInterface dialog)  
				{  
					Log.i("cancel", "cancel!!");  
				}  
			});  
			downloadErrorDialog.show();//显示对话框  
		}
		else {
			final AlertDialog downloadErrorDialog = new AlertDialog.Builder(GTActivity.context)  
			.setIcon(ResUtils.getResIdentifier(GTActivity.context, "drawable", "icon"))//设置标题的图标  
			.setTitle("Error")//设置对话框的标题  
			.setMessage("Download apk failed,please check your net connect and try again later.")//设置对话框的内容  
			//设置对话框的按钮  
			.setCancelable(false)
			.setPositiveButton("Retry", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {  
					//点击之后重新下载
					downFile(scDownloadUrl , bInstallForceUpdate , uDialogLanguage);
				}  
			}).setNegativeButton(scExitEN, new DialogInterface.OnClickListener() {  

				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {  
					//点击之后退出程序
					if(bInstallForceUpdate){
						GTDeviceManager.exit();
					}
				}
			}).create();
			downloadErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener()  
			{  

				@Override  
				public void onCancel(DialogInterface dialog)  
				{  
					Log.i("cancel", "cancel!!");  
				}  
			});  
			downloadErrorDialog.show();//显示对话框  
		}
	}
}
