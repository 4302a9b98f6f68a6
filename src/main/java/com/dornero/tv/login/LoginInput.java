/*
 * Turns remote D-pad keys into phone, code and password-step input for a login screen.
 * handleKeyEvent first lets the history menu consume a key, then moves focus with setInRowFocus
 * and setInColumnFocus or acts on the focused key in clickButton. Focus is shown only by
 * background: the key at mFocusColumnIndex in mFocusLayout gets key_focus_bg and the old one
 * UNFOCUS_COLOR, so each move clears before it advances. Input runs in two stages, phone digits in
 * mKeyInput then code boxes in mCodeEdit, switched by the next key, and outcomes go to
 * OnButtonListener.
 */
package com.dornero.tv.login;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.util.MarketShareData;

/**
 * Handles phone and code entry with the D-pad over an on-screen key pad. mKeyPad holds rows of
 * keys, and mFocusRowIndex and mFocusColumnIndex pick the focused key. mFocusLayout is either the
 * current row or mCodeArea. mCodeArea stands for the area above the pad (the retry button or
 * the history menu) and keeps the column for the way back down.
 */
public class LoginInput implements LoginBase,PhoneListView.PhoneListViewListener {

    /**
     * Tip text set by reset; since mStartInput is then false, the first key press wipes it.
     */
    private static final String PHONE_TIP = "请输入手机号码";
    private View mInputView;

    private TextView mKeyInput;
    private LinearLayout mCodeEdit;
    private LinearLayout mKeyPad;
    private TextView mRetryCode;

    /**
     * The view that digit and delete keys act on: mKeyInput during phone entry, mCodeEdit after
     * the next key switches to code entry.
     */
    private View mInputEdit = null;
    private int mFocusRowIndex = 0;
    private int mFocusColumnIndex = 0;

    private ViewGroup mFocusLayout = null;
    private RelativeLayout mCodeArea = null;

    /**
     * False while mKeyInput may still hold the tip, so clickButton clears the text once before
     * handling the key.
     */
    private boolean mStartInput = false;
    /**
     * Allows Up from row 0 to open the phone history menu when the retry button is hidden.
     */
    private boolean mNeedHistory = false;
    /**
     * When true the next key passes the typed phone to onDisplayPwView instead of switching to the
     * code boxes.
     */
    private boolean mIsNeedPw = false;
    private boolean mHasNext = true;//是否有下一步键
    private OnButtonListener mListener = null;
    private PhoneListView mMenuList = null;

    /**
     * Focus starts on the first key of row 0; mKeyPad's children must be LinearLayouts of key
     * views for the casts and getChildAt calls below.
     */
    public LoginInput(View inputView) {
        mInputView = inputView;
        mKeyInput = (TextView) inputView.findViewById(R.id.input_edit);
        mInputEdit = mKeyInput;
        mKeyPad = (LinearLayout) inputView.findViewById(R.id.input_key_pad);
        mFocusLayout = (LinearLayout) mKeyPad.getChildAt(mFocusRowIndex);

        mCodeArea = (RelativeLayout) inputView.findViewById(R.id.identify_code_pad);
        mCodeEdit = (LinearLayout) inputView.findViewById(R.id.identify_code);
        mRetryCode = (TextView) inputView.findViewById(R.id.retry_code);
        mMenuList = (PhoneListView) inputView.findViewById(R.id.children_phone_list);
        mMenuList.setListener(this);
    }


    public void setListener(OnButtonListener listener) {
        mListener = listener;
    }

    public void setNeedHistory(boolean need) {
        mNeedHistory = need;
    }
    public void setInputPassword(boolean isNeedPw) {
        mIsNeedPw = isNeedPw;
    }

    /**
     * After this the next key calls onContentSend with the typed text; reset relabels the key but
     * leaves mHasNext false.
     */
    public void setNoNext() {
        TextView next = (TextView)mKeyPad.findViewById(R.id.input_key_next);
        next.setText("发送");
        mHasNext = false;
    }

    /**
     * Returns false only for Left on column 0, letting the caller move focus out of this panel;
     * Right on the last column and any other key are swallowed. Keys the menu takes never reach
     * the switch.
     */
    @Override
    public boolean handleKeyEvent(int keyCode) {
        boolean handled = true;

        if (!mMenuList.handleMenuEvent(keyCode)) {

            switch (keyCode) {

                case KeyEvent
                        .KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    setInColumnFocus(keyCode);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mFocusColumnIndex > 0) {
                        setInRowFocus(keyCode);
                    } else if (mFocusColumnIndex == 0) {
                        handled = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mFocusColumnIndex < mFocusLayout.getChildCount() - 1) {
                        setInRowFocus(keyCode);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    clickButton();
                    break;

            }
        }

        return handled;
    }

    private void setInRowFocus(int keyCode) {
        // The area above the pad has no columns, so Left and Right do nothing there and the column
        // is kept for the way back.
        if(mFocusLayout == mCodeArea) {
            return;
        }
        mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mFocusColumnIndex++;
        } else {
            mFocusColumnIndex--;
        }

        mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundResource(R.drawable.key_focus_bg);
    }

    /**
     * The first two branches move between row 0 and the retry button, the next two between row 0
     * and the history menu, and the last between key rows keeping the column, so each row needs a
     * key at that index. Example: on row 0, column 2, Up with retry shown highlights it; Down
     * returns to row 0, column 2, as neither index changed.
     */
    private void setInColumnFocus(int keyCode) {
        if(mFocusLayout != mCodeArea && mFocusRowIndex == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP
                && mRetryCode.getVisibility() == View.VISIBLE) {
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
            mRetryCode.setBackgroundResource(R.drawable.key_focus_bg);
            mFocusLayout = mCodeArea;
        }else if(mFocusLayout == mCodeArea && mFocusRowIndex == 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && mRetryCode.getVisibility() == View.VISIBLE) {
            mFocusLayout = (LinearLayout) mKeyPad.getChildAt(mFocusRowIndex);
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundResource(R.drawable.key_focus_bg);
            mRetryCode.setBackgroundColor(LoginView.UNFOCUS_COLOR);
        } else if(mFocusRowIndex == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP
                && mRetryCode.getVisibility() != View.VISIBLE && mFocusLayout != mCodeArea && mNeedHistory)
                 {
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
            mKeyInput.setBackgroundColor(LoginView.UNFOCUS_COLOR);
            mFocusLayout = mCodeArea;
            displayMenuList();
        } else if(mFocusRowIndex == 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && mRetryCode.getVisibility() != View.VISIBLE && mFocusLayout == mCodeArea && mNeedHistory) {
            mFocusLayout = (LinearLayout) mKeyPad.getChildAt(mFocusRowIndex);
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundResource(R.drawable.key_focus_bg);
            mKeyInput.setBackgroundColor(0xCCF1F1F1);
        } else if ((mFocusRowIndex > 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) ||
                (mFocusRowIndex < mKeyPad.getChildCount() - 1 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                mFocusRowIndex++;
            } else {
                mFocusRowIndex--;
            }
            mFocusLayout = (LinearLayout) mKeyPad.getChildAt(mFocusRowIndex);
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundResource(R.drawable.key_focus_bg);
        }
    }

    /**
     * Only repaints the current key, so the indexes survive losing and regaining focus.
     */
    @Override
    public void setFocus(boolean getFocus) {
        if (getFocus) {
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundResource(R.drawable.key_focus_bg);
        } else {
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
        }
    }

    /**
     * Checks run in a fixed order: retry button, next key, delete key, history area, and last any
     * other key taken as a character.
     */
    private void clickButton() {
        if (!mStartInput) {
            mKeyInput.setText("");
            mStartInput = true;
        }

        if (mRetryCode.getVisibility() == View.VISIBLE && mFocusLayout == mCodeArea) {
            if (mListener != null) {
                mListener.onRetry("");
            }

        } else if (this.mFocusLayout.getChildAt
                (this.mFocusColumnIndex).getId() ==
                R.id.input_key_next) {
            if(mHasNext) {
                // A visible phone field means the phone stage, which moves on to password or code
                // entry; otherwise the key returns to phone entry and gets its label back.
                if (mKeyInput.getVisibility() == View.VISIBLE) {
                    if (mIsNeedPw) {
                        if (mListener != null) {
                            mListener.onDisplayPwView(mKeyInput.getText().toString());
                        }
                    } else {
                        mCodeEdit.setVisibility(View.VISIBLE);
                        mRetryCode.setVisibility(View.VISIBLE);
                        mKeyInput.setVisibility(View.INVISIBLE);
                        mInputEdit = mCodeEdit;
                        ((TextView) mFocusLayout.getChildAt(mFocusColumnIndex)).setText
                                ("上一步");
                    }
                } else {
                    mCodeEdit.setVisibility(View.GONE);
                    mRetryCode.setVisibility(View.GONE);
                    mKeyInput.setVisibility(View.VISIBLE);
                    mInputEdit = mKeyInput;
                    ((TextView) mFocusLayout.getChildAt(mFocusColumnIndex)).setText
                            ("下一步");
                }
            } else {
                if (mListener != null) {
                    mListener.onContentSend(mKeyInput.getText().toString());
                }
            }

        } else if (mFocusLayout.getChildAt(mFocusColumnIndex).getId() == R.id.input_key_delete) {
            // Delete edits only the phone; deleting on an empty field marks input as not started.
            if (mInputEdit == mKeyInput) {
                String phoneStr = mKeyInput.getText().toString();
                if (!TextUtils.isEmpty(phoneStr)) {
                    phoneStr = phoneStr.substring(0, phoneStr.length() - 1);
                    mKeyInput.setText(phoneStr);
                } else {
                    mStartInput = false;
                }
            }
        } else if (mFocusLayout == mCodeArea && mNeedHistory) {
            displayMenuList();
        } else {

            if (mInputEdit == mKeyInput) {
                String phoneStr = mKeyInput.getText().toString();
                // The key's label is appended, so text 138 and key 5 give 1385.
                phoneStr = phoneStr + ((TextView) mFocusLayout.getChildAt(mFocusColumnIndex)).getText();
                mKeyInput.setText(phoneStr);
                mKeyInput.setBackgroundColor(0xCCF1F1F1);
            } else if (mRetryCode.getVisibility() == View.VISIBLE) {
                // Fills the first box still showing the dash: boxes 4, 7, dash, dash and key 2
                // fill box 2. Filling box 3 reports onCodeComplete and clears every box.
                int position = findCodeText("—");
                if (position > -1) {
                    String inputKey = ((TextView) mFocusLayout.getChildAt(mFocusColumnIndex)).getText().toString();
                    ((TextView) mCodeEdit.getChildAt(position)).setText(inputKey);
                    if (position == 3) {
                        mListener.onCodeComplete();
                        resetCodeText();
                    }
                }
            }
        }
    }

    /**
     * Writes the dash placeholder that findCodeText searches for to find empty boxes.
     */
    public void resetCodeText() {
        for (int i = 0; i < mCodeEdit.getChildCount(); i++) {
            ((TextView) mCodeEdit.getChildAt(i)).setText("—");
        }
    }

    /**
     * Returns the first box whose text equals code, or -1 when none does, which for the dash means
     * every box is filled.
     */
    public int findCodeText(String code) {
        for (int i = 0; i < mCodeEdit.getChildCount(); i++) {
            String inputCode = ((TextView) mCodeEdit.getChildAt(i)).getText().toString();
            if (inputCode.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs only when a child phone is stored at index 1. It clears the highlighted key before
     * changing the indexes, resets phone entry, parks focus in mCodeArea so displayMenuList shows
     * the menu, and clears mCodeArea's first child so no key looks focused.
     */
    public void focusOnMenu() {
        String phoneString = MarketShareData.getChildPhone(1);
        if (phoneString != null) {
            mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
            this.mStartInput = false;
            this.mFocusRowIndex = 0;
            this.mFocusColumnIndex = 0;
            mKeyInput.setText("");
            this.mFocusLayout = mCodeArea;
            mMenuList.setVisibility(View.GONE);
            displayMenuList();
            this.mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
        }
    }

    public void displayMenuList() {
        if (mFocusLayout == mCodeArea) {
            mMenuList.showMenu();
        }
    }

    /**
     * A picked phone fills the field and focuses the last key of the last row, e.g. column 2 of
     * row 3 on four 3-key rows; an empty or null pick focuses row 0, column 0, and a null one
     * keeps the text.
     */
    @Override
    public void onMenuItemClick(String phoneStr) {
        if (phoneStr != null) {
            mKeyInput.setText(phoneStr);
            mStartInput = true;
        }
        mKeyInput.setBackgroundColor(0xCCF1F1F1);
        mMenuList.setVisibility(View.GONE);

        if (TextUtils.isEmpty(phoneStr)) {
            mFocusRowIndex = 0;
        } else {
            mFocusRowIndex = mKeyPad.getChildCount() - 1;
        }
        mFocusLayout = (LinearLayout) mKeyPad.getChildAt(mFocusRowIndex);
        if (mFocusRowIndex == 0) {
            mFocusColumnIndex = 0;
        } else {
            mFocusColumnIndex = mFocusLayout.getChildCount() - 1;
        }
        mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundResource(R.drawable.key_focus_bg);
    }

    public void setVisibility(int visibility) {
        mInputView.setVisibility(visibility);
    }

    /**
     * The old key is cleared before the indexes change, since clearing afterwards would hit the
     * new key; the new key is not highlighted until setFocus(true) runs.
     */
    public void reset() {
        mCodeEdit.setVisibility(View.GONE);
        mRetryCode.setVisibility(View.GONE);
        mKeyInput.setVisibility(View.VISIBLE);
        mKeyInput.setText(PHONE_TIP);
        mFocusLayout.getChildAt(mFocusColumnIndex).setBackgroundColor(LoginView.UNFOCUS_COLOR);
        mInputEdit = mKeyInput;
        mStartInput = false;
        mFocusRowIndex = 0;
        mFocusColumnIndex = 0;
        mFocusLayout = (LinearLayout) mKeyPad.getChildAt(mFocusRowIndex);
        TextView next = (TextView)mKeyPad.findViewById(R.id.input_key_next);
        next.setText("下一步");
    }


    /**
     * Receives clickButton's results; onRetry is passed an empty string in this class.
     */
    public interface OnButtonListener {
        void onDisplayPwView(String phone);
        void onCodeComplete();
        void onRetry(String phone);
        void onContentSend(String value);
    }
}
