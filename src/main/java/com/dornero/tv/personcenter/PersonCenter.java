/*
 * Runs the personal center screen: a vertical column of address, login and favorites buttons with
 * the favorites list beside them, all driven by remote-control keys. handleKeyEvent first offers
 * each key to FavMenuList when the favorites grid is visible and focused. Only when that list does
 * not handle the key does it move mFocusButton among the three buttons, after which focusButton
 * restyles them. Login state lives in mIsLogin and the stored user token: userLogined and
 * userLogout swap the login button's icon and label, and the login callbacks load status pages
 * into the user info view on the UI thread. Actions are reported through PersonCenterListener.
 */
package com.dornero.tv.personcenter;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.db.FavoriteInfo;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.login.LoginView;
import com.dornero.tv.util.MarketShareData;

import java.util.List;

public class PersonCenter extends BestvFragment implements LoginView.LoginListener {
    public interface PersonCenterListener {
        void onPersonLogin();

        void onPersonLogout();

        void onPersonLoginSuccess();

        void onPersonAddressClick();
    }

    /**
     * Alpha for the icon and label of the focused button and of an unfocused one.
     */
    private static final float FOCUS_ALPHA = 0.8f;
    private static final float UNFOCUS_ALPHA = 0.6f;
    /**
     * Background for the login and favorites buttons while they are not selected.
     */
    private static final int BUTTON_BG = 0x66CD5733;

    private RelativeLayout mLoginButton;
    private RelativeLayout mFavButton;
    /**
     * The button that key navigation treats as selected: one of mLoginButton, mFavButton or
     * mAddressButton, starting at mFavButton.
     */
    private View mFocusButton;
    private TextView mAddressButton;
    private TextView mAddressText;

    private PersonCenterListener mListener;

    private View mMenuView;
    private FavMenuList mMenuList;

    private UserInfoView mUserInfo = null;
    /**
     * Set by userLogined and cleared by userLogout; decides whether Enter on the login button logs
     * in or logs out.
     */
    private boolean mIsLogin = false;

    public PersonCenter(BestvActivity parent) {
        super(parent);
    }

    public void setListener(PersonCenterListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        // Gives the favorites button the focused look and the login button the unfocused look, to
        // match mFocusButton starting at mFavButton.
        setContentView(R.layout.person_center);

        ImageView imgView = (ImageView) findViewById(R.id.person_fav_button_img);
        imgView.setAlpha(FOCUS_ALPHA);

        TextView textView = (TextView) findViewById(R.id.person_fav_button_text);
        textView.setAlpha(FOCUS_ALPHA);

        imgView = (ImageView) findViewById(R.id.person_login_button_img);
        imgView.setAlpha(UNFOCUS_ALPHA);

        textView = (TextView) findViewById(R.id.person_login_button_text);
        textView.setAlpha(UNFOCUS_ALPHA);

        mLoginButton = (RelativeLayout) findViewById(R.id.person_login_button);
        mFavButton = (RelativeLayout) findViewById(R.id.person_fav_button);
        // mAddressButton and mAddressText are one view found by one id, so that view is both a
        // focus target and the address display.
        mAddressButton = (TextView) findViewById(R.id.user_address_info);
        mAddressText = (TextView) findViewById(R.id.user_address_info);
        mUserInfo = (UserInfoView) findViewById(R.id.user_info);
        mUserInfo.initView();
        mUserInfo.setVisibility(View.GONE);

        // A non-empty stored token counts as logged in; this runs after mLoginButton and mUserInfo
        // are found, because userLogined uses both.
        String token = MarketShareData.getUserToken();
        if (token != null && !token.isEmpty()) {
            userLogined();
        }

        mMenuView = findViewById(R.id.person_center_fav_menu);
        mMenuList = new FavMenuList(mMenuView);
        // The favorites grid is built here only when the database already has favorites; otherwise
        // it stays hidden until show calls updateUI.
        List<FavoriteInfo> list = DBUtils.getFavoriteList();
        if (list != null && list.size() != 0) {
            mMenuList.initData(list);
            mMenuList.setVisibility(View.VISIBLE);
        } else {
            mMenuView.setVisibility(View.GONE);
        }

        mFocusButton = mFavButton;
        String address = MarketShareData.getAddress();
        if (address != null) {
            mAddressText.setText(address);
        }
    }

