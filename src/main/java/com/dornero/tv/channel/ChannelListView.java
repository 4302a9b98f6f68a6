/*
 * Shows a scrolling window of at most ten channel rows over a channel list and moves a selection
 * through it with D-pad keys. setChannelList stores the list and window, and updateChannelUI
 * creates, reuses, hides or removes child ChannelItemView rows so that child k shows channel
 * mTurnUpIndex + k. Up and down keys move mCrtSelectChannelIndex, shift the window when the
 * selection leaves it, and notify the listener. mFocus decides whether the selected row gets the
 * focused selection or only a background highlight.
 */
package com.dornero.tv.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornero.tv.R;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.util.Log;
import com.dornero.tv.widget.ChannelItemView;

import java.util.List;

public class ChannelListView extends RelativeLayout {

	private static final String TAG = ChannelListView.class.getSimpleName();
	/**
	 * Size of the visible window. The first window covers channels 0 to 9, and the last-slot
	 * spacing below assumes slot 9 is the last one.
	 */
	private static final int MAX_SHOW_VIEW_NUM = 10;
	private ChannelListViewListener mListener;//频道切换与点击的监听
	private List<ChannelInfo> mChannelInfoList;
	/**
	 * First and last list positions shown, both inclusive; mTurnDownIndex is kept at mTurnUpIndex
	 * + 9.
	 */
	private int mTurnUpIndex;
	private int mTurnDownIndex;
	private int mCrtSelectChannelIndex;
	private int mViewCount;
	private boolean mFocus;
	private int verticalMargin;
	private int width;
	private int height;

