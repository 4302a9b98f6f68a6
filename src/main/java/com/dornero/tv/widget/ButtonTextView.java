/*
 * Builds a TV button from three full-size children stacked in one RelativeLayout: a background
 * view at the bottom, a centered TextView, and a border view drawn on top. When the button is
 * built from XML, initView reads the Common_Button attributes by position: the border, the
 * background, the text, the text size and the text color. Each setter passes its value to the
 * matching child. Selection is set on the children one by one, so each layer's own state drawable
 * can change with it.
 */
package com.dornero.tv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.util.Log;

/**
 * <ul>TV版通用按钮，可使用
 * <li>通过属性设置默认的和聚焦的背景
 * <li>通过属性设置文字样式
 * </ul>
 * @see R.styleable#Common_Button
 */
public class ButtonTextView extends RelativeLayout {

    /**
     * Bottom layer. It holds the background drawable and follows the backgroundFocus flag in
     * setFocus.
     */
    private View mBackground;
    /**
     * Top layer, drawn over the text. It holds the border drawable and follows the focus flag in
     * setFocus.
     */
    private View mBorder;
    /**
     * Public, so callers can change the label TextView directly as well as through the setters
     * below.
     */
    public TextView mTextView;

    public ButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Creates no child views, so mBackground, mBorder and mTextView stay null on this path.
     */
    public ButtonTextView(Context context) {
        super(context);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * The order of the addView calls sets the drawing order: background first, text next, border
     * last and on top.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        mBackground = new View(getContext());
        addView(mBackground, params);

        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, params);

        mBorder = new View(getContext());
        addView(mBorder, params);

        // Attributes are read by index 0 to 4 of the Common_Button array, so the order of that
        // styleable must match these reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Common_Button);

        // A resource id of 0 means the attribute is not set. The layer then gets a transparent
        // background instead of none.
        int borderId = ta.getResourceId(0, 0);
        if (borderId > 0) {
            mBorder.setBackgroundResource(borderId);
        } else {
            mBorder.setBackgroundResource(android.R.color.transparent);
        }
        int backgroundId = ta.getResourceId(1, 0);
        if (backgroundId > 0) {
            mBackground.setBackgroundResource(backgroundId);
        } else {
            mBackground.setBackgroundResource(android.R.color.transparent);
        }

        // Text rule: a resource reference wins; otherwise the literal string is used; a null or
        // empty value becomes "".
        int textId = 0;
        CharSequence string = null;
        textId = ta.getResourceId(2, 0);
        string = ta.getString(2);
        mTextView.setText((textId > 0) ? (ta.getResources().getText(textId)) : (TextUtils.isEmpty(string) ? "" : string));
        // The default is 32 px when the attribute is not set. The size is applied in raw pixels,
        // so no sp scaling is added a second time.
        int textSize = ta.getDimensionPixelSize(3, 32);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int textColor = ta.getColor(4, Color.WHITE);
        mTextView.setTextColor(textColor);
        // Recycled only after the last attribute read, because the TypedArray cannot be used once
        // it is recycled.
        ta.recycle();

    }

    /**
     * Border and text follow focus, while the background follows its own flag. For example,
     * setFocus(false, true) highlights the border and text but leaves the background unselected.
     */
    public void setFocus(boolean backgroundFocus, boolean focus) {
        mBorder.setSelected(focus);
        mBackground.setSelected(backgroundFocus);
        mTextView.setSelected(focus);
    }

    public void setButtonSelected(boolean selected) {
        mBorder.setSelected(selected);
        mBackground.setSelected(selected);
        mTextView.setSelected(selected);
        // Logs this container's own selected state, which this method does not change.
        Log.i("#", "common button setSelected " + isSelected());
    }

    public void setText(String str) {
        mTextView.setText(str);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setTextColor(ColorStateList colors) {
        mTextView.setTextColor(colors);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        // The null check makes this a no-op when no TextView was created.
        if (mTextView != null) {
            mTextView.setTextSize(unit, size);
        }
    }

    public void setBackgroundColor(int color) {
        mBackground.setBackgroundColor(color);
    }

    /**
     * Like setBackgroundColor, this sends the background to the bottom layer, not to this
     * container.
     */
    @Override
    public void setBackgroundResource(int resId) {
        mBackground.setBackgroundResource(resId);
    }

    /**
     * The size is taken as pixels, the same unit initView uses.
     */
    public void setTextSize(int size) {

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

    }

    /**
     * 通过参数代码，设置相应的图标到button中
     * <li>所有的参数都必须传，并且下标的位置固定，可以为null
     * @param left
     * @param top
     * @param right
     * @param bottom 
     */
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Compound drawables need bounds before they are drawn. Each non-null drawable gets bounds
        // from its minimum width and height, and a null side is passed on as null.
        if (null != left)
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        if (null != top)
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        if (null != right)
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        if (null != bottom)
            bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
        mTextView.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Padding goes to the TextView, so the background and border layers still fill the whole
     * button.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mTextView != null) {
            mTextView.setPadding(left, top, right, bottom);
        }
    }

    public void setCompoundDrawablePadding(int pad) {
        if (mTextView != null) {
            mTextView.setCompoundDrawablePadding(pad);
        }
    }
}
