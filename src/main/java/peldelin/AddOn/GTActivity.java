/*
 * Hosts the Cocos2d-x game on Android. onCreate makes the window resize for the keyboard, dims the
 * system bars, routes volume keys to music and then checks for OpenGL ES 2.0. With ES 2.0, a
 * full-screen FrameLayout gets a Cocos2dxGLSurfaceView, and the network, assets, payment,
 * third-party, vibration, video and device managers are initialized before the layout becomes the
 * content view. Without it, a localized dialog offers only exit. Pause and resume are forwarded to
 * the GL view, and gaining focus refreshes the country code held in GTDeviceManager.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.umeng.analytics.game.UMGameAgent;
import com.syverio.client.XGCocos2dxActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

import java.util.Locale;

import resutils.ResUtils;

/**
 * Cocos2d-x host activity. The static fields are assigned only in onCreate, and all but context
 * only when OpenGL ES 2.0 is available.
 */
@SuppressLint("NewApi")
public class GTActivity extends XGCocos2dxActivity {

	/**
	 * Stays null until onCreate takes the ES 2 branch.
	 */
	public static GTActivity thisActivity = null;

	static ProgressDialog pLoadingBar;

	public static Cocos2dxGLSurfaceView mGLView;

	static GTUpdate gtupdate = null;

	public static Context context;

	public static FrameLayout framelayout;
	GTNetManager gtNetManager;
	GTAssetsManager gtAssetsManager;
	GTPaymentManager gtPaymentManager;
	GTThirdLibManager gtThirdLibManager;
	GTDeviceManager gtDeviceManager;
	GTVideoManager gtVideoManager;

	public static long lLastRespondBackKeyTime = 0;// unit is milliseconds

	private GTVibrateManager vibratorManager;

	public GTActivity() {
	}

	public void facebookLogin() {
	};

	public void facebookLogout() {
	};

	public void uploadScreenShotToFacebook() {
	};

	// expects "value#amount#source"
	public void uploadUMGameAgentpay(String scContent) {

		// Content with other than three '#'-separated parts is ignored.
		String[] values = scContent.split("#");

		// Example: "9.99#100#2" calls pay(9.99f, 100f, 2). A non-numeric part throws
		// NumberFormatException out of this method, and a null argument fails at split.
		if (values.length == 3) {
			Log.e("uploadUMGameAgentpay  5", "" + scContent);
			UMGameAgent.pay(Float.parseFloat(values[0]),
					Float.parseFloat(values[1]), Integer.parseInt(values[2]));
		}
	};

	public void sendScriptException(String title, String stackTrace, String lang) {

	};

	public void addExtraData(String key, String value) {

	}

	public void setLogging(int maxNum, String filter) {

	}

	public void leaveBreadcrumb(String tag) {

	}

	public void weChatShareToFriends(String textTitle, String textcontent) {

	}

	public void addFortressTaskNotification(String message,
			long delaySeconds) {

	}

	public void setUserIdentifier(String userName) {

	}

	public void setGameVideoURI() {

	};

	String base64EncodedPublicKey;

	String payload;

	public static final int RC_REQUEST = 10001; // arbitrary code

	private static final String TAG = "inApp";

	// 設定同時交易的ITEM號碼數
	// ex:string itemid[]="com.xzy.111",...,"com.xzy.888"
	String[] ascItemid = { "001", "002", "106", "105", "104", "103", "102",
			"101" };
	int uCheckItemCount = 0;
	boolean bCheckQueryInventoryOver = false;
	boolean bConsumed = true;
	boolean bWaitFacebookRespond = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("trace", "GTActivity onCreate");

		// Makes the window resize, rather than pan, when the soft keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Build.VERSION.SDK is the API level as a string, and SYSTEM_UI_FLAG_LOW_PROFILE exists
		// only from API 14, hence the check.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}

		// Make sure volume buttons only affect game volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (detectOpenGLES20()) {

			// The statics are set first in this branch, before any manager is created or
			// initialized.
			context = this;
			thisActivity = this;
			ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			framelayout = new FrameLayout(this);
			framelayout.setLayoutParams(framelayout_params);

