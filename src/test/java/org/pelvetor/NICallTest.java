/*
 * Robolectric tests that drive each NICall feature and check what leaves the app. Setup installs a
 * fake WeChat package and launches AppActivity, so WXAPI registers before every test. A test calls
 * NICall, then reads the outgoing request from the next started activity's extras. Where a reply
 * matters, it builds a response, routes it back through WXEntryActivity, and looks for the
 * resulting script among the log lines the bridge stub writes.
 */
package org.pelvetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welnorex.xiaomingtang.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelvetor.weixin.WXAPI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

// The tests stand in for the WeChat app: its package, the requests it is sent, the answers it gives.
@RunWith(RobolectricTestRunner.class)
public class NICallTest {
	private Application app;

	@Before
	public void launch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Reads the SDK's private expected signature by reflection so the fake package passes the
		// SDK's signature check; if the field is renamed, getDeclaredField throws and every test
		// fails in setup.
		Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature((String) sig.get(null)) };
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		wechat.applicationInfo.metaData = new Bundle();
		// Pay entry class name under the metadata key for pay requests; pay requests are not
		// started without it.
		wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
		shadowOf(app.getPackageManager()).installPackage(wechat);
		// setup() carries the activity through onCreate, so AppActivity.app and WXAPI.api are set
		// before any test body runs.
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	/**
	 * Each call pops one intent from the started-activity queue, so calls must match sends one for
	 * one; null means nothing was started.
	 */
	private Bundle sent() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getExtras();
	}

	/**
	 * Serialises the response the way WeChat does, lets the SDK start the reply intent, captures
	 * that intent, and launches the entry activity with it.
	 */
	private WXEntryActivity answer(BaseResp resp) {
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		MMessageActV2.send(app, args);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The SDK accepts an incoming intent as WeChat's only if it carries this token extra.
		intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/**
	 * Exact match over every line logged so far, so a line written earlier in the same test still
	 * counts.
	 */
	private boolean evaluated(String js) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos")) {
			if (item.msg.equals(js)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startRegistersWithWeChatAndKeepsScreenOn() {
		assertNotNull(WXAPI.api);
		assertTrue(WXAPI.api.isWXAppInstalled());
		// Only the launch in setup has run, so that launch must have set the keep-screen-on flag
		// on the window.
		int flags = AppActivity.app.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void settingsComeFromTheManifest() {
		assertEquals("YOUR_SITE", NICall.getSite());
		assertEquals("YOUR_ACCOUNT_URL", NICall.getAccountUrl());
		// An absent key must give null, not an exception.
		assertNull(NICall.getConfig("missing"));
	}

	@Test
	public void loginSendsAuthAndHandsTheCodeToTheScripts() {
		NICall.login();
		Bundle req = sent();
		assertEquals("snsapi_userinfo", req.getString("_wxapi_sendauth_req_scope"));
		assertEquals("carjob_wx_login", req.getString("_wxapi_sendauth_req_state"));

		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "c0de";
		assertTrue(answer(resp).isFinishing());
		assertTrue(evaluated("sg.wx.onLoginResp('c0de')"));

		// The code it's\ must reach the script as 'it\'s\\': the backslash doubled and the quote
		// escaped, so the literal stays closed.
		resp.code = "it's\\";
		answer(resp);
		assertTrue(evaluated("sg.wx.onLoginResp('it\\'s\\\\')"));

		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// A fresh code is used because the earlier 'c0de' line is still in the log; finding no
		// 'n0pe' line proves the cancelled reply logged nothing.
		resp.code = "n0pe";
		assertTrue(answer(resp).isFinishing());
		assertFalse(evaluated("sg.wx.onLoginResp('n0pe')"));
	}

	@Test
	public void shareSendsAWebpageToChatOrTimeline() {
		NICall.share("http://game/1", "Title", "Desc");
		Bundle req = sent();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.getInt("_wxapi_sendmessagetowx_req_scene"));
		assertEquals("http://game/1", req.getString("_wxwebpageobject_webpageUrl"));
		assertEquals("Title", req.getString("_wxobject_title"));
		assertEquals("Desc", req.getString("_wxobject_description"));
		// A webpage share must also carry thumbnail bytes.
		assertNotNull(req.getByteArray("_wxobject_thumbdata"));

		NICall.shareToTimeline("http://game/2", "Title", "Desc");
		req = sent();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getInt("_wxapi_sendmessagetowx_req_scene"));
		assertEquals("http://game/2", req.getString("_wxwebpageobject_webpageUrl"));

		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		answer(resp);
		// The share reply has no payload; a success code alone triggers onShareSuccess.
		assertTrue(evaluated("sg.wx.onShareSuccess()"));
	}

	@Test
	public void shareIMGSendsTheFileOrNothing() throws Exception {
		// A real 64x64 PNG on disk, since shareIMG takes a file path.
		File file = new File(app.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		NICall.shareIMG(file.getPath(), 16, 16);
		Bundle req = sent();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.getInt("_wxapi_sendmessagetowx_req_scene"));
		assertNotNull(req.getByteArray("_wximageobject_imageData"));
		assertNotNull(req.getByteArray("_wxobject_thumbdata"));

		NICall.shareIMGToTimeline(file.getPath(), 16, 16);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().getInt("_wxapi_sendmessagetowx_req_scene"));

		// A missing file must start no activity at all, so sent() returns null.
		NICall.shareIMG(new File(app.getCacheDir(), "none.png").getPath(), 16, 16);
		assertNull(sent());
	}

	@Test
	public void paySendsTheOrder() {
		// Arguments map in order to appId, partnerId, prepayId, packageValue, nonceStr, timeStamp
		// and sign, each passed through unchanged.
		NICall.pay("app", "partner", "prepay", "Sign=WXPay", "nonce", "1412000000", "sign");
		Bundle req = sent();
		assertEquals("app", req.getString("_wxapi_payreq_appid"));
		assertEquals("partner", req.getString("_wxapi_payreq_partnerid"));
		assertEquals("prepay", req.getString("_wxapi_payreq_prepayid"));
		assertEquals("Sign=WXPay", req.getString("_wxapi_payreq_packagevalue"));
		assertEquals("nonce", req.getString("_wxapi_payreq_noncestr"));
		assertEquals("1412000000", req.getString("_wxapi_payreq_timestamp"));
		assertEquals("sign", req.getString("_wxapi_payreq_sign"));
	}

	@Test
	public void copyTextFillsTheClipboard() {
		NICall.CopyText("invite 123");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
