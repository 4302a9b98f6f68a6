// Stand-in for the interactive-VOD render view (com.lanvezo.ott.online.main.RenderView), which
// cannot be had: a plain View that a layout can hold and the test player adds and removes.
package com.lanvezo.ott.online.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RenderView extends View {
    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