			mGLView = new Cocos2dxGLSurfaceView(this);
			// Requests an ES 2 context, matching what detectOpenGLES20 verified.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());

			gtupdate = new GTUpdate();

			gtNetManager = new GTNetManager();
			gtNetManager.init();

			gtAssetsManager = new GTAssetsManager();
			gtAssetsManager.init();
			gtAssetsManager.initDownLoadEnvironment();

			gtPaymentManager = new GTPaymentManager();
			gtPaymentManager.init();

			gtThirdLibManager = new GTThirdLibManager();
			gtThirdLibManager.init();

			// 振動

			vibratorManager = new GTVibrateManager(
					(Vibrator) getSystemService(Service.VIBRATOR_SERVICE));

			// 程式內影片

			gtVideoManager = new GTVideoManager();
			gtVideoManager.init();

			gtDeviceManager = new GTDeviceManager();
			gtDeviceManager.init();

			// The GL view joins the layout, and the layout becomes the content, only after every
			// manager has been initialized.
			framelayout.addView(mGLView);
			this.setContentView(framelayout);

		} else

		{
			// Only context is set here. A HandlerListener built on a new GTDeviceManager is stored
			// in its static field before the dialog opens.
			context = this;
			GTDeviceManager.handlerListener = new GTDeviceManager().new HandlerListener();
			showNotSupportSystemDialog();
		}// check gles2.0

	}

	/**
	 * Passing false does nothing. Each call with true builds and initializes a new GTDebug.
	 */
	public void showMemoryInfo(boolean bValue) {
		if (bValue) {
			GTDebug gtDebug = new GTDebug();
			gtDebug.init();
		}
	}

	public void AdjustLogin() {

	};

	public void AdjustPayment(String price, String currency) {

	};

	public void showNotSupportSystemDialog() {
		Log.d("activity", "don't support gles2.0");
		Locale locale = getResources().getConfiguration().locale;
		// getCountry returns the region code, so "CN" picks the Chinese text and every other
		// region, or an empty one, gets English.
		String language = locale.getCountry();
		if (language.equals("CN")) {

			// Uses the static context set in onCreate. The dialog is not cancelable, and both the
			// button and the cancel listener end in GTDeviceManager.exit().
			AlertDialog exitDialog = new AlertDialog.Builder(context)
					.setIcon(
							ResUtils
									.getResIdentifier(context, "drawable",
											"icon"))
					.setTitle("错误")
					.setMessage(
							"抱歉，您的手机系统版本太低，不支持此游戏，请升级到android2.2以上再继续游戏。")
					.setCancelable(false)
					.setPositiveButton("退出游戏",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									GTDeviceManager.exit();
								}
							}).create();

			exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Log.i("cancel", "cancel!!");
					GTDeviceManager.exit();
				}
			});

			exitDialog.show();
		} else {
			AlertDialog exitDialog = new AlertDialog.Builder(context)
					.setIcon(
							ResUtils
									.getResIdentifier(context, "drawable",
											"icon"))
					.setTitle("Error")
					.setMessage(
							"Sorry,your os version is to low, unsupport this game, please update to android 2.2 above to continue.")
					.setCancelable(false)
					.setPositiveButton("Exit game",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									GTDeviceManager.exit();
								}
							}).create();
			exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Log.i("cancel", "cancel!!");
					GTDeviceManager.exit();
				}
			});
			exitDialog.show();
		}
	}

	private void initIAB() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The check skips the forward when no GL view has been built.
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null)
			mGLView.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Locale locale = getResources().getConfiguration().locale;
			// Stored on every focus gain as a country code such as "CN", not a language code.
			GTDeviceManager.sSystemLanguage = locale.getCountry();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// true when the device supports OpenGL ES 2.0 or later
	private boolean detectOpenGLES20() {

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();

		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
		// 16, so 0x20000 is 2.0. For example, 0x30000 (3.0) passes and 0x10001 (1.1) fails.
		return (info.reqGlEsVersion >= 0x20000);
	}

}
