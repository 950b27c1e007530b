/*
 * Launch activity that saves itself in the static field for other code to reach, then passes
 * itself to WXAPI.Init.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import org.pelvetor.weixin.WXAPI;

public class AppActivity extends Activity {
	public static AppActivity app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		WXAPI.Init(this);
	}
}
