/*
 * Presents a TV playbill with a channel list on one side and the selected channel's programme rows
 * on the other. A remote-control key handler tracks which side has focus. UP, DOWN and ENTER go to
 * the focused side, LEFT and RIGHT move focus, and BACK hides the view. The channel list reports
 * moves and clicks through the ChannelListViewListener callbacks, which reload the programme rows.
 * The rows are drawn in pages of three from the selected channel's playlist, and PlayTimeManager
 * supplies which channel and programme are playing. Pressing ENTER on a programme either starts
 * playback through the listener or books or cancels it through VideoOrderConnection, depending on
 * its PlayStatus.
 */
package com.dornero.tv.channel;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.CommonUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.video.VideoType;
import com.dornero.tv.video.order.VideoOrderConnection;
import com.dornero.tv.widget.ChannelItemView;
import com.dornero.tv.widget.MerchandiseItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class PlayListView extends BestvFragment implements ChannelListView.ChannelListViewListener {
    private static final String TAG = "PlayListView";

    /**
     * Channel column; it owns its own focus and current index, which this class copies into
     * mCrtSelectChannelIndex.
     */
    private ChannelListView mChannelArea;
    /**
     * Holds the programme rows and dividers, which are created lazily and found again by tag
     * (Integer 0..3 and "divider0".."divider3").
     */
    private FrameLayout mMerchandiseArea;
    /**
     * Shown when the selected channel has an empty playlist; while it is visible, RIGHT cannot
     * move focus to the programme side.
     */
    private TextView mNoMerListVIew;
    private final int IN_CHANNEL_AREA = 0;
    private final int IN_MERCHANDISE_AREA = 1;
    /**
     * Decides whether UP, DOWN and ENTER go to the channel list or to the programme rows.
     */
    private int mInWhichAreaIndex = IN_CHANNEL_AREA;
    /**
     * Four rows are drawn although a page holds three, so the fourth row previews the first
     * programme of the next page.
     */
    private final int MAX_SHOW_COUNT = 4;
    private final int PER_PAGE_COUNT = 3;

    /**
     * Index into mChannelInfoList; it stays -1 until show() or a channel change sets it.
     */
    private int mCrtSelectChannelIndex = -1;
    /**
     * Absolute index into the selected channel's playlist, not a row number; the page is this
     * value divided by PER_PAGE_COUNT.
     */
    private int mCurrentSelectMerchIndex = -1;
    /**
     * Set by the constructor, so getInstance() returns the most recently constructed view.
     */
    private static PlayListView sThis;
    List<ChannelInfo> mChannelInfoList = null;
    private PlayBillItemClickListener mListener = null;

    public int getmCrtSelectChannelIndex() {
        return mCrtSelectChannelIndex;
    }

    public void setChannelData(List<ChannelInfo> channelInfoList) {
        this.mChannelInfoList = channelInfoList;
    }

    public List<ChannelInfo> getChannelList() {
        return mChannelInfoList;
    }

    public interface PlayBillItemClickListener {
        void onMerItemClick(ChannelInfo ch, int merIndex, int type);

        void onChannelItemClick(ChannelInfo ch);
    }

    public PlayListView(BestvActivity group, PlayBillItemClickListener listener) {
        super(group);
        mListener = listener;
        sThis = this;
    }

    /**
     * Syncs mCrtSelectChannelIndex to the channel list's position before returning that list's
     * current channel.
     */
    public ChannelInfo getCurrentChannel() {
        mCrtSelectChannelIndex = mChannelArea.getCurrentIndex();
        return mChannelArea.getCurrentChannel();
    }

    public static PlayListView getInstance() {
        return sThis;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.playlist);
        mChannelArea = (ChannelListView) findViewById(R.id.shopping_channel_area);
        mChannelArea.setListener(this);
        mMerchandiseArea = (FrameLayout) findViewById(R.id.merchandise_area);
        mNoMerListVIew = (TextView) findViewById(R.id.no_merlist_view);
    }

    /**
     * Logs each channel's name followed by the titles in its playlist.
     */
    private void printPlayList() {
        Log.d(TAG, "into printPlayList");
        if (mChannelInfoList == null) {
            Log.d(TAG, "mChannelInfoList==null");
        }
        for (ChannelInfo channel : mChannelInfoList) {
            Log.d(TAG, channel.getName() + "\n=================================== ");
            for (PlayInfo play : channel.getPlaylist()) {
                Log.d(TAG, play.getTitle() + "\t");
            }
            Log.d(TAG, "\n");
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "into show");
        super.show();
        if (mChannelInfoList == null) {
            // With no data there is nothing to show, so PlayTimeManager's channel state is reset
            // instead.
            PlayTimeManager.getInstance().resetMChannel();
        } else {
            ChannelInfo ch = PlayTimeManager.getInstance().getMCrtPlayingChannel();
            if (ch == null) {
                Log.d(TAG, "ch==null");
                mCrtSelectChannelIndex = 0;
                mCurrentSelectMerchIndex = 0;
                updateChannelUI();
            } else {
                int playingChannelIndex = findChannelIndex(ch);
                int tCurrentPlayingMerchIndex = PlayTimeManager.getInstance().getMCurrentPlayingMerIndex();
                Log.d(TAG, "into show tCurrentPlayingMerchIndex1 " + tCurrentPlayingMerchIndex);
                mCrtSelectChannelIndex = playingChannelIndex;
                updateChannelUI();

                // A negative playing index means no programme is playing on that channel, so the
                // programme airing now is tried, and then row 0.
                if (tCurrentPlayingMerchIndex < 0) {
                    tCurrentPlayingMerchIndex = PlayTimeManager.getInstance().getNowTimeMerIndex();
                    Log.d(TAG, "into show tCurrentPlayingMerchIndex2 " + tCurrentPlayingMerchIndex);
                }
                if (tCurrentPlayingMerchIndex < 0) {
                    mCurrentSelectMerchIndex = 0;
                } else {
                    mCurrentSelectMerchIndex = tCurrentPlayingMerchIndex;
                }
            }
            updateUI();
        }
    }

    @Override
    public void hide() {
        setChannelItemSelected(mCrtSelectChannelIndex, false);
        super.hide();
    }

    /**
     * Matches by id rather than by reference, and returns 0 for a null or unmatched channel, so
     * callers always receive a usable index.
     */
    private int findChannelIndex(ChannelInfo ch) {
        Log.d(TAG, "into findChannelIndex " + (ch == null));
        if (ch != null) {
            for (int i = 0; i < mChannelInfoList.size(); i++) {
                if (mChannelInfoList.get(i).getId() == ch.getId()) {
                    Log.d(TAG, "find ch " + i);
                    return i;
                }
            }
            Log.e(TAG, "into findChannelIndex not find ch -1 " + ch.getId() + "|" + ch.getName());
            return 0;
        } else {
            Log.e(TAG, "into findChannelIndex ch==null");
            return 0;
        }
    }

    /**
     * For example, index 7 with three per page gives page 2, which holds items 6 to 8.
     */
    private int getCurrentPage() {
        return mCurrentSelectMerchIndex / PER_PAGE_COUNT;
    }

    /**
     * Redraws the programme rows, then re-marks the channel so the user sees which channel's
     * playlist is on screen while focus is on the programme side.
     */
    public void updateUI() {
        Log.d(TAG, "into updateUI");
        updateMerchandiseUI();
        markCrtSelectedChannel();
    }

    private void updateChannelUI() {
        // The channel list is drawn focused only while this view's focus is on the channel side.
        mChannelArea.setFocus(mInWhichAreaIndex == IN_CHANNEL_AREA);
        mChannelArea.setChannelList(mChannelInfoList, mCrtSelectChannelIndex);
    }

    /**
     * The comparison is by reference, so the rows are refreshed only when the selected channel
     * object is the one PlayTimeManager reports as playing.
     */
    public void freshPlayStatusUI() {
        if (mChannelInfoList.get(mCrtSelectChannelIndex) == PlayTimeManager.getInstance().getMCrtPlayingChannel()) {
            updateMerchandiseUI();
        }
    }
