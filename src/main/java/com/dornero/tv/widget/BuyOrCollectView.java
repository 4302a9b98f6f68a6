/*
 * A popup with two buttons, buy and collect, driven by remote-control keys. mFocus holds the
 * highlighted button: up selects buy, down selects collect, and Enter sends the highlighted action
 * to the listener. show() opens the popup only when PlayTimeManager has an item playing; it then
 * reads that item's favorite state from DBUtils and labels the collect button to match. onCreate
 * must have run before any key is handled, because it sets mFocus.
 */
package com.dornero.tv.widget;

import android.view.KeyEvent;
import android.widget.Toast;

import com.dornero.tv.R;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.Log;

/**
 * 购买或收藏view
 * 
 */
public class BuyOrCollectView extends BestvFragment {
    private static final String TAG = "BuyOrCollectView";

    private ButtonTextView mBuyButton;
    private ButtonTextView mCollectButton;
    /**
     * The highlighted button. It starts as mBuyButton in onCreate.
     */
    private ButtonTextView mFocus;
    private BuyOrCollectListener mListener;
    /**
     * Whether the current item is a favorite. It is loaded in show() and flipped after each
     * collect click.
     */
    private boolean collected;

    public interface BuyOrCollectListener {
        void onBuyOrColloctBuyClick();

        void onBuyOrColloctColloctClick(boolean collected);

    }

    public BuyOrCollectView(BestvActivity mainView) {
        super(mainView);
    }

    @Override
    public boolean handleKeyEvent(int keyCode) {
        boolean consumed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            detachView();
            consumed = true;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            // Up and down pick a fixed button and do not cycle: pressing up while buy is
            // highlighted just selects buy again.
            mFocus.setSelected(false);
            mFocus = mBuyButton;
            mFocus.setSelected(true);
            consumed = true;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            mFocus.setSelected(false);
            mFocus = mCollectButton;
            mFocus.setSelected(true);
            consumed = true;
            break;

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            if (mListener != null) {
                if (mFocus == mBuyButton)
                    mListener.onBuyOrColloctBuyClick();
                else {
                    // 点击收藏后更新按钮文字
                    mCollectButton.setText((collected) ? R.string.collect_button : R.string.collected_button);
                    // The listener gets the state from before the click. For example, collected ==
                    // true means the item is being removed, and the label has already changed to
                    // collect_button.
                    mListener.onBuyOrColloctColloctClick(collected);
                    collected = !collected;
                }
            }
            // Enter is consumed even when no listener is set, so nothing happens in that case.
            consumed = true;
            break;
        default:
            consumed = super.handleKeyEvent(keyCode);
        }

        return consumed;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.buy_or_collect);

        mBuyButton = (ButtonTextView) findViewById(R.id.buy_button);
        mCollectButton = (ButtonTextView) findViewById(R.id.collect_button);

        // Buy starts highlighted, which matches mFocus below.
        mBuyButton.setSelected(true);
        mBuyButton.setTextColor(getResources().getColor(R.color.text_color_high));
        mCollectButton.setTextColor(getResources().getColor(R.color.text_color_high));
        mFocus = mBuyButton;
    }

    @Override
    public void show() {
        // With no item playing, the popup is not shown; only a toast appears.
        if (PlayTimeManager.getInstance().getMCrtPlayingMer() == null) {
            Toast.makeText(getActivity(), "本商品仅支持电话订购", Toast.LENGTH_SHORT).show();
        } else {
            super.show();
            // Read again on every show, so the label reflects favorite changes made elsewhere.
            collected = DBUtils.isFavorite(PlayTimeManager.getInstance().getMCrtPlayingMer().getCommodity_code());
            Log.d(TAG, "into show ===== " + collected + " "
                    + PlayTimeManager.getInstance().getMCrtPlayingMer().getCommodity_code());
            // 展示时更新显示状态
            mCollectButton.setText((collected) ? R.string.collected_button : R.string.collect_button);
        }
    }

    public void setListener(BuyOrCollectListener listener) {
        mListener = listener;
    }

}
