// Stand-in for the Cocos2d-x engine's script bridge, which is not rebuilt here: where the engine would run the game's script, it logs it under "cocos".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static void evalString(String js) {
		// Nothing is evaluated, so a malformed script goes unnoticed except by exact text match.
		Log.d("cocos", js);
	}
}
