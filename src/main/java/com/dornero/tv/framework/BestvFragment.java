/*
 * A lightweight page that lives as a child view inside the activity's main ViewGroup rather than
 * as a platform fragment. The first show calls onCreate, which a subclass uses to set mView
 * through setContentView; show then attaches the view full size on top and routes its key events
 * to handleKeyEvent and onKeyUp. Later shows only make the view visible again. hide and onDestory
 * reverse this, and after onDestory the next show builds the view anew.
 */
package com.dornero.tv.framework;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子页面基类，framework只提供show, hide, destroy 页面
 */
public class BestvFragment {
    private static final String TAG = "BestvFragment";
    protected BestvActivity mContext = null;
    protected View mView = null;

    public BestvFragment(BestvActivity context) {
        this.mContext = context;
    }

    /**
     * 显示页面
     */
    public void show() {
        // mView is null before the first show and after destruction. onCreate must assign mView,
        // because the lines after this branch use it.
        if (mView == null) {
            onCreate();
            addViewToActivity();
        } else {
            mView.setVisibility(View.VISIBLE);
        }
        mView.setFocusable(true);
        mView.requestFocus();
    }

    /**
     * 处理key消息, 待子类实现
     *
     * @param keyCode KeyEvent里面定义的值
     */
    public boolean handleKeyEvent(int keyCode) {
        return false;
    }

    /**
     * 当按键抬起的时候触发,待子类实现
     *
     * @param keyCode KeyEvent里面定义的值
     */
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    /**
     * 隐藏页面
     */
    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
            // Made non-focusable while hidden so that focus search skips it.
            mView.setFocusable(false);
        }
    }

    public void lostFocus() {
        if (mView != null) {
            mView.setFocusable(false);
        }
    }

    /**
     * 第一次创建页面，子类实现
     */
    protected void onCreate() {
    }

    /**
     * 销毁页面，移除视图
     */
    public void onDestory() {
        if (mView != null) {
            detachView();
            mView = null;
        }
    }

    /**
     * 获取主activity上下文
     */
    public BestvActivity getActivity() {
        return mContext;
    }

    /**
     * Inflates without attaching; addViewToActivity does the attaching.
     */
    public void setContentView(int layoutId) {
        mView = View.inflate(getActivity(), layoutId, null);
    }

    protected void addViewToActivity() {
        // Adds only a detached view, at MATCH_PARENT in both directions. A view that already has a
        // parent is just made visible again.
        if (mView != null && mView.getParent() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mContext.getMainView().addView(mView, params);
        } else if (mView != null && mView.getParent() != null) {
            mView.setVisibility(View.VISIBLE);
        }
        if (mView != null) {
            // Raises the view above its siblings in the main view so the newest page draws on top.
            mView.bringToFront();
            mView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Key downs go to handleKeyEvent and key ups go to onKeyUp. Any other action
                    // is not consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return handleKeyEvent(keyCode);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        return onKeyUp(keyCode);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * 同一视图层级，设置在list 最上面显示
     */
    public void bringToFront() {
        if (mView != null) {
            mView.bringToFront();
            mView.requestFocus();
        }
    }

    public boolean isVisible() {
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

    public View findViewById(int id) {
        return mView == null ? null : mView.findViewById(id);
    }

    public Resources getResources() {
        // Returns null while the activity has no main view, which is the case before its
        // setContentView runs.
        return mContext.getMainView() == null ? null : mContext
                .getResources();
    }

    public void detachView() {
        // mView is cleared here only when the main view exists; otherwise the reference is left in
        // place.
        if (mContext.getMainView() != null) {
            mContext.getMainView().removeView(mView);
            mView = null;
        }
    }

    public void focusView() {
        mView.requestFocus();
    }
}