    /**
     * Shows the database count in the favorites label; show calls this every time the screen is
     * displayed.
     */
    public void freshFavButton() {
        TextView textView = (TextView) mFavButton
                .findViewById(R.id.person_fav_button_text);
        textView.setText("收藏夹(" + DBUtils.getFavoriteCount() + ")");
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    /**
     * Always returns true, so no key passes beyond this screen; back hides it.
     */
    @Override
    public boolean handleKeyEvent(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
        } else {
            // Read before the list handles the key. Right from the grid makes FavMenuList drop
            // focus and return unhandled, and the RIGHT case below needs to know the list had
            // focus.
            boolean preIsFocus = mMenuList.isFocus();
            if (!(mMenuView.getVisibility() == View.VISIBLE
                    && mMenuList.isFocus() && mMenuList.handleKeyEvent(keyCode))) {
                switch (keyCode) {
                // Up moves from favorites to login, or to address when login is hidden, and hides
                // the grid; from login it reaches address only while logged out.
                case android.view.KeyEvent.KEYCODE_DPAD_UP: {
                    if (mFocusButton == mFavButton) {
                        if (mLoginButton.getVisibility() == View.VISIBLE) {
                            mFocusButton = mLoginButton;
                        } else {
                            mFocusButton = mAddressButton;
                        }

                        focusButton();
                        mMenuList.setVisibility(View.GONE);

                    } else if (mFocusButton == mLoginButton && !isLogin()) {
                        mFocusButton = mAddressButton;
                        focusButton();
                    }
                }
                    break;
                // Down moves from address to login, or straight to favorites when login is hidden,
                // and from login to favorites; reaching favorites shows the grid.
                case android.view.KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (mFocusButton == mLoginButton) {
                        mFocusButton = mFavButton;
                        focusButton();
                        mMenuList.setVisibility(View.VISIBLE);
                    } else if (mFocusButton == mAddressButton) {
                        if (mLoginButton.getVisibility() == View.VISIBLE) {
                            mFocusButton = mLoginButton;
                        } else {
                            mFocusButton = mFavButton;
                            mMenuList.setVisibility(View.VISIBLE);
                        }
                        focusButton();

                    }
                }
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Left gives focus to the favorites list when its grid is visible and
                    // favorites is selected, and sets the button to a fixed solid color.
                    if (mMenuView.getVisibility() == View.VISIBLE
                            && mFocusButton == mFavButton) {
                        mMenuList.setFocus(true);
                        mFavButton.setBackgroundColor(0xFF7E2A24);
                    }
                }
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Right matters here only when the list had focus before this key, meaning
                    // focus just left the grid; the favorites button gets its focused background
                    // back.
                    if (mFocusButton == mFavButton && preIsFocus) {
                        mFavButton
                                .setBackgroundResource(R.drawable.person_center_button_focus);
                    }
                }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Enter on login calls logout or login depending on mIsLogin, Enter on address
                    // reports an address click, and Enter on favorites does nothing here.
                    if (mFocusButton == mLoginButton) {
                        if (mIsLogin) {
                            if (mListener != null) {
                                mListener.onPersonLogout();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onPersonLogin();
                            }
                        }
                    } else if (mFocusButton == mAddressButton) {
                        if (mListener != null) {
                            mListener.onPersonAddressClick();
                        }
                    }

                }
                    break;

