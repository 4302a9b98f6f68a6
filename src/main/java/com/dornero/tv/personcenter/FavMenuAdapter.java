/*
 * Feeds favorites into a grid of one column and four rows, where each page after the first begins
 * by repeating the last item of the page before it. getItemCount adds those repeat slots.
 * getItemView and getItemData both map a slot back to a list index as position minus position
 * divided by four. setFocus restyles a row from the holder that getItemView stores in the view
 * tag, so a row must be bound before its focus changes.
 */
package com.dornero.tv.personcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.db.FavoriteInfo;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.util.Log;
import com.dornero.tv.widget.BestvGridBaseAdapter;

import java.util.List;

public class FavMenuAdapter extends BestvGridBaseAdapter {
    /**
     * Caches the child views of one row; getItemView stores it as the row view's tag and setFocus
     * reads it back.
     */
    public class FavMenuItemHolder {
        ImageViewExtend mProductImg;
        TextView mProductName;
        TextView mProductPrice;
    }

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Null until setData is called; getItemCount and getItemView then treat the adapter as empty.
     */
    private List<FavoriteInfo> mList;

    public FavMenuAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<FavoriteInfo> list) {
        mList = list;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public int getItemLeftMargin() {
        return 0;
    }

    @Override
    public int getItemTopMargin() {
        return 0;
    }

    @Override
    public void setFocus(View view, boolean isFocus) {
        FavMenuItemHolder holder = (FavMenuItemHolder) view.getTag();

        // Focused rows get the border drawable and white text at a higher alpha than the 0x99
        // alpha used for unfocused rows and on every fresh bind.
        if (isFocus) {
            view.setBackgroundResource(R.drawable.fav_menu_item_border);
            holder.mProductName.setTextColor(0xCCFFFFFF);
            holder.mProductPrice.setTextColor(0xCCFFFFFF);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            holder.mProductName.setTextColor(0x99FFFFFF);
            holder.mProductPrice.setTextColor(0x99FFFFFF);
        }
    }

    @Override
    public View getItemView(View convertView, int position) {
        FavMenuItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.product_info_view, null);
            holder = new FavMenuItemHolder();
            holder.mProductImg = (ImageViewExtend) convertView
                    .findViewById(R.id.children_buy_info_img);
            holder.mProductName = (TextView) convertView
                    .findViewById(R.id.children_buy_product_name);
            holder.mProductPrice = (TextView) convertView
                    .findViewById(R.id.children_buy_product_price);
            convertView.setTag(holder);
        } else {
            holder = (FavMenuItemHolder) convertView.getTag();
        }

        Log.d("jdoe", "index=" + position);
        Log.d("jdoe", "getItemCount=" + getItemCount());

        // Example with five favorites: slots 0 to 5 map to indexes 0, 1, 2, 3, 3, 4, so slot 4
        // repeats index 3 at the top of the second page.
        if (mList != null && position < getItemCount()) {
            // every row-count-th slot is a repeated item, skip it when mapping to the list
            int realPos = position - position / getRowCount();
            PlayInfo itemInfo = mList.get(realPos%mList.size());

            ImageLoader.getInstance().loadImage(itemInfo.getImage_url(),
                    holder.mProductImg);
            holder.mProductName.setText(itemInfo.getTitle());
            // Resets to the unfocused color so a recycled view that was focused does not keep its
            // bright text.
            holder.mProductName.setTextColor(0x99FFFFFF);

            holder.mProductPrice.setText(String.format(
                    mContext.getString(R.string.merchandise_price),
                    itemInfo.getPrice()));
            holder.mProductPrice.setTextColor(0x99FFFFFF);
        }

        return convertView;
    }

    @Override
    public int getDisplayItemCount() {
        return 3;
    }

    @Override
    public int getItemCount() {
        // Adds one slot per extra page: five favorites give 5 + 4 / 3 = 6 slots, three give 3 + 2
        // / 3 = 3, and an empty or null list gives 0.
        return mList != null && mList.size() > 0 ? mList.size()
                + (mList.size()-1) / getDisplayItemCount() : 0;
    }

    @Override
    public int getItemWidth() {
        return mContext.getResources().getDimensionPixelSize(
                R.dimen.children_buy_info_width);
    }

    @Override
    public int getItemHeight() {
        return mContext.getResources().getDimensionPixelSize(
                R.dimen.children_buy_info_height);
    }

    @Override
    public FavoriteInfo getItemData(int index) {
        // Uses the same slot-to-index mapping as getItemView but without the modulo, so mList must
        // be set and index must be below getItemCount.
        return mList.get(index - index / getRowCount());
    }

}
