/*
 * Static entry points turn each request into an Android Message whose integer code says what to
 * do, with arguments stored in a Bundle, and post it to one shared Handler. HandlerListener reads
 * the code and routes the request to one of three places: TalkingData analytics calls, native
 * callbacks queued on mGLView, or methods of the activity held in GTActivity.context. The static
 * TDGAmap holds event parameters between parsing and reporting, and it is only touched inside the
 * handler. Sender and handler must agree on both the code and the Bundle key names for each
 * request.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressLint("NewApi")
public class GTThirdLibManager {
	/**
	 * Created when the class is initialized, so the no-argument Handler constructor binds it to
	 * the Looper of the thread that first loads this class. Every posted message is then handled
	 * on that thread, in the order it was posted.
	 */
	public static HandlerListener handlerListener = new HandlerListener();
	
	/**
	 * These are implemented outside Java and are only invoked from the Runnables queued on mGLView
	 * below.
	 */
	static native void callTapFailedFunction();
	static native void callTapSuccessFunction(int usePoint);
	static native void callWeChatReusltFunction(int uResult);
	static native void callFacebookLoginFunction(String scResult);
	/**
	 * Shared scratch map for TalkingData event parameters. Each analytics branch clears it first,
	 * so entries from an earlier event never ride along with the next one.
	 */
	static Map<String, Object> TDGAmap=new HashMap<String, Object>();
		
	/**
	 * Branches on msg.what. A key the sender did not set reads as 0 from getInt and as null from
	 * getString, and codes with no branch are silently ignored.
	 */
	public static class HandlerListener extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 6 || msg.what == 7 || msg.what == 8 || msg.what == 9 || msg
				.what == 10) {
				// ad and offer messages need no handling here
			} else if (msg.what == 11) {
				// Copied into a final local so the anonymous Runnable can capture it; the value is
				// read now because the Looper recycles the Message once handleMessage returns.
				final int uPoint = msg.getData().getInt("uGetPoint");
				// The native callback runs through mGLView's event queue rather than directly on
				// this handler thread.
				GTActivity.mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						callTapSuccessFunction(uPoint);
					}

				});
			} else if (msg.what == 13) {
				GTActivity.mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						callTapFailedFunction();
					}

				});
			} else if (msg.what == 14) {
				TDGAmap.clear();
				String scKey = msg.getData().getString("scKey");
				String scContent = msg.getData().getString("scContent");
				// scKey must be non-null here. Any value other than the two checked ones only
				// clears the map.
				if (scKey.equals("onBegin")) {
					Log.e("map test", "onBegin " + scContent);
					TDGAMission.onBegin(scContent); // 开始任务, 传入任务ID
				} else if (scKey.equals("onCompleted")) {
					Log.e("map test", "onCompleted " + scContent);
					TDGAMission.onCompleted(scContent); // 完成任务, 传入任务ID
				}
			} else if (msg.what == 15) {
				TDGAmap.clear();
				String scAllContent = msg.getData().getString("scContent");
				// Messages built by sendTDGAEvent always contain '#', because that method inserts
				// it between the event name and the content.
				if (scAllContent.contains("#")) {
					StringTokenizer stringTokenizer = new StringTokenizer(
						scAllContent, "#");
					// StringTokenizer skips empty tokens, so both the name and the content need
					// text. Only the first two '#'-separated pieces are used. For example,
					// "level#stage$3$mode$hard" gives the event "level" and the content
					// "stage$3$mode$hard".
					String scEvent = stringTokenizer.nextToken();
					String scEventContent = stringTokenizer.nextToken();
					if (scEventContent.contains("$")) {
						StringTokenizer stringTokenizer2 = new StringTokenizer(
							scEventContent, "$");
						// tokens come in key/value pairs
						while (stringTokenizer2.countTokens() >= 2) {
							String scKey = stringTokenizer2.nextToken();
							String scContent = stringTokenizer2.nextToken();
							TDGAmap.put(scKey, scContent);
						}

					} else {
						// Content without '$' becomes a single key with an empty value; for
						// example, "win" yields win="".
						TDGAmap.put(scEventContent, "");
					}
					Log.e("map test", "event title = " + scEvent);
					for (String str : TDGAmap.keySet()) {
						Log.e("map test", "event key= " + str + " and value= "
							+ TDGAmap.get(str));
					}
					TalkingDataGA.onEvent(scEvent, TDGAmap);
					return;
				}
			} else if (msg.what == 16) {
				// Code 16 does nothing but empty the shared parameter map.
				TDGAmap.clear();

			} else if (msg.what == 17) {
				TDGAmap.clear();
				TDGAVirtualCurrency.onReward(msg.getData().getInt("uValue"),
					msg.getData().getString("scContent"));
				Log.e("map test", "onReward");
			} else if (msg.what == 18) {
				TDGAmap.clear();
				// onPurchase takes the item name, then the count, then the value. onTDGAPurchase
				// accepts them in a different order, and only the Bundle keys line them up.
				TDGAItem.onPurchase(msg.getData().getString("scContent"), msg
					.getData().getInt("uNum"), msg.getData().getInt("uValue"));
				Log.e("map test", "onPurchase");
			} else if (msg.what == 19) {
				((GTActivity) GTActivity.context).facebookLogin();

			} else if (msg.what == 20) {
				((GTActivity) GTActivity.context).facebookLogout();

			} else if (msg.what == 21) {
				((GTActivity) GTActivity.context).uploadScreenShotToFacebook();

			} else if (msg.what == 50) {
				// Only the content string travels with this code; onUMGameAgentPay does not put
				// its scKey into the Bundle.
				String scAllContent = msg.getData().getString("scContent");
				Log.e("uploadUMGameAgentpay 2", "" + scAllContent);
				((GTActivity) GTActivity.context)
					.uploadUMGameAgentpay(scAllContent);
			} else if (msg.what == 51) {
				final int uResult = msg.getData().getInt("uResult");
				GTActivity.mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {
						callWeChatReusltFunction(uResult);
					}
				});				
			} else if(msg.what == 52){
				// scTitle carries the value onWeChatShareFriends received as scKey.
				String scTitle = msg.getData().getString("scTitle");
				String scContent = msg.getData().getString("scContent");
				((GTActivity)GTActivity.context).weChatShareToFriends(scTitle,scContent);
			} else if (msg.what == 53) {
				// The activity call below adds the fixed source tag "Lua" to every report sent
				// through this code.
				String scErrorTitle = msg.getData().getString("scErrorTitle");
				String scStacktrace = msg.getData().getString("scStacktrace");
				((GTActivity) GTActivity.context).sendScriptException(
					scErrorTitle, scStacktrace, "Lua");
			} else if (msg.what == 54) {
				Log.e("addFortressTaskNotification", "54");
				String scNotification = msg.getData()
					.getString("scNotification");
				// Seconds value supplied as uSec by addFortressTaskNotification.
				int time = msg.getData().getInt("time");
				((GTActivity) GTActivity.context).addFortressTaskNotification(
					scNotification, time);
			} else if (msg.what == 55) {
				Log.e("setUserIdentifier", "55");
				String scIdentifier = msg.getData().getString("scIdentifier");
				((GTActivity) GTActivity.context)
					.setUserIdentifier(scIdentifier);
			}else if (msg.what == 56) {
				Log.e("setLogging", "56");
				int lines = msg.getData().getInt("lines");
				String filter = msg.getData().getString("filter");
				((GTActivity) GTActivity.context)
					.setLogging(lines,filter);
			}else if (msg.what == 57) {
				Log.e("addExtraData", "57");
				String key = msg.getData().getString("key");
				String value = msg.getData().getString("value");
				((GTActivity) GTActivity.context)
					.addExtraData(key,value);
			}else if (msg.what == 58) {
				Log.e("leaveBreadcrumb", "58");
				String value = msg.getData().getString("value");
				((GTActivity) GTActivity.context)
					.leaveBreadcrumb(value);
			} else if (msg.what == 61) {
				Log.e("AdjustLogin", "61");
				((GTActivity) GTActivity.context).AdjustLogin();
			} else if (msg.what == 62) {
				Log.e("AdjustPayment", "62");
				String price = msg.getData().getString("price");
				String currency = msg.getData().getString("currency");
				((GTActivity) GTActivity.context).AdjustPayment(price,currency);
			}
		}
	}

	/**
	 * getJPushId runs synchronously on the caller's thread and its returned ID is discarded here;
	 * unlike the other requests, it does not go through the handler.
	 */
	public void init() {
		setupRequest();
		setupAds();
		getJPushId();
	}

	public static void showAdmob() {
		handlerListener.sendEmptyMessage(6);
	}

	public static void hideAdmob() {
		handlerListener.sendEmptyMessage(7);
	}

	public static void refreshAdmob() {
		handlerListener.sendEmptyMessage(8);
	}

	public static void showTapOffers() {
		handlerListener.sendEmptyMessage(9);
	}

	public static void getTapPoints() {
		handlerListener.sendEmptyMessage(10);
	}

	/**
	 * Like the other senders, this returns as soon as the message is queued, and the work happens
	 * later on the handler thread.
	 */
	public static void spendTapPoints(int uPoint) {
		Bundle bundle = new Bundle();
		bundle.putInt("uGetPoint", uPoint);
		Message message = new Message();
		message.what = 11;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void sendWeChatResult(int uResult) {
		Bundle bundle = new Bundle();
		bundle.putInt("uResult", uResult);
		Message message = new Message();
		message.what = 51;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * The Bundle stays empty because code 61 reads no arguments.
	 */
	public static void AdjustLogin() {
		Bundle bundle = new Bundle();
		Message message = new Message();
		message.what = 61;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void AdjustPayment(String price,String currency) {
		Bundle bundle = new Bundle();
		bundle.putString("price",price);
		bundle.putString("currency",currency);
		Message message = new Message();
		message.what = 62;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void putTDGAContent(String scKey, String scContent) {
		Bundle bundle = new Bundle();
		bundle.putString("scKey", scKey);
		bundle.putString("scContent", scContent);
		Message message = new Message();
		message.what = 14;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * Name and content are packed into one "event#content" string that the handler splits again.
	 * For example, ("level", "stage$3") is sent as "level#stage$3".
	 */
	public static void sendTDGAEvent(String scEvent, String scContent) {
		Bundle bundle = new Bundle();
		String scValue = scEvent + "#" + scContent;
		bundle.putString("scContent", scValue);
		Message message = new Message();
		message.what = 15;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * Code 16 only clears TDGAmap; nothing is reported.
	 */
	public static void clearTDGAEvent() {
		Bundle bundle = new Bundle();
		Message message = new Message();
		message.what = 16;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * The value and label reach TDGAVirtualCurrency.onReward unchanged under the keys uValue and
	 * scContent.
	 */
	public static void onTDGAReward(int uValue, String scContent) {
		Bundle bundle = new Bundle();
		bundle.putInt("uValue", uValue);
		bundle.putString("scContent", scContent);
		Message message = new Message();
		message.what = 17;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void setUserIdentifier(String scIdentifier) {
		Bundle bundle = new Bundle();
		bundle.putString("scIdentifier", scIdentifier);
		Message message = new Message();
		message.what = 55;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * Both arguments are forwarded unchanged to the activity's setLogging under the keys lines and
	 * filter.
	 */
	public static void setLogging(int lines, String filter) {
		Bundle bundle = new Bundle();
		bundle.putString("filter", filter);
		bundle.putInt("lines", lines);
		Message message = new Message();
		message.what = 56;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void leaveBreadcrumb(String value) {
		Bundle bundle = new Bundle();
		bundle.putString("value", value);
		Message message = new Message();
		message.what = 58;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void addExtraData(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("value", value);
		Message message = new Message();
		message.what = 57;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void onTDGAPurchase(int uValue, String scContent, int uNum) {
		Bundle bundle = new Bundle();
		bundle.putInt("uValue", uValue);
		bundle.putString("scContent", scContent);
		bundle.putInt("uNum", uNum);
		Message message = new Message();
		message.what = 18;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * scKey is accepted but not placed in the message.
	 */
	public static void onUMGameAgentPay(String scKey, String scContent) {
		Bundle bundle = new Bundle();
		bundle.putString("scContent", scContent);
		Message message = new Message();
		message.what = 50;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	private void setupRequest() {

	}

	private void setupAds() {

	}


	public static void sendScriptException(String scErrorTitle,
			String scStacktrace) {
		Bundle bundle = new Bundle();
		bundle.putString("scErrorTitle", scErrorTitle);
		bundle.putString("scStacktrace", scStacktrace);
		Message message = new Message();
		message.what = 53;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * The parameters arrive as seconds then text, but code 54 passes them to the activity as text
	 * then seconds.
	 */
	public static void addFortressTaskNotification(int uSec,
			String scNotification) {
		Bundle bundle = new Bundle();
		bundle.putString("scNotification", scNotification);
		bundle.putInt("time", uSec);
		Message message = new Message();
		message.what = 54;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * scKey is stored under "scTitle" and becomes the share title.
	 */
	public static void onWeChatShareFriends(String scKey, String scContent) {
		Bundle bundle = new Bundle();
		bundle.putString("scTitle", scKey);
		bundle.putString("scContent", scContent);
		Message message = new Message();
		message.what = 52;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

 
	/**
	 * Reads GTActivity.context directly, so that context must already be set when this is called.
	 */
	public static String getJPushId() {
		String cRegistId = JPushInterface
			.getRegistrationID(GTActivity.context);
		Log.e("trace", "cRegistId = " + cRegistId);
		return cRegistId;
	}

	/**
	 * Codes 19 to 21 carry no arguments; the handler casts GTActivity.context to GTActivity and
	 * calls the matching method on the handler thread.
	 */
	public static void facebookLogin() {
		Bundle bundle = new Bundle();
		Message message = new Message();
		message.what = 19;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	public static void facebookLogout() {
		Bundle bundle = new Bundle();
		Message message = new Message();
		message.what = 20;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

	/**
	 * Like code 19 and 20, this only posts a code; the upload itself runs in
	 * GTActivity.uploadScreenShotToFacebook.
	 */
	public static void uploadScreenShotToFacebook() {
		Bundle bundle = new Bundle();
		Message message = new Message();
		message.what = 21;
		message.setData(bundle);
		handlerListener.sendMessage(message);
	}

}