                default:
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Gives mFocusButton the focused alpha and background and the other buttons the plain
     * background; the address branch leaves the favorites icon and label alpha unchanged.
     */
    public void focusButton() {
        if (mFocusButton == mLoginButton) {
            ImageView imgView = (ImageView) mFavButton
                    .findViewById(R.id.person_fav_button_img);
            imgView.setAlpha(UNFOCUS_ALPHA);

            TextView textView = (TextView) mFavButton
                    .findViewById(R.id.person_fav_button_text);
            textView.setAlpha(UNFOCUS_ALPHA);

            imgView = (ImageView) mLoginButton
                    .findViewById(R.id.person_login_button_img);
            imgView.setAlpha(FOCUS_ALPHA);

            textView = (TextView) mLoginButton
                    .findViewById(R.id.person_login_button_text);
            textView.setAlpha(FOCUS_ALPHA);

            mLoginButton.setBackgroundResource(R.drawable.person_center_button_focus);
            mFavButton.setBackgroundColor(BUTTON_BG);
            mAddressButton.setBackgroundColor(Color.TRANSPARENT);
        } else if(mFocusButton == mFavButton){
            ImageView imgView = (ImageView) mFavButton
                    .findViewById(R.id.person_fav_button_img);
            imgView.setAlpha(FOCUS_ALPHA);

            TextView textView = (TextView) mFavButton
                    .findViewById(R.id.person_fav_button_text);
            textView.setAlpha(FOCUS_ALPHA);

            imgView = (ImageView) mLoginButton
                    .findViewById(R.id.person_login_button_img);
            imgView.setAlpha(UNFOCUS_ALPHA);

            textView = (TextView) mLoginButton
                    .findViewById(R.id.person_login_button_text);
            textView.setAlpha(UNFOCUS_ALPHA);

            mLoginButton.setBackgroundColor(BUTTON_BG);
            mFavButton.setBackgroundResource(R.drawable.person_center_button_focus);
            mAddressButton.setBackgroundColor(Color.TRANSPARENT);
        } else if (mFocusButton == mAddressButton) {
            ImageView imgView = (ImageView) mLoginButton
                    .findViewById(R.id.person_login_button_img);
            imgView.setAlpha(UNFOCUS_ALPHA);

            TextView textView = (TextView) mLoginButton
                    .findViewById(R.id.person_login_button_text);
            textView.setAlpha(UNFOCUS_ALPHA);

            mLoginButton.setBackgroundColor(BUTTON_BG);
            mFavButton.setBackgroundColor(BUTTON_BG);
            mAddressButton.setBackgroundResource(R.drawable.person_center_button_focus);
        }
    }

    /**
     * The views change only when mView is set, but mIsLogin becomes true either way; the user info
     * view is loaded with the stored token and shown.
     */
    public void userLogined() {
        if (mView != null) {
            ImageView imgView = (ImageView) mLoginButton
                    .findViewById(R.id.person_login_button_img);
            imgView.setImageResource(R.drawable.persion_center_unlogin_button);

            TextView textView = (TextView) mLoginButton
                    .findViewById(R.id.person_login_button_text);
            textView.setText("退出账号");

            String token = MarketShareData.getUserToken();
            new UserInfoLoader(mUserInfo).load(token);
            mUserInfo.setVisibility(View.VISIBLE);
        }
        mIsLogin = true;
    }

    /**
     * Stores an empty token, which the isEmpty check in onCreate reads as logged out, and loads
     * the user info view with a null token.
     */
    public void userLogout() {
        ImageView imgView = (ImageView) mLoginButton
                .findViewById(R.id.person_login_button_img);
        imgView.setImageResource(R.drawable.person_center_login_button);

        TextView textView = (TextView) mLoginButton
                .findViewById(R.id.person_login_button_text);
        textView.setText("登录账号");
        mIsLogin = false;
        MarketShareData.putUserToken("");

        if (mUserInfo != null) {
            new UserInfoLoader(mUserInfo).load(null);
        }

    }

    @Override
    public void onLoginSuccess() {
        userLogined();

        if (mListener != null) {
            mListener.onPersonLoginSuccess();
        }
    }

    public FavMenuList getFavMenu() {
        return mMenuList;
    }

    public void setAddressText(String text) {
        if (mAddressText != null) {
            mAddressText.setText(text);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mFocusButton == mFavButton) {
            mMenuList.setVisibility(View.VISIBLE);
        }
        mMenuList.updateUI();
        freshFavButton();
    }

    /**
     * Takes focus out of the favorites list and gives the favorites button its focused background.
     */
    public void reset() {
        mMenuList.reset();
        mFavButton.setBackgroundResource(R.drawable.person_center_button_focus);
    }

    @Override
    public void onLoginBegin() {
        // runOnUiThread lets this callback arrive from any thread, because the web view must
        // change on the UI thread.
        MainActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mUserInfo != null) {
                    mUserInfo
                            .loadUrl("file:///android_asset/html/loading.html");
                }
            }
        });
    }

    @Override
    public void onLoginFailure() {
        // Shows the bundled error page in the user info view, also on the UI thread.
        MainActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mUserInfo != null) {
                    mUserInfo.loadUrl("file:///android_asset/html/error.html");
                }
            }
        });
    }
}
