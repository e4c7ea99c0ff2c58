/*
 * Callback contract for a component that accepts a loaded Drawable image.
 */
package com.elrezo.android.receiver;

import android.graphics.drawable.Drawable;

public interface ImageReceiver {
	public void setImage (Drawable bitmap);
}
