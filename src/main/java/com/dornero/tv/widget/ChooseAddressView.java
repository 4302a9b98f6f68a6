/*
 * A paged address picker that shows MAX_SHOW_NUM (8) rows of an AddressInfo list in a FrameLayout.
 * Rows are reusable ButtonTextViews tagged 0 to 7 and placed by top margin. mCurrentIndex is the
 * absolute list index of the highlighted entry, and mCurrentPage is kept alongside it. Up and down
 * move the highlight, and crossing a page edge redraws every row through changePage and updateUI.
 * Enter saves a changed area through the listener and reloads the channels; Back keeps the stored
 * area, or falls back to the first entry when that area is invalid. The list comes from initData
 * if it was called before onCreate, otherwise from the activity's list.
 */
package com.dornero.tv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.bean.AddressInfo;
import com.dornero.tv.channel.ChannelLoader;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressView extends BestvFragment {
    private final String TAG = "ChooseAddressView";
    /**
     * Rows per page; also the range of row tags, 0 to 7.
     */
    private static final int MAX_SHOW_NUM = 8;
    private FrameLayout mAddressView;
    private List<AddressInfo> mAddressList;
    /**
     * An absolute index into mAddressList, not a row number on the page.
     */
    private int mCurrentIndex = 0;// 当前焦点坐标
    /**
     * ceil(size / MAX_SHOW_NUM), set in setData.
     */
    private int mPageCount = 0;// 总页数
    private int mCurrentPage = 0;// 当前页
    private SaveAddressListener mListener;
    private String mChoosedAddress;
    private int mChoosedAddressId;


    public ChooseAddressView(BestvActivity group) {
        super(group);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.choose_address);
        mAddressView = (FrameLayout) findViewById(R.id.address_layout);
        // Rows are drawn from the list passed to initData, or else from the activity's list.
        if (null != mAddressList) {
            setData(mAddressList);
        } else {
            mAddressList = MainActivity.getInstance().mAddressList;
            setData(mAddressList);
        }
    }

    public interface SaveAddressListener {
        void saveAddress(String address, int addressId);
    }

    public void setListener(SaveAddressListener listener) {
        mListener = listener;
    }

    private boolean canKeyDown() {
        // Assumes mAddressList is non-null.
        return mCurrentIndex < mAddressList.size() - 1;
    }

    private boolean canKeyUp() {
        return mCurrentIndex > 0;
    }

    /**
     * A page change also moves the index by one, so focus lands on the first row of the next page
     * (index 7 becomes 8 on page 1) or on the last row of the previous page (8 becomes 7). With no
     * page in that direction, it returns without redrawing.
     */
    private void changePage(boolean down) {
        if (down && (mCurrentPage < mPageCount - 1)) {
                mCurrentIndex++;
                mCurrentPage++;
           
        }else{
            if(!down && mCurrentPage >0){
                mCurrentIndex--;
                mCurrentPage--;
            }else{
                return;
            }
        }
        updateUI();
    }

    private void setFocus(int index, boolean selected) {
        // The row tag is the index mod 8. For example, index 13 on page 1 maps to the row tagged
        // 5.
        int key = index % MAX_SHOW_NUM;
        ButtonTextView item = (ButtonTextView) mAddressView.findViewWithTag(key);
        if (item != null) {
            item.setSelected(selected);
        }
    }

    private void onItemClick() {
        // The choice counts as a change when its name or its id differs from the stored area; only
        // then are saveAddress and the channel reload called. The toast and the close happen
        // either way.
        Log.d(TAG, "into onItemClick " + mCurrentIndex + " " + mAddressList.get(mCurrentIndex).getName()
                + mAddressList.get(mCurrentIndex).getId());
        mChoosedAddress = mAddressList.get(mCurrentIndex).getName();
        mChoosedAddressId = mAddressList.get(mCurrentIndex).getId();
        int area = MarketShareData.getAddressId();// 当前地区
        String areaName = MarketShareData.getAddress();// 当前地区名字
        if (!TextUtils.equals(mChoosedAddress, areaName) || mChoosedAddressId != area) {
            // 先保存地区名称和id
            saveAddress(mChoosedAddress, mChoosedAddressId);
            //加载当前地区对应的playlist
            ChannelLoader.getInstance().load(ChannelLoader.CHANNEL_LOAD_TYPE_AREA_CHANGE);
        }
        // 提示选择的地址
        Toast.makeText(mView.getContext(), "当前地区：" + mChoosedAddress, Toast.LENGTH_SHORT).show();
        detachView();
        MarketReport.reportAddressChangeData("result_address_done", getActivity());
    }

    @Override
    public boolean handleKeyEvent(int keyCode) {
        // Every key, handled or not, is consumed here, because the method always returns true and
        // never calls the base handler.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (canKeyDown()) {
                // On the last row of a page, Down turns the page instead of moving the highlight.
                if (mCurrentIndex % MAX_SHOW_NUM == MAX_SHOW_NUM - 1) {
                    changePage(true);
                } else {
                    setFocus(mCurrentIndex, false);
                    mCurrentIndex++;
                    setFocus(mCurrentIndex, true);
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            if (canKeyUp()) {
                if (mCurrentIndex % MAX_SHOW_NUM == 0) {
                    changePage(false);
                } else {
                    setFocus(mCurrentIndex, false);
                    mCurrentIndex--;
                    setFocus(mCurrentIndex, true);
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            onItemClick();
            break;
        case KeyEvent.KEYCODE_BACK:
            // Before closing, Back makes sure a valid area is stored.
            chooseDefaultAddressId();
            detachView();
            MarketReport.reportAddressChangeData("result_address_cancel", getActivity());
            break;
        }

        return true;
    }

    private void setData(List<AddressInfo> list) {
        // A null or empty list leaves the page count at 0 and draws no rows.
        if (list == null || list.isEmpty()) return;
        // Example: 17 entries give ceil(2.125) = 3 pages.
        mPageCount = (int) Math.ceil(list.size() * 1.0 / MAX_SHOW_NUM);// 向上取整
        mAddressList = list;
        updateUI();
    }

    private void updateUI() {
        Log.i("&", "ChooseAddressView updateUI mCurrentPage: " + mCurrentPage + ", mCurrentIndex: " + mCurrentIndex);
        // Rows are made only when first needed, then reused on every page. Rows past this page's
        // item count are hidden, not removed.
        int max = getCurrentPageItemCount();
        Context context = mView.getContext();
        int width = context.getResources().getDimensionPixelSize(R.dimen.choose_address_item_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.choose_address_item_height);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.choose_address_item_verticalMargin);
        for (int i = 0; i < MAX_SHOW_NUM; i++) {
            ButtonTextView item = (ButtonTextView) mAddressView.findViewWithTag(i);
            if (i < max) {
                if (item == null) {
                    item = (ButtonTextView) LayoutInflater.from(mView.getContext()).inflate(R.layout.choose_address_item, null);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    // A FrameLayout stacks children on top of each other, so row i is pushed down
                    // to i × (height + margin).
                    params.topMargin = (height + margin) * i;
                    item.setTag(i);
                    mAddressView.addView(item, params);
                }
                item.setVisibility(View.VISIBLE);
                // The list index for a row is page × 8 + row.
                item.setText(mAddressList.get(mCurrentPage * MAX_SHOW_NUM + i).getName());
                // Only the row whose list index equals mCurrentIndex is highlighted.
                item.setSelected((mCurrentIndex == (mCurrentPage * MAX_SHOW_NUM + i)));
            } else {
                if (item != null) {
                    item.setVisibility(View.GONE);
                }
            }
        }

    }

    private int getCurrentPageItemCount() {
        int max = 0;
        if (mAddressList == null || mAddressList.isEmpty()) {
            return 0;
        }
        // Example: with 17 entries on page 2, 3 × 8 = 24 > 17, so 17 − 16 = 1 row is shown.
        if ((mCurrentPage + 1) * MAX_SHOW_NUM > mAddressList.size()) {// 计算最后一页剩下的个数
            max = mAddressList.size() - mCurrentPage * MAX_SHOW_NUM;
        } else {
            max = MAX_SHOW_NUM;
        }
        return max;
    }
    private void chooseDefaultAddressId() {
        Log.d(TAG, "into chooseDefaultAddressId");
         mChoosedAddressId = MarketShareData.getAddressId();// 当前地区
        // -1 means no area is stored. A stored id that isAreaValid rejects is also replaced, by
        // the first list entry, which is then saved and the channels reloaded.
        if (mChoosedAddressId == -1 || !MainActivity.getInstance().isAreaValid(mChoosedAddressId)) {
            Log.d(TAG, "into chooseDefaultAddressId true");
            //地区无效时默认选择地区列表第一条
            mChoosedAddress = mAddressList.get(0).getName();
            mChoosedAddressId = mAddressList.get(0).getId();
            saveAddress(mAddressList.get(0).getName(),mAddressList.get(0).getId());
            ChannelLoader.getInstance().load(ChannelLoader.CHANNEL_LOAD_TYPE_AREA_CHANGE);
        } 
        // 提示保存的地址
        Toast.makeText(mView.getContext(), "当前地区：" + MarketShareData.getAddress(), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Has effect only before onCreate, which uses this list instead of the activity's list.
     */
    public void initData(ArrayList<AddressInfo> data) {
        mAddressList = data;
    }
    
    private void saveAddress(String area, int id) {
        // Without a listener, the chosen area is not passed on.
        if (mListener != null) {
            mListener.saveAddress(area, id);
        }
    }
}
