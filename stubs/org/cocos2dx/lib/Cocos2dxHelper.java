// Stand-in for the Cocos2d-x engine's helper, which is not rebuilt here: there is no GL thread, so the task runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static void runOnGLThread(Runnable runnable) {
		// Runs on the calling thread before returning, so anything the task throws reaches the
		// caller.
		runnable.run();
	}
}
