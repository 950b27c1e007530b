/*
 * Encodes a bitmap as full-quality PNG bytes; it recycles the bitmap only after compressing,
 * because a recycled bitmap can no longer be compressed.
 */
package org.pelvetor.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		if (needRecycle) {
			bmp.recycle();
		}
		return stream.toByteArray();
	}
}
