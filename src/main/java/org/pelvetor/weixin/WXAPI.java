/*
 * Sends login, payment and share requests to WeChat through one shared IWXAPI. Init must run
 * first, because it stores the activity used for resources and creates and registers the api, and
 * every other method reads these static fields. The share methods build a WXMediaMessage with a
 * thumbnail, wrap it in a SendMessageToWX.Req with a timestamped transaction id, and choose
 * session or timeline. Replies arrive through WXEntryActivity, not through these methods.
 */
package org.pelvetor.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.WindowManager;

import com.welnorex.xiaomingtang.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXAPI {
	/**
	 * Set true by login and false by share; no method here reads it.
	 */
	public static boolean isLogin = false;
	public static Activity instance;
	public static IWXAPI api;
	public static void Init(Activity activity) {
		instance = activity;
		// true asks the SDK to check WeChat's signature; registerApp then registers the app id
		// with WeChat.
		api = WXAPIFactory.createWXAPI(instance, Constants.APP_ID, true);
		api.registerApp(Constants.APP_ID); //app注册与微信
		
		// Also keeps the screen on while that activity's window is shown.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	static private String buildTransaction(final String type) {
		// A null type yields only the millisecond time; "img" at time 1000 yields img1000, so two
		// requests made in the same millisecond share an id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public static void login() {	
		isLogin  = true;
		Log.d("chenzm", "cocos login");

		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "carjob_wx_login";
		
		Log.d("cocos", "cocos login");
		try {
			// Any exception from sendReq is logged and swallowed, so script gets no callback when
			// login fails at this point.
			api.sendReq(req);
		} catch (Exception e){
			Log.d("cocos", "login error");
			e.printStackTrace();
		}
	}
	
	public static void pay(String appId, String partnerId, String prepayId, String packages, String nonceStr, String timeStamp, String sign) {

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packages;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		
		Log.d("cocos", "appId=" + req.appId +",partnerId=" + req.partnerId +",prepayId=" + req.prepayId+",packageValue=" + req.packageValue+",nonceStr=" + req.nonceStr+",timeStamp=" + req.timeStamp +",sign=" + req.sign);
		// The checkArgs result is only logged; sendReq runs whatever it returns.
		Log.d("cocos", "Pay call checkArgs=" + req.checkArgs());
		boolean sendResult = api.sendReq(req);	
		Log.d("cocos", "sendResult: " + sendResult);
    }
	
	// Re-encodes as JPEG with falling quality (100 down to 20) until the data fits maxLength
	public static byte[] bitmap2Bytes(Bitmap bitmap, int maxLength) {
	    int quality = 100;
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // The first encoding is PNG; if it already fits maxLength, those PNG bytes are returned
	    // and no JPEG pass runs.
	    bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
	    // Each pass encodes at the current quality and then subtracts 10, so the last pass uses 20
	    // and leaves quality at 10; if that output is still larger than maxLength it is returned
	    // anyway.
	    while(stream.toByteArray().length > maxLength && quality != 10) {
	    	stream.reset();
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	    	quality -= 10;
	    }
	    
	    return stream.toByteArray();
	}
	
	public static void share(String url, String title, String desc, Boolean isTimeLine) {
		try {		
			Log.d("cocos", "share url: " + url);
			Log.d("cocos", "share title: " + title);
			Log.d("cocos", "share desc: " + desc);
			Log.d("cocos", "share isTimeLine: " + isTimeLine);
			
			isLogin = false;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
					
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;	
					
			Bitmap thumb = BitmapFactory.decodeResource(instance.getResources(), R.drawable.share);
			// The drawable's thumbnail is limited by the loop above to 32 * 1024 = 32768 bytes
			// where its quality steps allow.
			msg.thumbData = bitmap2Bytes(thumb, 32 * 1024);
					
		
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			boolean sendResult = api.sendReq(req);
			Log.d("cocos", "send share sendResult: " + sendResult);	
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static void shareIMG(String filePath, int width, int height, Boolean isTimeLine) {
		try{
			File file = new File(filePath);
			Log.d("cocos", "shareIMG java");
			// A missing file returns silently, so no request is sent and script gets no callback.
			if (!file.exists()) {
				Log.d("cocos", "shareIMG java file not exist");
				return;
			}
			
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			WXImageObject imgObj = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			// The thumbnail takes the caller's width and height as given and does not keep the
			// image's aspect ratio.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			bmp.recycle();
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} catch(Exception e) {
			Log.d("cocos", "shareIMG java error");
			e.printStackTrace();
		}

	}
}
