/*
 * An ImageView that implements ImageBase by keeping the image tag in the view's own tag and
 * posting each bitmap to the UI thread through its Activity context.
 */
package com.dornero.tv.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewExtend  extends ImageView implements ImageBase {
	private Context mContext;
	public ImageViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public ImageViewExtend(Context context) {
		this(context,null);
	}

	public ImageViewExtend(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
    @Override
	public void setImageTag(Object tag) {
		setTag(tag);
	}

    @Override
	public Object getImageTag() {
		return getTag();
	}
	
    @Override
	public void setImage(final Bitmap bm) {	    	
    	// Without an Activity context there is no runOnUiThread to post to, so the bitmap is
    	// dropped and the view keeps its old image.
    	if(mContext==null || !(mContext instanceof  Activity))
        	{
        		return;
        	}
    	((Activity)mContext).runOnUiThread(new Runnable()
	        {
	        	@Override
				public void run()
	        	{
	        		setImageBitmap(bm);
	        	}});
    }

}
