/*
 * A target that can show a bitmap and carry a tag, which ImageLoader sets to the requested URL.
 */
package com.dornero.tv.loader;

import android.graphics.Bitmap;

public interface ImageBase {
	public void setImage(Bitmap bitmap);

	public void setImageTag(Object tag);

	public Object getImageTag();
}
