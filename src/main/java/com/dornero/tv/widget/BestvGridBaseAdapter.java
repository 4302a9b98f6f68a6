package com.dornero.tv.widget;

import android.view.View;

/**
 * Adapter
 */
public abstract class BestvGridBaseAdapter {
    /**
     * get number of columns
     */
    public abstract int getColumnCount();

    /**
     * get number of rows
     */
    public abstract int getRowCount();

    /**
     * get width of item
     */
    public abstract int getItemWidth();

    /**
     * get height of item
     */
    public abstract int getItemHeight();

    /**
     * get left margin of item
     */
    public abstract int getItemLeftMargin();

    /**
     * get top margin of item
     */
    public abstract int getItemTopMargin();

    /**
     * get number of item
     */
    public abstract int getItemCount();

    /**
     * get number of item displayed
     */
    public abstract int getDisplayItemCount();

    /**
     * get item data
     * @param index
     */
    public abstract Object getItemData(int index);

    /**
     * get item's view to display
     * @param index the number of item's view
     */
    public abstract View getItemView(View view, int index);

    /**
     * set focus to item
     * @param v
     * @param bFocus
     */
    public abstract void setFocus(View v, boolean bFocus);

}
