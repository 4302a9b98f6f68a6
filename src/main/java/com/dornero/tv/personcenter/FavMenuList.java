/*
 * Drives the favorites grid together with a menu of action buttons that sits to the grid's left
 * and moves down to line up with the selected row. One index, mFavFocusIndex, records where key
 * focus sits: values from 0 to the button count minus one select a button, and a value equal to
 * the button count means the grid has focus. handleKeyEvent moves that index with left and right,
 * passes up and down to the grid, and turns Enter into listener calls for the selected favorite.
 * initData must run before key handling because it creates the adapter and the button menu;
 * updateUI calls it lazily on the first non-empty favorites list.
 */
package com.dornero.tv.personcenter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.db.FavoriteInfo;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;
import com.dornero.tv.widget.BestvGridView;

import java.util.List;

public class FavMenuList implements BestvGridView.BestvGridEventListener {
    private final String TAG = "FavMenuList";

    private BestvGridView mMenu;

    private RelativeLayout mOpMenu;
    private LinearLayout mOpMenuContainer;

    private FavMenuAdapter mAdapter;
    /**
     * initData, the right key at the last button, and reset all set this to the button count,
     * which gives the grid focus.
     */
    private int mFavFocusIndex = 0;
    private boolean mIsFocus = false;

    /**
     * Callbacks for the action buttons; onFavUnFavClick receives the number of favorites left
     * after a removal.
     */
    public interface FavMenuListListener {
        public void onFavBuyClick(FavoriteInfo itemInfo);

        public void onFavChildrenHelpBuyClick(FavoriteInfo itemInfo);

        public void onFavReplayClick(FavoriteInfo itemInfo);

        public void onFavUnFavClick(int favCount);
    }

    private FavMenuListListener mListener = null;

    public void setListener(FavMenuListListener listener) {
        mListener = listener;
    }

    public FavMenuList(View menuList) {
        mMenu = (BestvGridView) menuList;
    }

    /**
     * Shows the button menu only while this list has focus; before initData there is no menu, so
     * only the grid's focus changes.
     */
    public void setFocus(boolean isFocus) {
        mIsFocus = isFocus;
        if (mOpMenu != null) {
            if (isFocus) {
                mOpMenu.setVisibility(View.VISIBLE);
            } else {
                mOpMenu.setVisibility(View.GONE);
            }
        }
        mMenu.setFocus(isFocus);
    }

    public boolean isFocus() {
        return mIsFocus;
    }

    /**
     * Builds a new adapter on each call and adds a new button menu to the grid's parent, which
     * must be a RelativeLayout.
     */
    public void initData(List<FavoriteInfo> list) {
        mAdapter = new FavMenuAdapter(mMenu.getContext());
        mAdapter.setData(list);
        mMenu.setAdapter(mAdapter);
        // Pages turn by three rows, the adapter's display item count, while four rows are visible.
        mMenu.setTurnNum(3);
        mMenu.setListener(this);

        mOpMenu = (RelativeLayout) View.inflate(mMenu.getContext(),
                R.layout.fav_operator_menu, null);
        mOpMenuContainer = (LinearLayout) mOpMenu
                .findViewById(R.id.fav_operator_menu_container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                mMenu.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.children_buy_info_height));
        params.topMargin = 0;
        params.rightMargin = mMenu.getContext()
                .getResources()
                .getDimensionPixelSize(
                        R.dimen.person_center_fav_operator_menu_item_margin);

        // Anchors the menu to the left of the grid view, which PersonCenter finds by this same id.
        params.addRule(RelativeLayout.LEFT_OF, R.id.person_center_fav_menu);

        RelativeLayout parent = (RelativeLayout) mMenu.getParent();
        parent.addView(mOpMenu, params);
        mOpMenu.setVisibility(View.GONE);