	public ChannelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTurnUpIndex = 0;
		mTurnDownIndex = MAX_SHOW_VIEW_NUM - 1;
		mCrtSelectChannelIndex = 0;
		mViewCount = 0;
		mFocus = false;
		verticalMargin = getResources().getDimensionPixelOffset(R.dimen.playbill_channel_item_vertical_margin);
		width = getResources().getDimensionPixelOffset(R.dimen.playbill_channel_item_width);
		height = getResources().getDimensionPixelOffset(R.dimen.playbill_channel_item_height);
	}

	public void setListener(ChannelListViewListener listener) {
		mListener = listener;
	}

	public interface ChannelListViewListener {
		void onChannelClick();

		void onChannelChange();
	}

	public ChannelListView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化调用
	 * 
	 * @param channelList
	 *            频道列表
	 * @param index
	 *            当前选中的频道位置
	 */
	public void setChannelList(List<ChannelInfo> channelList, int index) {
		mChannelInfoList = channelList;
		// Clears the highlight on the old row while the old window offset is still in place,
		// before the index and window are replaced.
		setChannelItemSelected(mCrtSelectChannelIndex, false);
		mCrtSelectChannelIndex = index;
		// With index 12 the window becomes 4 to 13 (12 - 9 + 1 = 4), so the selection sits on the
		// next-to-last row. Index 5 keeps the window at 0 to 9, and index 9 gives 1 to 10.
		mTurnUpIndex = index >= (MAX_SHOW_VIEW_NUM -1) ? index - (MAX_SHOW_VIEW_NUM -1) + 1 : 0;
		mTurnDownIndex = mTurnUpIndex + (MAX_SHOW_VIEW_NUM -1);
		// A list shorter than ten gives fewer rows, but the window bounds still span ten
		// positions.
		mViewCount = mChannelInfoList.size() > MAX_SHOW_VIEW_NUM ? MAX_SHOW_VIEW_NUM : mChannelInfoList.size();
		updateChannelUI();
	}

	public void setFocus(boolean focus) {
		mFocus = focus;
	}

	public int getCurrentIndex() {
		return mCrtSelectChannelIndex;
	}

	public boolean crtChIsPlayingCh() {

		// Returns false for an out-of-range index, for a null entry, or when nothing is recorded
		// as playing. Otherwise it compares the selected channel's id with the playing channel's
		// id.
		if (!(mCrtSelectChannelIndex < 0 || mCrtSelectChannelIndex >= mChannelInfoList.size())) {
			if (mChannelInfoList.get(mCrtSelectChannelIndex) == null || PlayTimeManager.getInstance().getMCrtPlayingChannel() == null)
				return false;
			return mChannelInfoList.get(mCrtSelectChannelIndex).getId() == PlayTimeManager.getInstance().getMCrtPlayingChannel().getId();
		}
		return false;
	}

	/**
	 * 获取指定位置的频道View
	 * 
	 * @param position
	 *            频道在列表中的位置
	 * @return 不在当前显示范围内时返回null
	 */
	public ChannelItemView getViewAt(int position) {
		if (position < mTurnUpIndex || position > mTurnDownIndex) {
			return null;
		}
		return (ChannelItemView) getChildAt(position - mTurnUpIndex);
	}

	/**
	 * 频道列表发生变换时更新UI界面
	 */
	private void updateChannelUI() {
		// Child views are reused by slot. Slot childIndex shows channel i; a new view is added
		// only when that slot has no child yet, and slots past the end of the list are hidden
		// instead of removed.
		for (int i = mTurnUpIndex; i < mViewCount + mTurnUpIndex; i++) {
			int childIndex = i - mTurnUpIndex;
			ChannelItemView channelItemView = (ChannelItemView) getChildAt(childIndex);
			if (i < mChannelInfoList.size()) {
				ChannelInfo channelInfo = mChannelInfoList.get(i);
				if (null == channelItemView) {// 增加频道
					// The update marker shows only when the channel is flagged as updated and its
					// type is not 1.
					channelItemView = new ChannelItemView(getContext(), channelInfo.getName(), channelInfo.getIsUpdate() && channelInfo.getType() != 1);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					lp.addRule(ALIGN_PARENT_TOP);
					lp.addRule(CENTER_HORIZONTAL);
					// The last slot gets a 1.5x gap. With height 60 and margin 10, slot 9 sits at
					// 9 * (60 + 15) = 675 instead of 630.
					if (childIndex == 9) {
						lp.topMargin = (height + (int)(verticalMargin * 1.5)) * childIndex;
					} else {
						lp.topMargin = (height + verticalMargin) * childIndex;
					}
					addView(channelItemView, lp);

					Log.d("hl","add "+i+" channelItemView "+channelInfo.getName()+" "+channelInfo.getIsUpdate());
				} else {// 修改频道
					channelItemView.setChannelUpdate(channelInfo.getIsUpdate() && channelInfo.getType() != 1);
					channelItemView.setChannelName(channelInfo.getName());
				}

				if (channelItemView.getVisibility() != View.VISIBLE) {
					channelItemView.setVisibility(View.VISIBLE);
				}
			} else {
				if (channelItemView != null) {
					channelItemView.setVisibility(View.GONE);
				}
			}
			if (channelItemView != null) {
				channelItemView.setChannelViewBgSelected(false);
			}
		}
		if (getChildCount() > mViewCount) {
			// 多余的View都从mViewCount位置依次移除
			int i = mViewCount;
			while (getChildCount() > mViewCount) {
				removeView(getChildAt(i));
			}
		}
		// Restores the selection after the rows are rebuilt: a focused highlight if the list has
		// focus, otherwise a background mark, which also clears mFocus.
		if (getChildCount() > 0) {
			if (mFocus) {
				setChannelItemSelected(mCrtSelectChannelIndex, true);
			} else {
				markCrtSelectedChannel();
			}
		}
	}

	/**
	 * 设置选中状态
	 * 
	 * @param index
	 * @param selected
	 */
	private boolean setChannelItemSelected(int index, boolean selected) {
		Log.d(TAG, "into setChannelItemSelected " + index + " " + selected);
		// Uses the list index minus the window start as the child index. A row outside the window
		// yields null from getChildAt, and the method returns false.
		ChannelItemView channelItemView = (ChannelItemView) getChildAt(index - mTurnUpIndex);
		if (channelItemView != null) {
			channelItemView.setSelected(selected);
			return true;
		}
		return false;
	}

	/**
	 * 处理keyevent
	 * 
	 * @param keyCode
	 */
	public void handleKeyEvent(int keyCode) {
		// Only down, up, center and enter are handled; every other key is ignored.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			focusKeyDpadDown();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			focusKeyDpadUp();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (mListener != null) {
				mListener.onChannelClick();
			}
			break;
		default:
			break;
		}
		return;
	}

	private void focusKeyDpadDown() {
		if (mChannelInfoList != null) {
			// At the last channel the index stays put and no change is reported to the listener.
			if (mCrtSelectChannelIndex >= mChannelInfoList.size() - 1) {
				mCrtSelectChannelIndex = mChannelInfoList.size() - 1;
			} else {
				setChannelItemSelected(mCrtSelectChannelIndex, false);
				mCrtSelectChannelIndex++;
				// Scrolls one row once the selection reaches mTurnDownIndex. In window 0 to 9,
				// moving from 8 to 9 shifts it to 1 to 10, so the selection stays on the
				// next-to-last row. updateChannelUI then redraws the highlight.
				if (mCrtSelectChannelIndex >= mTurnDownIndex) {
					mTurnDownIndex++;
					mTurnUpIndex++;
					updateChannelUI();
				} else {
					setChannelItemSelected(mCrtSelectChannelIndex, true);
				}
				if (mListener != null) {
					mListener.onChannelChange();
				}
			}
		}
	}

	public void focusKeyDpadUp() {
		if (mChannelInfoList != null) {
			if (mCrtSelectChannelIndex <= 0) {
				mCrtSelectChannelIndex = 0;
			} else {
				setChannelItemSelected(mCrtSelectChannelIndex, false);
				mCrtSelectChannelIndex--;
				// Scrolls one row when the selection moves above the window. In window 4 to 13,
				// moving from 4 to 3 shifts it to 3 to 12.
				if (mCrtSelectChannelIndex <= mTurnUpIndex-1) {
					mTurnDownIndex--;
					mTurnUpIndex--;
					updateChannelUI();
				} else {
					setChannelItemSelected(mCrtSelectChannelIndex, true);
				}
				if (mListener != null) {
					mListener.onChannelChange();
				}
			}
		}
	}

	/**
	 * Turns the selected row into a background-only mark and clears mFocus; focusListView reverses
	 * this.
	 */
	public void markCrtSelectedChannel() {
		ChannelItemView channelItemView = (ChannelItemView) getChildAt(mCrtSelectChannelIndex - mTurnUpIndex);
		if (channelItemView != null) {
			channelItemView.setSelected(false);
			channelItemView.setChannelViewBgSelected(true);
		}
		setFocus(false);
	}

	public void focusListView() {
		ChannelItemView channelItemView = (ChannelItemView) getChildAt(mCrtSelectChannelIndex - mTurnUpIndex);
		if (channelItemView != null) {
			channelItemView.setChannelViewBgSelected(false);
			channelItemView.setSelected(true);
		}
		setFocus(true);
	}

	public ChannelInfo getCurrentChannel() {
		// Returns null for a missing or empty list, or when the index falls outside it.
		if (mChannelInfoList != null && mChannelInfoList.size() > 0 && mCrtSelectChannelIndex >= 0 && mCrtSelectChannelIndex < mChannelInfoList.size())
			return mChannelInfoList.get(mCrtSelectChannelIndex);
		else
			return null;
	}

}
