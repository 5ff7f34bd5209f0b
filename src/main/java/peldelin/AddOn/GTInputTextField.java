/*
 * A dialog with one text field that hands the entered text to native code.
 * GTDeviceManager.s_bInputTextSingleLine picks the layout, and the single-line layout is pinned
 * near the top of the screen. The confirm button queues uploadEditTextToJni on
 * GTActivity.mGLView's event queue, hides the keyboard, clears GTDeviceManager.bShowingDialog and
 * dismisses the dialog. The back key does the same without sending. NameLengthFilter caps input
 * length, counting a Chinese character as two units, and drops inserts that contain emoji-range
 * characters.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import resutils.ResUtils;

@SuppressLint("NewApi")
public class GTInputTextField extends Dialog implements android.view.View.OnClickListener{
	
	EditText 	editText;
	Context 	txtContext;
	
	Button[] aConfirmButton = new Button[2];
	
	/**
	 * Implemented in native code and reached only through the queued runnable in onClick.
	 */
	static native void uploadEditTextToJni(String name);
	
	public GTInputTextField(Context context) 
	{	
		super(context);
		txtContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		
		if(GTDeviceManager.s_bInputTextSingleLine)		//排成一行
		{
			Log.e("trace","single line");
			setContentView(ResUtils.getResIdentifier(txtContext,"layout","inputtextdialog_single"));
			
			//指定dialog出现的位置。
			Window dialogWindow = getWindow();
			// The single-line dialog is anchored to the top edge and then pushed down by lp.y.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);
			
			//我们还需要知道手机屏幕的大小，这个比较简单。 
			WindowManager m = ((Activity) context).getWindowManager();
			Display d = m.getDefaultDisplay();  
			// For example, a screen 1920 pixels high gives an offset of 192 pixels.
			lp.y = (int) (d.getHeight() * 0.1);   		//偏移屏幕的高度的1/10
			dialogWindow.setAttributes(lp);
		}
		else
		{
			Log.e("trace","not single line");
			setContentView(ResUtils.getResIdentifier(txtContext,"layout","inputtextdialog"));
		}

		editText = (EditText)findViewById(ResUtils.getResIdentifier(txtContext,"id","edittext1"));
		aConfirmButton[0] = (Button)findViewById(ResUtils.getResIdentifier(txtContext,"id","button1"));
		editText.requestFocus();
		aConfirmButton[0].setOnClickListener(this);
		
		//为编辑框添加字数限制
		setMaxLength(7);
	}
	

    @Override
    public void onClick(View v) {
        if (v == aConfirmButton[0]) 
        {
			// The text is read inside the runnable, when mGLView's thread runs it, not at the
			// moment of the click.
			GTActivity.mGLView.queueEvent(new Runnable() {
			    @Override
			    public void run() {
					Log.e("trace","name = "+editText.getText().toString());
		        	uploadEditTextToJni(editText.getText().toString());			    	
			    }});
			
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);	//强制隐藏键盘
			// Cleared before dismissing, so the flag is false on every path that closes the
			// dialog.
			GTDeviceManager.bShowingDialog = false;
            this.dismiss();
        }
        else if(v == aConfirmButton[1]) 
        {
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);	//强制隐藏键盘
			GTDeviceManager.bShowingDialog = false;
            this.dismiss();
        }
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Every touch action returns true, so the dialog consumes all touches.
        switch(event.getAction()&MotionEvent.ACTION_MASK) 
        {
    
             default:
                  return true;
        }
    }
	
    @Override      
	public boolean onKeyDown(int keyCode, KeyEvent msg) {      
	    switch (keyCode) {      
	        case KeyEvent.KEYCODE_BACK:
				InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);	//强制隐藏键盘
	        	GTDeviceManager.bShowingDialog = false; 
	            this.dismiss();
	            break;        
	    }      
	    // The key still goes to Dialog after the dismiss.
	    return super.onKeyDown(keyCode, msg);      
	}  
	  
	/**
	 * 函数 	setMaxLength
	 * 说明		设置输入字数上限，一个英文算0.5，一个中文算1
	 *
	 * @param 	length
	 *          最多多少字                         
	 */   
	public void setMaxLength(int length){ 
        Log.e("trace","setMaxLength = "+length);
	    InputFilter[] filters = new InputFilter[1]; 
	    filters[0] = new NameLengthFilter(length); 
	    editText.setFilters(filters); 
	} 
	
	private class NameLengthFilter implements InputFilter
	{
		 int MAX_EN ;
		 public NameLengthFilter(int maxCN) {
			// Each character counts as one unit and a Chinese character adds one more, so the unit
			// cap is twice the given length.
			MAX_EN = maxCN*2;
		}
		 
		 /**
		  * The common CJK ideograph range U+4E00 to U+9FA5; each match is one extra unit.
		  */
		 String regEx = "[\\u4e00-\\u9fa5]";
		 /**
		  * One match anywhere in the inserted text rejects the whole insert.
		  */
		 Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
		          Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE );
		 @Override
		 public CharSequence filter(CharSequence source, int start, int end,
		 Spanned dest, int dstart, int dend) {
			 	Log.e("trace","source =" +source);
			 	Log.e("trace","dest =" +dest.toString());
			 	//获取中文、英文的个数
			 	int destCount = dest.toString().length()+getChineseCount(dest.toString());
			 	int sourceCount = source.toString().length()+getChineseCount(source.toString());
			 	// The replaced range is subtracted at one unit per character. For example, with a
			 	// cap of 14 and a field at 12 units, one typed "中" reaches 14 and is accepted, but
			 	// a second would reach 16 and is rejected.
			 	if(destCount - (dend - dstart ) + sourceCount > MAX_EN){
			 		// The field is reset to its current contents and the empty return drops the
			 		// insert.
			 		editText.setText(dest);
			 		return "";
			 	}
			 	else
			 	{
			 		 Matcher emojiMatcher = emoji.matcher(source);   
			 		   if (emojiMatcher.find()) { 
			 		       return "";   
			 		   } 
			 	}
			 	// Returning source keeps the inserted text unchanged.
			 	return source;
		 	}
		 
		 private int getChineseCount(String str){
			 int count = 0;
			 Pattern p = Pattern.compile(regEx);
			 Matcher m = p.matcher(str);
			 while (m.find()) {  
				 // The pattern has no groups, so groupCount is 0 and each match adds exactly one.
				 for (int i = 0; i <= m.groupCount(); i++) {  
					 count = count + 1;  
					 }  
				 } 
			 return count;
		 }
	 }
}
