/*
 * Drives a vertical menu of login options with the remote's up and down keys. mFocusIndex tracks
 * the highlighted row, and each move repaints that row's background, icon and label. Row 0 is the
 * QR option and row 1 the password option, and each move is reported to the listener.
 * handleKeyEvent returns false when focus should pass to the neighbouring pane, and the owner then
 * calls setFocus.
 */
package com.dornero.tv.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.R;

public class LoginMenu implements LoginBase {

	private RelativeLayout mMenu = null;

	private int mFocusIndex = 0;

	private OnMenuSelectListener mListener;

	private static final int MENU_FOCUS_COLOR = 0xffa53027;

	protected LoginMenu(View menuView) {
		mMenu = (RelativeLayout) menuView;

		mMenu.getChildAt(mFocusIndex).setBackgroundResource(
				R.drawable.login_menu_focus);
	}

	public void setMenuSelectListener(OnMenuSelectListener listener) {
		mListener = listener;
	}

	/**
	 * Returns false for RIGHT on any row but the first and for keys not listed. RIGHT on row 0,
	 * LEFT, CENTER and ENTER are consumed and do nothing.
	 */
	@Override
	public boolean handleKeyEvent(int keyCode) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mFocusIndex > 0) {
				setInColumnFocus(keyCode);
				if (mListener != null) {
					mListener.onItemSelected(mFocusIndex);
				}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (mFocusIndex < mMenu.getChildCount() - 1) {
				setInColumnFocus(keyCode);
				if (mListener != null) {
					mListener.onItemSelected(mFocusIndex);
				}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mFocusIndex != 0) {
				result = false;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * unSelectedState must run before the index changes, because it reads mFocusIndex to find the
	 * row to dim.
	 */
	private void setInColumnFocus(int keyCode) {
		mMenu.getChildAt(mFocusIndex).setBackgroundColor(0xe6ffffff);
		unSelectedState();
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			mFocusIndex++;
		} else {
			mFocusIndex--;
		}

		mMenu.getChildAt(mFocusIndex).setBackgroundResource(
				R.drawable.login_menu_focus);

		selectedState();
	}

	/**
	 * Each row must hold a RelativeLayout whose first child is the icon and whose second child is
	 * the label. Only rows 0 and 1 get a focused icon; other rows change text colour only.
	 */
	private void selectedState() {
		ImageView im= (ImageView) ((RelativeLayout) (((RelativeLayout) mMenu
				.getChildAt(mFocusIndex)).getChildAt(0))).getChildAt(0);
		((TextView) (((RelativeLayout) (((RelativeLayout) mMenu
				.getChildAt(mFocusIndex)).getChildAt(0))).getChildAt(1)))
				.setTextColor(0xccffffff);

		switch (mFocusIndex) {
		case 0:
			im.setImageResource(R.drawable.login_qr_focus);
		
			break;

		case 1:
			
			im.setImageResource(R.drawable.login_pw_focus);
			break;

		default:
			break;
		}

	}

	public void unSelectedState() {
		ImageView im=(ImageView) ((RelativeLayout) (((RelativeLayout) mMenu
				.getChildAt(mFocusIndex)).getChildAt(0))).getChildAt(0);
		((TextView) (((RelativeLayout) (((RelativeLayout) mMenu
				.getChildAt(mFocusIndex)).getChildAt(0))).getChildAt(1)))
				.setTextColor(0x99000000);
		switch (mFocusIndex) {
		case 0:
			im.setImageResource(R.drawable.login_qr);
			
			break;

		case 1:
			im.setImageResource(R.drawable.login_pw);
			break;

		default:
			break;
		}
	}

	/**
	 * Without focus, the current row keeps a solid colour, so the chosen option stays marked while
	 * the other pane has the keys.
	 */
	@Override
	public void setFocus(boolean select) {
		if (select) {
			mMenu.getChildAt(mFocusIndex).setBackgroundResource(
					R.drawable.login_menu_focus);
		} else {
			mMenu.getChildAt(mFocusIndex).setBackgroundColor(MENU_FOCUS_COLOR);
		}

	}

	public interface OnMenuSelectListener {
		void onItemSelected(int position);
	}

}
