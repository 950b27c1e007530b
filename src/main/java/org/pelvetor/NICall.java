/*
 * Static bridge between script and the WeChat helper. Login, share and pay forward straight to
 * WXAPI, and getConfig reads values from the main activity's manifest meta-data. evalJavaString is
 * the return path, posting script text to the Cocos GL thread. getConfig and CopyText both need
 * AppActivity.app to be set before they are called.
 */
package org.pelvetor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.pelvetor.weixin.WXAPI;

public class NICall {
	public static String getSite() {
		return getConfig("site");	
	}
	
	public static String getConfig(String key) {
		try {
			// Looks up the activity's own component with GET_META_DATA. A missing component or
			// meta-data bundle throws and returns the empty string below, while a bundle that
			// lacks the key returns null.
			ActivityInfo activityInfo = AppActivity.app.getPackageManager()
			        .getActivityInfo(AppActivity.app.getComponentName(), PackageManager.GET_META_DATA);
			return activityInfo.metaData.getString(key);
		} catch(Exception e) {
			return "";
		}
	} 
	
	public static String getAccountUrl() {
		return getConfig("account_url");
	}
	
	
	public static void login()
	{
		WXAPI.login();
	}
	
	public static void share(String url, String title, String desc) {
		Log.d("cocos", "share to session --- ");
		// false sends to a chat session; shareToTimeline passes true to send to the timeline
		// instead.
		WXAPI.share(url, title, desc, false);
   }
   
   public static void shareToTimeline(String url, String title, String desc) {
   	Log.d("cocos", "share to timeline --- ");
      	WXAPI.share(url, title, desc, true);
   }
   
   public static void shareIMG(String path, int width, int height)
   {
	   Log.d("cocos", "share img to session --- ");
	   WXAPI.shareIMG(path, width, height, false);
	  
   }
   
   public static void shareIMGToTimeline(String path, int width, int height) {
   	Log.d("cocos", "share img to timeline --- ");
      	WXAPI.shareIMG(path, width, height, true);
   }
	
	public static void pay(String appId, String partnerId, String prepayId, String packages, String nonceStr, String timeStamp, String sign) {
		WXAPI.pay(appId, partnerId, prepayId, packages, nonceStr, timeStamp, sign);
	}
	
   
   public static void CopyText(final String text) {
		// 获得剪贴板管理器
   	AppActivity.app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager)AppActivity.app.getSystemService(Context.CLIPBOARD_SERVICE);
		   		// 创建普通字符型ClipData
		   		ClipData mClipData = ClipData.newPlainText("kk", text);
		   		// 将ClipData内容放到系统剪贴板里。
		   		cm.setPrimaryClip(mClipData);
			}
   	});
   	
   }
   
   public static void evalJavaString(final String js) {
		Log.d("cocos", "eval js " + js);
		// The script runs later on the GL thread, where the engine runs, not on the calling
		// thread; the log above prints the text before it runs.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(js);
			}
		});
    }
}
