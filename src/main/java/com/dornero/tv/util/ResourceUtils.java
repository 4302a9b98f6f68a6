/*
 * Loads drawables and dimensions from resources, and can return a bitmap drawable rescaled to a
 * size taken from two dimension resources.
 */
package com.dornero.tv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
    /**
     * Dimensions are cut to whole pixels, passed as width then height, and scaled without
     * filtering; the drawable must be a BitmapDrawable or the cast throws.
     */
    public static Drawable getDrawableInSize(Context context,int drawableRid,int heightRid,int widthRid){
        Drawable drawable =  getDrawable(context,drawableRid);
        Bitmap image = ((BitmapDrawable)drawable).getBitmap();
        int height = (int)getDimen(context, heightRid);
        int width = (int)getDimen(context, widthRid);
        return new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(image,width,height,false));
    }

    public static Drawable getDrawable(Context context,int Rid){
        return context.getResources().getDrawable(Rid);
    }
    public static float getDimen(Context context,int Rid){
        return context.getResources().getDimension(Rid);
    }
}
