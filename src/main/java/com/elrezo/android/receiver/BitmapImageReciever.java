/*
 * Callback contract for a component that accepts a decoded Bitmap image.
 */
package com.elrezo.android.receiver;

import android.graphics.Bitmap;

public interface BitmapImageReciever {
	public void setImage (Bitmap bitmap);
}
