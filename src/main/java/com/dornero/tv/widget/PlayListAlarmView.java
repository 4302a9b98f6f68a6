/*
 * Shows a tip with a reserved item's title, price and picture, and sends one report for each way
 * the tip is left, each with its own result string. setOrderInfo stores the values that onCreate
 * puts on screen. Enter detaches the tip and reports a click. When the channel index resolves
 * through PlayListView, Enter also sets the report origin and plays that channel. Back and the
 * auto-close timer only detach the tip and report.
 */
package com.dornero.tv.widget;

import android.text.TextUtils;
import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayListView;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.framework.AutoCloseFragment;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;

/**
 * In-app tip that a reserved item is now on air. It takes the extras the order service sends.
 * Enter plays the ordered channel; back and the auto-close timer only close the tip.
 */
public class PlayListAlarmView extends AutoCloseFragment implements AutoCloseFragment.AutoCloseListener {
    private static final String TAG = "PlayListAlarmView";
    private static final String TIP_TYPE = "type_play_tip_app_inside";

    /**
     * Stays -1 until setOrderInfo runs; onAutoKeyEnter plays only when a channel is found for this
     * index.
     */
    private int mChannelIndex = -1;
    private String mImgUrl;
    /**
     * A negative value means no price: onCreate then leaves the price text as the layout has it.
     */
    private float mPrice = -1;
    private PlayInfo mPlayInfo;

    public PlayListAlarmView(BestvActivity mainView) {
        super(mainView);
        setListener(this);
    }

    public void setOrderInfo(int channelIndex, String imgUrl, String title, float price, String commodity_code) {
        mChannelIndex = channelIndex;
        mImgUrl = imgUrl;
        mPrice = price;
        // Only the code and title are known here. This PlayInfo exists just for the reports.
        mPlayInfo = new PlayInfo();
        mPlayInfo.setCommodity_code(commodity_code);
        mPlayInfo.setTitle(title);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.playlist_alarm_view);
        ImageViewExtend image = (ImageViewExtend) findViewById(R.id.playlist_alarm_image);
        TextView title = (TextView) findViewById(R.id.playlist_alarm_title);
        TextView price = (TextView) findViewById(R.id.playlist_alarm_price);
        // Null until setOrderInfo is called, so the title is only filled once order info exists.
        if (mPlayInfo != null) {
            title.setText(mPlayInfo.getTitle());
        }
        if (mPrice >= 0) {
            // The price goes into the merchandise_price string as a float argument.
            price.setText(String.format(getResources().getString(R.string.merchandise_price), mPrice));
        }
        // The placeholder is set first, so it stays when the URL is empty or the loader does not
        // replace it.
        image.setImageResource(R.drawable.product_bg);
        if (!TextUtils.isEmpty(mImgUrl)) {
            ImageLoader.getInstance().loadImage(mImgUrl, image);
        }
    }

    @Override
    public void onAutoKeyEnter() {
        Log.d(TAG, "into onAutoKeyEnter " + mChannelIndex);
        // The tip closes before the report and the channel lookup, so it is gone whether or not a
        // channel is found.
        detachView();
        MarketReport.reportPlayTip(mPlayInfo, "result_play_tip_button_click", TIP_TYPE, getActivity());
        // PlayListView may have no instance; then channelInfo stays null and nothing plays.
        ChannelInfo channelInfo = PlayListView.getInstance() == null ? null
                : PlayListView.getInstance().getChannelById(mChannelIndex);
        if (channelInfo != null) {
            // The origin is set just before playOnTime, and only on the path that actually plays.
            MarketReport.setOrigin("origin_play_order_play_in_app");
            PlayTimeManager.getInstance().playOnTime(channelInfo);
        }
    }

    @Override
    public void onAutoKeyBack() {
        detachView();
        MarketReport.reportPlayTip(mPlayInfo, "result_play_tip_close_back", TIP_TYPE, getActivity());
    }

    @Override
    public void onAutoHide() {
        // The timer is re-armed by every key but Back, so it can fire after Enter closed the tip.
        if (isVisible()) {
            detachView();
            MarketReport.reportPlayTip(mPlayInfo, "result_play_tip_close_auto", TIP_TYPE, getActivity());
        }
    }

    /**
     * The arrow keys have no action, so the tip stays open.
     */
    @Override
    public void onAutoKeyUp() {
    }

    @Override
    public void onAutoKeyDown() {
    }

    @Override
    public void onAutoKeyLeft() {
    }

    @Override
    public void onAutoKeyRight() {
    }
}