        // an index equal to the child count means the grid itself holds focus
        mFavFocusIndex = mOpMenuContainer.getChildCount();
    }

    /**
     * Reloads favorites from the database. With none left it hides the grid and menu; otherwise it
     * refreshes the grid and shows the menu again if this list has focus and the grid is visible.
     */
    public void updateUI() {
        List<FavoriteInfo> list = DBUtils.getFavoriteList();
        if (list != null && list.size() > 0) {
            if (mAdapter == null) {
                initData(list);
            } else {
                mAdapter.setData(list);
                mMenu.updateUi();
                if (mMenu.getVisibility()==View.VISIBLE && mIsFocus) {
                    // Reapplies grid focus after updateUi only when the grid, not a button, held
                    // it.
                    if (mMenu.isFocus()) {
                        mMenu.setFocus(true);
                    }
                    mOpMenu.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mMenu.setVisibility(View.GONE);
            if (mOpMenu != null) {
                mOpMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignores the request while there are no favorites, so a caller cannot show an empty grid.
     */
    public void setVisibility(int visibility) {
        List<FavoriteInfo> list = DBUtils.getFavoriteList();
        if (list != null && list.size() > 0) {
            mMenu.setVisibility(visibility);
        }
    }

    public boolean handleKeyEvent(int keyCode) {
        boolean isHandled = true;
        switch (keyCode) {
        // Up and down move the grid selection only while the grid has focus; while a button has
        // focus they are consumed and ignored.
        case android.view.KeyEvent.KEYCODE_DPAD_UP:
        case android.view.KeyEvent.KEYCODE_DPAD_DOWN: {
            if (mMenu.isFocus()) {
                mMenu.handleKeyEvent(keyCode, null);
            }
        }
            break;
        case android.view.KeyEvent.KEYCODE_DPAD_LEFT: {
            // From the grid, left moves focus onto the rightmost button and unfocuses the grid;
            // from a button it moves one button left and stops at the first.
            if (mFavFocusIndex == mOpMenuContainer.getChildCount()) {
                mOpMenuContainer.getChildAt(--mFavFocusIndex)
                        .setBackgroundResource(
                                R.drawable.fav_menu_op_item_border);
                mMenu.setFocus(false);
            } else {
                focusFavItem(keyCode);
            }
        }
            break;
        case android.view.KeyEvent.KEYCODE_DPAD_RIGHT: {
            if (mFavFocusIndex < mOpMenuContainer.getChildCount() - 1) {
                focusFavItem(keyCode);
            } else if (mFavFocusIndex == mOpMenuContainer.getChildCount() - 1) {
                mOpMenuContainer.getChildAt(mFavFocusIndex).setBackgroundColor(
                        0xE1000000);
                mMenu.setFocus(true);
                mFavFocusIndex = mOpMenuContainer.getChildCount();
            } else {
                // From the grid, right removes focus from the whole list and hides the menu.
                if (mFavFocusIndex == mOpMenuContainer.getChildCount()) {
                    this.setFocus(false);
                }
                // leaving the menu, let the caller handle the key
                isHandled = false;
            }
        }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: {
            if (mListener != null) {
                // Maps button index to action: 0 removes the favorite, 1 replays, 2 is children
                // help buy and 3 is buy. Each acts on the grid's selected favorite through
                // getItemData.
                switch (mFavFocusIndex) {
                case 0: {
                    cancelFavorite();
                }
                    break;
                case 1: {
                    mListener.onFavReplayClick(mAdapter.getItemData(mMenu
                            .getItemIndex()));
                }
                    break;
                case 2: {
                    mListener
                            .onFavChildrenHelpBuyClick(mAdapter
                                    .getItemData(mMenu.getItemIndex()));
                }
                    break;
                case 3: {
                    mListener.onFavBuyClick(mAdapter.getItemData(mMenu
                            .getItemIndex()));
                }
                    break;
                default:
                    break;
                }
                Log.d(TAG,
                        "into KEYCODE_ENTER "
                                + mAdapter
                                        .getItemData(mMenu.getItemIndex())
                                        .getLink_url());
            }
        }
            break;
        default:
            isHandled = false;
            break;
        }

        return isHandled;
    }

    /**
     * Removes the selected favorite by commodity code and reports the removal only while something
     * is playing. It then reloads the list, hiding the grid and menu when it is empty, or
     * refreshing the grid and realigning the menu. mListener must be set, because it is called at
     * the end without a check.
     */
    public void cancelFavorite() {
        Log.d(TAG, "into cancelFavorite");
        DBUtils.cancelFavorite(mAdapter.getItemData(mMenu.getItemIndex())
                .getCommodity_code());
        if (PlayTimeManager.getInstance().getMCrtPlayingMer() != null) {
            Log.d(TAG, "into cancelFavorite getMCrtPlayingMer != null");
            MarketReport.setOrigin("origin_favorate_list");
            MarketReport.reportFavoriteData(
                    mAdapter.getItemData(mMenu.getItemIndex()),
                    "result_favorate_cancel", MainActivity.getInstance());
        }

        List<FavoriteInfo> list = DBUtils.getFavoriteList();
        if (list == null || list.size() == 0) {
            mMenu.setVisibility(View.GONE);
            mOpMenu.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "into cancelFavorite !=0");
            mAdapter.setData(list);
            mMenu.updateUi();
            onItemSelected();
        }

        // Passes 0 when the database returns null.
        mListener.onFavUnFavClick((list == null ? 0 : list.size()));
    }

    public void focusFavItem(int keyCode) {
        // Blocks moves past either end: right from the last button or left from the first does
        // nothing.
        if ((keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || mFavFocusIndex < mOpMenuContainer
                .getChildCount() - 1)
                && (keyCode != KeyEvent.KEYCODE_DPAD_LEFT || mFavFocusIndex > 0)) {
            mOpMenuContainer
                    .getChildAt(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? mFavFocusIndex++
                            : mFavFocusIndex--).setBackgroundColor(0xE1000000);
            mOpMenuContainer.getChildAt(mFavFocusIndex).setBackgroundResource(
                    R.drawable.fav_menu_op_item_border);
        }
    }

    @Override
    public void onItemClick(View v, Object holder) {
    }

    @Override
    public void onItemSelected() {
        // Aligns the menu with the grid's focus index: with index 2 the top margin becomes twice
        // the item height. The menu must already exist from initData.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOpMenu.getLayoutParams();
        params.topMargin = mMenu.getFocusIndex()
                * mMenu.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.children_buy_info_height);
        mOpMenu.requestLayout();
    }

    @Override
    public void onPageTurned(int index) {
        onItemSelected();
    }

    /**
     * Hides the menu and returns focus to the grid position. getChildAt returns null when the
     * index already equals the button count, so a background is restored only when a button was
     * highlighted.
     */
    public void reset() {
        setFocus(false);
        if (mOpMenuContainer != null) {
            View focused = mOpMenuContainer.getChildAt(mFavFocusIndex);
            if (focused != null) {
                focused.setBackgroundColor(0xE1000000);
            }
            mFavFocusIndex = mOpMenuContainer.getChildCount();
        }
    }
}
