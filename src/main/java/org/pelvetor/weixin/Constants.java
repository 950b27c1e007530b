/*
 * Holds the WeChat app id shared by both IWXAPI instances.
 */
package org.pelvetor.weixin;

public class Constants {
		public static String APP_ID = "YOUR_WECHAT_APP_ID"; //appId
}