/**
 * Rebuilds up to four rows for the page containing mCurrentSelectMerchIndex. It first lets
 * PlayTimeManager refresh each item's status, then fills the rows and hides any unused ones. The
 * playing marker goes on a row only when the selected channel is the playing channel. The
 * highlight is restored afterwards if focus is on the programme side.
 */
private void updateMerchandiseUI(){
	Log.d(TAG, "into updateMerchandiseUI");
    List<PlayInfo> crtChannelMerList = getCrtSelectedChannelMerList();
    if (crtChannelMerList == null) {
        Log.e("hl", "in updateMerchandiseUI list==null");
        return;
    } else if (crtChannelMerList.size() == 0) {
        // An empty playlist cannot take focus, so focus is forced back to the channel list.
        mNoMerListVIew.setVisibility(View.VISIBLE);
        mChannelArea.focusListView();
        mInWhichAreaIndex = IN_CHANNEL_AREA;
    } else {
        mNoMerListVIew.setVisibility(View.GONE);
    }
    //table format freshing
    int channelType = mChannelInfoList.get(mCrtSelectChannelIndex).getType();
    PlayTimeManager.getInstance().freshPlayStatus(crtChannelMerList, channelType);
    // This counts the items from the first item of the current page to the end of the list. For
    // example, with 10 items and index 4, the page starts at 3 and leftMer = 10 - 4 + 1 = 7, so
    // four rows show items 3 to 6. With index 9, leftMer = 1 and only item 9 is shown.
    int leftMer = crtChannelMerList.size() - mCurrentSelectMerchIndex + mCurrentSelectMerchIndex%PER_PAGE_COUNT;
    int count = (leftMer < MAX_SHOW_COUNT) ? leftMer : MAX_SHOW_COUNT;
    MerchandiseItemView merchandiseItemView = null;
    int width = getResources().getDimensionPixelSize(R.dimen.playbill_item_width);
    int height = getResources().getDimensionPixelSize(R.dimen.playbill_item_height);
    int dividerHeight = getResources().getDimensionPixelSize(R.dimen.playbill_item_divider_height);
    int dividerMarginTop = getResources().getDimensionPixelSize(R.dimen.playbill_item_divider_marginTop);
    View divider = null;
    for (int i = 0; i < count; i++) {
        merchandiseItemView = (MerchandiseItemView) mMerchandiseArea.findViewWithTag(i);
        divider = mMerchandiseArea.findViewWithTag("divider" + i);
        // The first time a row number is needed, its view is created at top margin i*height. Its
        // divider is placed at i*height plus the divider margin, in translucent white. Later calls
        // reuse both views by tag.
        if (merchandiseItemView == null) {
            merchandiseItemView = new MerchandiseItemView(mView.getContext());
            merchandiseItemView.setTag(i);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.topMargin = i * height;
            mMerchandiseArea.addView(merchandiseItemView, params);
            divider = new View(mView.getContext());
            divider.setTag("divider" + i);
            divider.setBackgroundColor(0x1affffff);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width,dividerHeight);
            params2.topMargin = i * height + dividerMarginTop;
            mMerchandiseArea.addView(divider, params2);
        }
        divider.setVisibility(View.VISIBLE);
        merchandiseItemView.setVisibility(View.VISIBLE);
        // Every row is deselected here; only the highlight restored at the end of the method marks
        // the selected one.
        merchandiseItemView.setSelected(false);
        // Row i maps to the current page's start plus i, so row 3 is the next page's first item.
        int indexInList = getCurrentPage()*PER_PAGE_COUNT + i;
        merchandiseItemView.updateUIByData(crtChannelMerList.get(indexInList), mChannelInfoList.get(mCrtSelectChannelIndex).getType());
        final int crtPlayingIndex = PlayTimeManager.getInstance().getMCurrentPlayingMerIndex();
        if (findChannelIndex(PlayTimeManager.getInstance().getMCrtPlayingChannel()) == mCrtSelectChannelIndex) {
            if (crtPlayingIndex == indexInList) {
                merchandiseItemView.setIsPlayingStatus(true);
            }
        }
    }
    //如果显示的节目小于最大显示,那么需要隐藏多余的views
    if (count < MAX_SHOW_COUNT) {
        for (int i = count; i < MAX_SHOW_COUNT; i++) {
            merchandiseItemView = (MerchandiseItemView) mMerchandiseArea.findViewWithTag(i);
            divider = mMerchandiseArea.findViewWithTag("divider" + i);
            if (merchandiseItemView != null) {
                merchandiseItemView.setVisibility(View.GONE);
                merchandiseItemView.setSelected(false);
            }
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }
    // Redrawing clears every selection, so the highlight is reapplied when the programme side has
    // focus.
    if (mInWhichAreaIndex == IN_MERCHANDISE_AREA) {
        setMerchandiseItemSelected(mCurrentSelectMerchIndex, true);
    }
}

    /**
     * Returns null when there is no channel data or the selected index is outside the list, so
     * callers need only a null check.
     */
    private List<PlayInfo> getCrtSelectedChannelMerList() {
        List<PlayInfo> crtChannelMerList = null;
        if (mChannelInfoList != null && mChannelInfoList.size()>0 && mCrtSelectChannelIndex >= 0 && mCrtSelectChannelIndex < mChannelInfoList.size()) {
            crtChannelMerList = mChannelInfoList.get(mCrtSelectChannelIndex).getPlaylist();
        }
        return crtChannelMerList;
    }

    /**
     * Returns null when the list is null or empty or no channel is selected yet.
     */
    private ChannelInfo getCrtSelectedChannel() {
        return (mChannelInfoList == null || mChannelInfoList.size()<=0  || mCrtSelectChannelIndex < 0) ? null : mChannelInfoList.get(mCrtSelectChannelIndex);
    }

    /**
     * Moving to the programme side is ignored while the empty-playlist notice is showing, so focus
     * never lands on rows that do not exist.
     */
    private void resetSelectedArea(int areaToSelect) {
        Log.i("#", "resetSelectedArea " + mInWhichAreaIndex + " toSelect " + areaToSelect);
        switch (areaToSelect) {
            case IN_CHANNEL_AREA:
                setMerchandiseItemSelected(mCurrentSelectMerchIndex, false);
                mChannelArea.focusListView();
                mInWhichAreaIndex = IN_CHANNEL_AREA;
                break;
            case IN_MERCHANDISE_AREA:
                if (mNoMerListVIew.getVisibility() != View.VISIBLE) {
                    setMerchandiseItemSelected(mCurrentSelectMerchIndex, true);
                    mInWhichAreaIndex = IN_MERCHANDISE_AREA;
                    mChannelArea.markCrtSelectedChannel();
                }
                break;
        }
    }

    private void markCrtSelectedChannel() {
        // While the programme side has focus, the channel item gets a selected background so its
        // playlist's origin stays visible.
        if (mInWhichAreaIndex != IN_CHANNEL_AREA) {
            ChannelItemView crtSelectedChannelItemView = mChannelArea.getViewAt(mCrtSelectChannelIndex);
            if (crtSelectedChannelItemView != null) {
                crtSelectedChannelItemView.setChannelViewBgSelected(true);
            }
        }
    }

    private boolean setChannelItemSelected(int index, boolean selected) {
        Log.d(TAG, "into setChannelItemSelected " + index + " " + selected);
        if (mChannelArea != null) {
            ChannelItemView channel = mChannelArea.getViewAt(index);
            if (channel != null) {
                channel.setSelected(selected);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the index against the whole playlist, then finds the row for its position in the
     * page. Selecting an item clears its update flag and icon. Once no item in the playlist is
     * still flagged, the channel's update flag and its red dot are cleared as well. It returns
     * false when the index is out of range or no row view exists yet.
     */
    private boolean setMerchandiseItemSelected(int index, boolean selected) {
        Log.d(TAG, "index " + index + " selected " + selected);
        List<PlayInfo> infoList = getCrtSelectedChannelMerList();
        if (infoList == null || infoList.size() == 0 || infoList.size() - 1 < index) {
            return false;
        }
        MerchandiseItemView item = getMerchandiseItemView(index);
        Log.d(TAG, "into setMerchandiseItemSelected");
        if (item != null) {
            item.setSelected(selected);
            if (selected) {
                //hide update icon
                getCrtSelectedChannelMerList().get(index).setIsUpdate(false);
                item.setISUpdateIconVisible(false);
                ChannelInfo channelInfoItem = mChannelInfoList.get(mCrtSelectChannelIndex);
                //set right channel red dot if necessary
                if (!channelInfoItem.getIsUpdate()) {
                    return true;
                }
                boolean hasUpdateItem = false;
                for (PlayInfo aMerItem : getCrtSelectedChannelMerList()) {
                    if (aMerItem.getIsUpdate()) {
                        hasUpdateItem = true;
                        break;
                    }
                }
                Log.d(TAG, "into setMerchandiseItemSelected " + hasUpdateItem + " " + mCrtSelectChannelIndex);
                if (!hasUpdateItem && mCrtSelectChannelIndex >= 0) {
                    channelInfoItem = mChannelInfoList.get(mCrtSelectChannelIndex);
                    ChannelItemView channelItemView = mChannelArea.getViewAt(mCrtSelectChannelIndex);
                    if (channelInfoItem != null && channelItemView != null) {
                        Log.d(TAG, "into setMerchandiseItemSelected set view true");
                        channelInfoItem.setIsUpdate(false);
                        channelItemView.setChannelUpdate(false);
                    }
                }
            }
            return true;
        }
        return false;
    }

    private MerchandiseItemView getMerchandiseItemView(int index) {
        // For example, index 7 maps to tag 1, the second row of its page; a selected item never
        // resolves to the fourth preview row.
        int tag = index % PER_PAGE_COUNT;
        return (MerchandiseItemView) mMerchandiseArea
                .findViewWithTag(tag);
    }

    /**
     * Crossing a page boundary changes every row, so the index is moved and the whole area is
     * redrawn; the highlight is then restored inside updateMerchandiseUI.
     */
    private void selectMerItemOverPage(boolean down) {
        Log.d(TAG, "into selectMerItemOverPage " + down + " " + mCurrentSelectMerchIndex);
        //change page
        if (down) {
            mCurrentSelectMerchIndex++;
        } else {
            mCurrentSelectMerchIndex--;
        }
        updateMerchandiseUI();
    }

    public PlayInfo getCurrentPlayInfo() {
        List<PlayInfo> data = getCrtSelectedChannelMerList();
        if (data != null && !data.isEmpty()) {
            // The index is used as is, so it must already lie within the list.
            return data.get(mCurrentSelectMerchIndex);
        }
        return null;
    }

    /**
     * Acts on the selected programme's status. Playable statuses go to the listener with the
     * matching VideoType. PLAY_ORDER books the programme and PLAY_ORDERED cancels the booking, and
     * both update the data and the row in place. Any other status does nothing.
     */
    private void onClickMerchandiseItem() {
        Log.d(TAG, "into onClickMerchandiseItem");
        List<PlayInfo> data = getCrtSelectedChannelMerList();
        if (data == null) {
            return;
        }
        if (mListener != null && mCurrentSelectMerchIndex >= 0 && mCurrentSelectMerchIndex < data.size()) {
            PlayInfo merPlayInfo = data.get(mCurrentSelectMerchIndex);
            if (merPlayInfo != null) {
                switch (merPlayInfo.getStatus()) {
                    case PlayStatus.PLAY_LIVE:
                        mListener.onMerItemClick(mChannelInfoList.get(mCrtSelectChannelIndex), mCurrentSelectMerchIndex, VideoType.VIDEO_LIVE);
                        break;
                    case PlayStatus.PLAY_ORDER:
                        Log.d(TAG, "click order " + mCrtSelectChannelIndex + "-" + mCurrentSelectMerchIndex);
                        // The status becomes PLAY_ORDERED and the event is reported only when
                        // postOrder returns true.
                        if (VideoOrderConnection.getConnection().postOrder(getCrtSelectedChannelMerList().get(mCurrentSelectMerchIndex),
                                mChannelInfoList.get(mCrtSelectChannelIndex).getId())) {
                            getCrtSelectedChannelMerList().get(mCurrentSelectMerchIndex).setStatus(PlayStatus.PLAY_ORDERED);
                            getMerchandiseItemView(mCurrentSelectMerchIndex).setOrderStatus(PlayStatus.PLAY_ORDERED);
                            // The analytics event is posted to MainActivity's UI handler and sent
                            // only when reporting is switched on.
                            final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
                            hashMap.put("product_id", CommonUtils.safeString(getCrtSelectedChannelMerList().get(mCurrentSelectMerchIndex).getCommodity_code()));
                            hashMap.put("result", "origin_order_done");
                            if (MainActivity.sIsUpToUmeng) {
                                MainActivity.getInstance().getUIhandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MobclickAgent.onEvent(MainActivity.getInstance(), "apporder", hashMap);
                                    }
                                });
                            }
                        }
                        break;
                    case PlayStatus.PLAY_BACK:
                        mListener.onMerItemClick(mChannelInfoList.get(mCrtSelectChannelIndex), mCurrentSelectMerchIndex, VideoType.VIDEO_LIVE_BACK);
                        break;
                    case PlayStatus.PLAY_VOD_PLAYING:
                        mListener.onMerItemClick(mChannelInfoList.get(mCrtSelectChannelIndex), mCurrentSelectMerchIndex, VideoType.VIDEO_CAROUSEL);
                        break;
                    case PlayStatus.PLAY_VOD:
                        mListener.onMerItemClick(mChannelInfoList.get(mCrtSelectChannelIndex), mCurrentSelectMerchIndex, VideoType.VIDEO_VOD);
                        break;
                    case PlayStatus.PLAY_ORDERED:
                        Log.d(TAG, "click cancel order " + mCrtSelectChannelIndex + "-" + mCurrentSelectMerchIndex);
                        // The local status and the row switch back to PLAY_ORDER before
                        // cancelOrder runs, whatever cancelOrder returns.
                        getCrtSelectedChannelMerList().get(mCurrentSelectMerchIndex).setStatus(PlayStatus.PLAY_ORDER);
                        getMerchandiseItemView(mCurrentSelectMerchIndex).setOrderStatus(PlayStatus.PLAY_ORDER);
                        VideoOrderConnection.getConnection().cancelOrder(getCrtSelectedChannelMerList().get(mCurrentSelectMerchIndex),
                                mChannelInfoList.get(mCrtSelectChannelIndex).getId());
                        final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
                        hashMap.put("product_id", CommonUtils.safeString(getCrtSelectedChannelMerList().get(mCurrentSelectMerchIndex).getCommodity_code()));
                        hashMap.put("result", "origin_order_cancel");
                        if (MainActivity.sIsUpToUmeng) {
                            MainActivity.getInstance().getUIhandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    MobclickAgent.onEvent(MainActivity.getInstance(), "apporder", hashMap);
                                }
                            });
                        }
                        break;
                }
            }
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hide();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mInWhichAreaIndex == IN_CHANNEL_AREA) {
                    channelAreaHandleKeyEvent(keyCode);
                } else {
                    merAreaHandleKeyEvent(keyCode);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                resetSelectedArea(IN_CHANNEL_AREA);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                resetSelectedArea(IN_MERCHANDISE_AREA);
                break;
        }
        return true;
    }

    private void channelAreaHandleKeyEvent(int keyCode) {
        mChannelArea.handleKeyEvent(keyCode);
        Log.d(TAG, "into channelAreaHandleKeyEvent");
    }

    /**
     * Picks the programme to highlight in the newly selected channel. It uses the playing
     * programme if this is the playing channel, otherwise the one airing now in that channel, and
     * otherwise item 0. It then redraws the programme rows.
     */
    private void changeMerSelectedWhenChannelChange(boolean isPlayingCh) {
        mCrtSelectChannelIndex = mChannelArea.getCurrentIndex();
        if (mChannelInfoList != null && mCrtSelectChannelIndex>=0 && mCrtSelectChannelIndex < mChannelInfoList.size()) {
            int playingIndex = -1;
            if (isPlayingCh) {
                playingIndex = PlayTimeManager.getInstance().getMCurrentPlayingMerIndex();
            }
            if (playingIndex < 0) {
                playingIndex = PlayTimeManager.getInstance().getNowTimeMerIndex(mChannelArea.getCurrentChannel());
            }
            if (playingIndex < 0) {
                playingIndex = 0;
            }
            mCurrentSelectMerchIndex = playingIndex;
            updateMerchandiseUI();
        } else {
            Log.e(TAG, "into changeMerSelectedWhenChannelChange mChannelInfoList error");
        }
    }

    private void merAreaHandleKeyEvent(int keyCode) {
        Log.d(TAG, "into merAreaHandleKeyEvent");
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                changeMerSelected(false);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                changeMerSelected(true);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.d(TAG, "into merAreaHandleKeyEvent enter click " + mCurrentSelectMerchIndex);
                onClickMerchandiseItem();
                break;
        }
    }

    /**
     * Nothing happens at either end of the list. A move that leaves the page redraws the rows, and
     * any other move only shifts the highlight. For example, going down from index 2, (2+1)%3 == 0
     * crosses to the page starting at 3; going up from index 3, 3%3 == 0 crosses back.
     */
    private void changeMerSelected(boolean down) {
        Log.d(TAG, "into merAreaHandleKeyEvent down is " + down + " mCurrentSelectMerchIndex " + mCurrentSelectMerchIndex);
        if (down) {
            int merSize = getCrtSelectedChannelMerList() == null ? 0 : getCrtSelectedChannelMerList().size();
            if (mCurrentSelectMerchIndex < merSize - 1) {
                if ((mCurrentSelectMerchIndex + 1) % PER_PAGE_COUNT == 0) {
                    selectMerItemOverPage(down);
                } else {
                    selectMerItemInPage(down);
                }
            }
        } else {
            if (mCurrentSelectMerchIndex > 0) {
                if (mCurrentSelectMerchIndex % PER_PAGE_COUNT == 0) {
                    selectMerItemOverPage(down);
                } else {
                    selectMerItemInPage(down);
                }
            }
        }
    }

    /**
     * Both indices are on the same page, so only the two affected rows change; the index is
     * updated after the selection calls, which take explicit indices.
     */
    private void selectMerItemInPage(boolean down) {
        Log.d(TAG, "into selectMerItemInPage " + down + " " + mCurrentSelectMerchIndex);
        setMerchandiseItemSelected(mCurrentSelectMerchIndex, false);
        if (down) {
            setMerchandiseItemSelected(mCurrentSelectMerchIndex + 1, true);
            mCurrentSelectMerchIndex++;
        } else {
            setMerchandiseItemSelected(mCurrentSelectMerchIndex - 1, true);
            mCurrentSelectMerchIndex--;
        }
    }

    /***
     * 通过channelId查询一个ChannelInfo
     */
    public ChannelInfo getChannelById(int channelId) {
        // Linear search by id; it returns null when the list is empty or no channel matches.
        List<ChannelInfo> channelInfoList = getChannelList();
        if ((channelInfoList != null && channelInfoList.size() > 0)) {
            for (ChannelInfo channelInfo : channelInfoList) {
                if (channelInfo.getId() == channelId) {
                    return channelInfo;
                }
            }
        }
        return null;
    }

    @Override
    public void onChannelChange() {
        mCrtSelectChannelIndex = mChannelArea.getCurrentIndex();
        changeMerSelectedWhenChannelChange(mChannelArea.crtChIsPlayingCh());
    }

    @Override
    public void onChannelClick() {
        // Passes the channel list's current channel to the listener when one is registered.
        if (mListener != null) {
            mListener.onChannelItemClick(mChannelArea.getCurrentChannel());
        }
    }
}
