/*
 * Pop-up list of stored phone numbers plus a final entry for typing a new number, moved through
 * with up, down and enter keys. showMenu rebuilds the rows and toggles visibility. handleMenuEvent
 * moves the highlight through mMenuIndex and reports choices to the listener.
 */
package com.dornero.tv.login;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dornero.tv.R;
import com.dornero.tv.util.MarketShareData;

public class PhoneListView extends LinearLayout {
	private PhoneListViewListener mListener;
	/**
	 * Index of the highlighted child. The last child is always the new-number entry.
	 */
	private int mMenuIndex = 0;

	public PhoneListView(Context context) {
		super(context);
	}

	public PhoneListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhoneListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(PhoneListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Adds stored phones in slot order 3, 2, 1, skipping null slots, then the new-number row, and
	 * highlights the first child. For example, with phones only in slots 1 and 2 the rows are slot
	 * 2, slot 1, new number. Calling it on a GONE list shows it; in any other state it hides it.
	 */
	public void showMenu() {
		removeAllViews();
		int commonSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.textsize_44px);
		setPhoneMenuItem(3);
		setPhoneMenuItem(2);
		setPhoneMenuItem(1);

		PhoneListItem tv = new PhoneListItem(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Row width is copied from this view's layout params, so the view must already have them.
		lp.width = getLayoutParams().width;
		tv.setBackgroundColor(0xe5000000);
		tv.setText("  输入新手机号");
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonSize);
		addView(tv, lp);
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		mMenuIndex = 0;
		PhoneListItem tv1 = (PhoneListItem) getChildAt(mMenuIndex);
		tv1.setFocus(true);
	}

	private void setPhoneMenuItem(int position) {
		String phone = MarketShareData.getChildPhone(position);
		if (phone != null) {
			int textSize = getContext().getResources().getDimensionPixelSize(
					R.dimen.input_code_edit_text_size);
			PhoneListItem tv = new PhoneListItem(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.width = getLayoutParams().width;
			tv.setText("  " + MarketShareData.getChildPhone(position));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setFocus(false);
			addView(tv, lp);
		}
	}

	/**
	 * Returns false only while the list is not visible, so the caller handles the key. Down on the
	 * last row reports null instead of moving. Enter reports the row text, which keeps the two
	 * leading spaces added when the row was built, or an empty string for the new-number row.
	 */
	protected boolean handleMenuEvent(int keyCode) {
		boolean result = true;
		if (getVisibility() == View.VISIBLE) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (mMenuIndex > 0) {
					PhoneListItem tv = (PhoneListItem) getChildAt(mMenuIndex);
					tv.setFocus(false);
					tv = (PhoneListItem) getChildAt(--mMenuIndex);
					tv.setFocus(true);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mMenuIndex < getChildCount() - 1) {
					PhoneListItem tv = (PhoneListItem) getChildAt(mMenuIndex);
					tv.setFocus(false);
					tv = (PhoneListItem) getChildAt(++mMenuIndex);
					tv.setFocus(true);
				} else {
					if (mListener != null) {
						mListener.onMenuItemClick(null);
					}
				}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (mListener != null) {
					String phone = "";
					if (mMenuIndex != getChildCount() - 1) {
						PhoneListItem tv = (PhoneListItem) getChildAt(mMenuIndex);
						phone = (String) tv.getText();
					}
					mListener.onMenuItemClick(phone);
				}
				break;

			default:
				break;
			}
		} else {
			result = false;
		}

		return result;
	}

	public interface PhoneListViewListener {
		void onMenuItemClick(String phone);
	}

}
