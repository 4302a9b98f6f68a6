/*
 * A caption SurfaceView that draws above the video surface and lets its uncovered parts show the
 * video through.
 */
package com.test.bestvmediaplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Transparent surface laid over the video for captions.
 */
public class CaptionSurfaceView extends SurfaceView {

    public CaptionSurfaceView(Context context) {
        this(context, null);
    }

    public CaptionSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Media-overlay order places this surface above the video's surface yet below the window
        // itself.
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
}
