/*
 * WebView that shows the person-center pages. Its constructors leave it unconfigured, so
 * initView() has to run before content is loaded; it sets caching, zoom, initial scale and a
 * client that swallows link navigation.
 */
package com.dornero.tv.personcenter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornero.tv.R;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.ResourceUtils;

public class UserInfoView extends WebView {

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoView(Context context) {
        this(context, null);
    }

    public void initView() {
        getSettings().setSupportZoom(true);
        // With no cache, every load fetches the page again instead of showing a stored copy.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        float widthScreen = ResourceUtils.getDimen(getContext(),
                R.dimen.person_center_border_margin_top);
        float nowWidth = 720;
        // The scale percent is the dimension value divided by 720, times 100, then truncated: a
        // dimension of 1080 gives 150, and one of 360 gives 50.
        int scale = (int)(widthScreen / nowWidth * 100);
        Log.d("tvdev", "webview scale=" + scale);
        setInitialScale(scale);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setFocusable(false);
        setBackgroundColor(0xFFa53027);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from following links in the page, so navigation
                // away from the loaded content is ignored.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("tvdev", "UserInfoView onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

}
