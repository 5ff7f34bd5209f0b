/*
 * Dialog that shows the page at s_sWebViewUrl in a WebView with JavaScript enabled and a close
 * button. The URL is read once in the constructor, so it must be set before the dialog is created.
 * Closing by button or back key clears GTDeviceManager.bShowingDialog, queues native closedJni on
 * the GL thread and dismisses the dialog.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import resutils.ResUtils;

@SuppressLint("SetJavaScriptEnabled")
public class GTWebView extends Dialog implements android.view.View.OnClickListener{

	WebView webview;
	/**
	 * Only index 0 is assigned and used.
	 */
	Button[] aConfirmButton = new Button[2];//0 = confirmButton
	public static String s_sWebViewUrl = "";
	static native void closedJni();
	public GTWebView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtils.getResIdentifier(GTActivity.context, "layout", "webviewdialog"));
		webview = (WebView) findViewById(ResUtils.getResIdentifier(GTActivity.context, "id", "webview1"));
		webview.getSettings().setUseWideViewPort(true);//支持屏幕缩放
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptEnabled(true);
		aConfirmButton[0] = (Button)findViewById(ResUtils.getResIdentifier(GTActivity.context, "id", "button1"));
		Log.e("trace" , "s_sWebViewUrl = " + s_sWebViewUrl); 
		webview.loadUrl(s_sWebViewUrl);
		aConfirmButton[0].setOnClickListener(this);
		// Loading the URL in this view and returning true keeps every followed link inside the
		// dialog.
		webview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//链接在本webView中打开，避免调用手机自带浏览器打开  
            	view.loadUrl(url);  
            	return true;  
            }
        });
	}
	@SuppressLint("NewApi") 
	@Override  
	public void onClick(View v) {  
		GTDeviceManager.bShowingDialog = false;
		// queueEvent runs closedJni on the GL renderer thread rather than the UI thread.
		GTActivity.mGLView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				closedJni();
			}
		});
		this.dismiss();
	}  
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		// Every touch is consumed by returning true; no case acts, and POINTER_UP falls through to
		// UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:

		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		}

		return true;  
	}  
	@SuppressLint("NewApi") 
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent msg) {  
		switch (keyCode) {  

		case KeyEvent.KEYCODE_BACK:  
			GTActivity.mGLView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					closedJni();
				}
			});
			GTDeviceManager.bShowingDialog = false;
			this.dismiss();
			break;  
		default:  
			break;  
		}  
		// After closing, the back key is still passed on to the superclass.
		return super.onKeyDown(keyCode, msg);  
	}  
}
