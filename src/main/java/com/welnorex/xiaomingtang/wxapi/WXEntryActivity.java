/*
 * Receives the results WeChat sends back to the app. Both onCreate and onNewIntent hand the
 * incoming intent to the SDK, which then calls onReq or onResp on this activity. A successful
 * login passes its auth code to script as sg.wx.onLoginResp, a successful share calls
 * sg.wx.onShareSuccess, and every path closes the activity with finish.
 */
package com.welnorex.xiaomingtang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.pelvetor.NICall;
import org.pelvetor.weixin.Constants;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("cocos", "cocos wx_create");
        super.onCreate(savedInstanceState);
        // checkSignature is false here, unlike the true used in WXAPI.Init, and this instance is
        // only used to decode incoming intents.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent rather than the one that
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    	finish();
    }

    @Override
    public void onResp(BaseResp resp) {
    	Log.d("cocos", "cocos wx_resp : " + resp.errCode);
    	Log.d("cocos", "resp type : " + resp.getType());
    	Log.d("cocos", "ConstantsAPI.COMMAND_SENDAUTH: " + ConstantsAPI.COMMAND_SENDAUTH);//1
    	Log.d("cocos", "ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX : " + ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);//2
    	// Cancelled or denied responses, and any other error code, skip all script callbacks and
    	// go straight to finish.
    	switch (resp.errCode) {    	
	    	case BaseResp.ErrCode.ERR_USER_CANCEL: 
			case BaseResp.ErrCode.ERR_AUTH_DENIED: 
				break;
	    	case BaseResp.ErrCode.ERR_OK:
	    		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {    			
	    			SendAuth.Resp authResp = (SendAuth.Resp) resp;
	    			if(authResp != null && authResp.code != null) {
	    				// Backslashes are doubled before quotes are escaped, so the backslash
	    				// added for a quote is not doubled again; a code of a'b becomes
	    				// sg.wx.onLoginResp('a\'b').
	    				NICall.evalJavaString("sg.wx.onLoginResp('" + authResp.code.replace("\\", "\\\\").replace("'", "\\'") +"')");
	    			}
	    		} else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
	    			Log.d("cocos", "share success");
	    			NICall.evalJavaString("sg.wx.onShareSuccess()");
	    		}
	    }
    	finish();
	         
        }
    }
