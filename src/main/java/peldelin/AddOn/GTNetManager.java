/*
 * Runs the app's startup network checks through one shared xhttpAsync client, tagging each request
 * with an id: 99 fetches host headers, 0 checks for a new version, 1 fetches the download list and
 * 2 checks the web view switch. Static entry points only post Message codes to a Handler, which
 * issues the requests; onComplete routes each reply by its id and chains 0 into 1, then hands
 * results to native code on the GL thread through queueEvent. All state lives in static fields, so
 * init must run before anything reaches the handler. Failed requests are retried, and after too
 * many attempts a retry-or-exit dialog appears.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import peldelin.AddOn.xhttpsdk.com.xhttpAsync;

import java.util.StringTokenizer;

import resutils.ResUtils;

/**
 * One instance receives every client callback, but the state it reads and writes is static and
 * shared with the static entry points.
 */
public class GTNetManager implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener,
		xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener {
	/**
	 * Null until init runs; the handler and the callbacks below all use it.
	 */
	static xhttpAsync httpAsync = null;
	static String sVersionCode = null;
	static String sDownLoadListInfo = null;
	static String sUpdateInfo = null;

	static String sDownLoadListUrl = null; // 获取下载列表的url
	/**
	 * Set once the download list reply arrives, after which checkNewVersion skips the version
	 * request and fetches the list directly.
	 */
	static boolean bCheckNewVersionComplete = false; // 是否已经检测完新版本了
	/**
	 * Starts true, so the handler skips the id 99 header request and uses the built-in headers
	 * unless this is set to false first.
	 */
	static boolean bGetHeaderComplete = true; // 是否已经得到 了不同的url头数据
	static String scCheckNewVersionUrl = null; // 检测新版本的url
	static String scCheckWebViewUrl = null;

	/**
	 * init fills every slot with an empty string; the code here only ever writes the first three.
	 */
	public static String[] ascUrlHeader = new String[100]; /*
															 * 存储不同的url头数据
															 */
	public static int s_uUrlHeaderNum = 0; // url头数量

	/**
	 * Opened only when the version reply contains "none" and its second $-separated field is "0".
	 */
	public static boolean s_bSubmitLogSwitch = false; // 向服务端提交日志数据开关
	native static void onGetDownloadListSuccessed(String sInfo);

	native static void onGetDownloadListFailed(String sInfo);

	native static void onCheckVersionSuccessed(String sInfo);

	native static void onCheckVersionFailed(String sInfo); // 检测新版本的回调处理函数

	native static void callCheckVersionCallBack(String sInfo);

	void init() {
		for (int i = 0; i < 100; i++)
			ascUrlHeader[i] = "";

		// Registering this instance for all four events means every request's outcome returns
		// through the methods below.
		httpAsync = new xhttpAsync(1, 10000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);
	}

	/**
	 * The URL is stored statically so the handler can read it when it processes message 2.
	 */
	static void checkWebViewSwitch(String scUrl) {
		scCheckWebViewUrl=scUrl;
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * If the package lookup fails, sVersionCode keeps its previous value, which is null on a first
	 * call and then appears as "null" in the query string.
	 */
	static void checkNewVersion() // 检测新版本
	{

		try {
			sVersionCode = GTActivity.context.getPackageManager()
					.getPackageInfo(
							GTDeviceManager.getApplicationPackageName(), 0).versionName; // 获取当前的版本号

			Log.e("trace", "sVersionCode = " + sVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		if (!bCheckNewVersionComplete) {
			Log.e("trace", "check new version");
			msg.what = 0;
		} else {
			Log.e("trace", "direct download hd resource");
			msg.what = 1;
		}

		handler.sendMessage(msg);
	}

	/**
	 * Only stores the URL; the request is issued after id 0 completes or when the handler receives
	 * message 1.
	 */
	static void getDownloadFileList(String sDownloadUrl) {
		sDownLoadListUrl = sDownloadUrl;
	}

	/**
	 * Passes the stored list to native code on the GL thread; it stays null until an id 1 reply
	 * has arrived.
	 */
	static void downloadFileByList() {
		Log.e("trace", "onGetDownloadListSuccessed");
		GTActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				onGetDownloadListSuccessed(sDownLoadListInfo);
			}
		});
	}

	static void setCheckNewVersionUrl(String sUrl) {
		scCheckNewVersionUrl = sUrl;
	}

	/**
	 * There is no bounds check, so an index outside 0 to 99 throws ArrayIndexOutOfBoundsException.
	 */
	static String getUrlHeader(int uIndex) {
		return ascUrlHeader[uIndex];
	}

	static int getUrlHeaderNum() {
		return s_uUrlHeaderNum;
	}

	static boolean isSubmitLogSwitchOpen() {
		return s_bSubmitLogSwitch;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that initialises this class,
	 * which must have a Looper.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if (!bGetHeaderComplete) /* 如果还没有得到url头数据，那么就先请求url头数据 */

					httpAsync.get(99, "http://"
							+ xhttpAsync.ascGetHeaderOfHeader[0]
							+ "/gtanalysis/pirate_host.php");

				else {
					// This path always sets the header count to 3, and onError uses that count as
					// the retry limit for ids 0 and 1.
					int uCountNum = 0;
					// default url headers
					ascUrlHeader[uCountNum++] = "203.0.113.10";
					ascUrlHeader[uCountNum++] = "ver.studio.example";
					ascUrlHeader[uCountNum++] = "bj.studio.example";
					s_uUrlHeaderNum = uCountNum;

					// A null URL selects the default path; the Retry button resets it to null, so
					// every retry uses the default.
					if (scCheckNewVersionUrl == null) {
						Log.e("trace", "check new version by no QA!");
						scCheckNewVersionUrl = "gtanalysis/qirate_upgrade.php?pkg=";
					} else
						Log.e("trace", "check new version by QA!  "
								+ scCheckNewVersionUrl);

					// For package "a.b" at version "1.0" the query ends in "pkg=a.b&ver=1.0".
					httpAsync.get(0, scCheckNewVersionUrl
							+ GTDeviceManager.getApplicationPackageName()
							+ "&ver=" + sVersionCode);
				}
				break;
			}

			case 1: {
				httpAsync.get(1, sDownLoadListUrl);
				break;
			}
			case 2:
			{
				httpAsync.get(2, scCheckWebViewUrl);
				break;
			}
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};

	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
		Log.i("trace", "onConnect: " + hash);
	}

	@SuppressLint("NewApi")
	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash,
						   int type) {
		// The reply is $-separated; the count includes every token, but only the first three are
		// stored, and a reply with fewer than three tokens throws NoSuchElementException.
		if (hash == 99) {
			bGetHeaderComplete = true;
			int uCountNum = 0;
			StringTokenizer st = new StringTokenizer((String) result, "$");

			s_uUrlHeaderNum = st.countTokens();

			ascUrlHeader[uCountNum++] = st.nextToken();
			ascUrlHeader[uCountNum++] = st.nextToken();
			ascUrlHeader[uCountNum++] = st.nextToken();

			if (scCheckNewVersionUrl == null) {
				Log.e("trace", "check new version by no QA!");
				scCheckNewVersionUrl = "gtanalysis/qirate_upgrade.php?pkg=";
			} else
				Log.e("trace", "check new version by QA!  "
						+ scCheckNewVersionUrl);

			httpAsync
					.get(0,
							scCheckNewVersionUrl
									+ GTDeviceManager
											.getApplicationPackageName()
									+ "&ver=" + sVersionCode);
		} else if (hash == 0) {
			// The update text is only stored here; native code receives it after the download list
			// arrives.
			sUpdateInfo = (String) result;
			Log.e("trace", "sUpdateInfo=" + sUpdateInfo);

			httpAsync.get(1, sDownLoadListUrl);
		} else if (hash == 1) {
			// Stored before the native callbacks run so that downloadFileByList can pass it on
			// later.
			sDownLoadListInfo = (String) result;

			GTActivity.mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onCheckVersionSuccessed(sUpdateInfo);
				}
			});

			// For a reply of "none$0" the second field is "0" and log submission is switched on; a
			// reply without a second field throws NoSuchElementException at the second nextToken.
			if (sUpdateInfo.contains("none")) {
				GTActivity.mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						callCheckVersionCallBack(sUpdateInfo);
					}
				});

				// submit switch control
				StringTokenizer tokenLine = new StringTokenizer(sUpdateInfo,
						"$");
				tokenLine.nextToken();
				String sNetError = tokenLine.nextToken();

				if (sNetError.equals("0"))
					s_bSubmitLogSwitch = true;
				else
					Log.e("trace", "submit log switch is close!");
			}
			// Set whether or not the reply contained "none", so later checkNewVersion calls go
			// straight to the download list.
			bCheckNewVersionComplete = true;
		}
		else if(hash==2)
		{
			//check webview switch
			String scResult = (String) result;
			Log.e("trace", "scResult = " + scResult);
			
				// A reply of "-1" does nothing; a reply such as "ok$x" opens a web view on "x".
				if(scResult.equals("-1"))
					;
				else if(scResult.contains("ok"))
				{	
					StringTokenizer st = new StringTokenizer(scResult, "$");
					st.nextToken(); // ok
					String scUrl= st.nextToken(); 
					Log.e("trace", "scUrl = " + scUrl);

					if(!GTDeviceManager.bShowingDialog)
					{
						// The flag is set before the dialog appears, so further replies cannot
						// open a second one while it is true.
						GTDeviceManager.bShowingDialog=true;
						
						GTWebView.s_sWebViewUrl=scUrl;
						
						final GTWebView webViewDialog = new GTWebView(GTActivity.context);
						webViewDialog.show();
					}
					
				}	
		}
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
		Log.i("trace", "onDownload" + hash);
	}

	/**
	 * Remembers which request id timed out so the dialog's Retry button knows what to issue again.
	 */
	int uTimeOutType = 0;

	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
		Log.e("trace", "onError = " + hash);
		// The header request gives up once reGet returns more than 3; with the three default
		// headers, ids 0 and 1 give up once it returns 4.
		if (hash == 99) {
			if (httpAsync.reGet(hash) > 3) {
				uTimeOutType = hash;
				showTimeOutDialog();
			}
		} else if (httpAsync.reGet(hash) > s_uUrlHeaderNum) {
			// Id 2 is never covered by a branch below, so its failures are retried but never show
			// a dialog.
			uTimeOutType = hash;

			if (hash == 99)
				showTimeOutDialog();
			else if (hash == 0) {
				showTimeOutDialog();
			} else if (hash == 1) {
				showTimeOutDialog();
			}
		}
	}

	/**
	 * Shows the Chinese dialog when the system language is "CN" and the English one otherwise;
	 * both are non-cancelable and behave the same way.
	 */
	public void showTimeOutDialog() {
		String mCurrentLanguage = GTDeviceManager.getSystemLanguage();

		if (mCurrentLanguage.equals("CN")) {
			Log.e("trace", "create dialog");

			final AlertDialog timeOutDialog = new AlertDialog.Builder(
					GTActivity.context)
					.setIcon(
							ResUtils.getResIdentifier(GTActivity.context,
									"drawable", "icon"))
					.setTitle("错误").setMessage("连接超时,请检查您的网络连接,稍后重试.")
					.setCancelable(false)
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Clearing the URL sends the retry down the default path, and
							// resetting the count lets reGet start counting again from zero.
							scCheckNewVersionUrl = null;
							xhttpAsync.auGetCount[uTimeOutType] = 0;

							// Ids 0 and 99 restart the whole chain from checkNewVersion, while id
							// 1 only repeats the download list request.
							if (uTimeOutType == 0 || uTimeOutType == 99)
								checkNewVersion();
							else if (uTimeOutType == 1)
								httpAsync.get(1, sDownLoadListUrl);
						}
					})
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							GTDeviceManager.exit();

						}
					}).create();
			timeOutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.i("cancel", "cancel!!");
				}
			});
			timeOutDialog.show();
		} else {
			// Same buttons and retry logic as the Chinese dialog above, with English text.
			final AlertDialog timeOutDialog = new AlertDialog.Builder(
					GTActivity.context)
					.setIcon(
							ResUtils.getResIdentifier(GTActivity.context,
									"drawable", "icon"))
					.setTitle("Error")
					.setMessage(
							"TimeOut,please check your net connect and try again later.")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									scCheckNewVersionUrl = null;
									xhttpAsync.auGetCount[uTimeOutType] = 0;

									if (uTimeOutType == 0 || uTimeOutType == 99)
										checkNewVersion();
									else if (uTimeOutType == 1)
										httpAsync.get(1, sDownLoadListUrl);
								}
							})
					.setNegativeButton("Exit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									GTDeviceManager.exit();

								}
							}).create();
			timeOutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.i("cancel", "cancel!!");
				}
			});
			timeOutDialog.show();
		}
	}
}
