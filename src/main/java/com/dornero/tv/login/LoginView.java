/*
 * Login screen that pairs a menu of login methods with either a QR code or a phone input pane. Key
 * focus moves between the menu and the input whenever the focused pane declines a key. onCreate
 * builds both panes and starts the QR request through a LoginLoader, whose callbacks this class
 * receives. show starts a LoginCheckLoader, which the back key and a submitted password stop. When
 * the input pane calls onDisplayPwView with a phone number, the password view appears, and its IME
 * done action posts the login and detaches the view.
 */
package com.dornero.tv.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.UriTo2D;

/**
 * Login page.
 */
public class LoginView extends BestvFragment implements LoginInput.OnButtonListener,
		LoginMenu.OnMenuSelectListener, LoginLoaderListener {

	protected static final int FOCUS_BACKGROUND = R.drawable.key_focus_bg;
	protected static final int UNFOCUS_COLOR =0x29ffffff;

	private LoginBase mFocus = null;

	private LoginInput mInput;

	private LoginMenu mMenu;

	private ImageView mQrCode;

	private RelativeLayout mQrCodeBg;
	
	private LoginListener mListener = null;
	
	private LoginCheckLoader mCheckLoader = null;
	
	private TextView mLoginAreaTip;
	
	private View mPasswordView;
	
	private EditText mPwEdit;
	
	private View mLoginArea;
	

	public LoginView(BestvActivity parent) {
		super(parent);
	}

	@Override
	public void onCreate() {
		setContentView(R.layout.login_view);

		View input = findViewById(R.id.phone_input);
		mInput = new LoginInput(input);
		mInput.setListener(this);

		View menu = findViewById(R.id.login_menu);
		mMenu = new LoginMenu(menu);
		mMenu.setMenuSelectListener(this);

		// The menu holds key focus first, matching the highlight LoginMenu draws on row 0.
		mFocus = mMenu;

		mQrCode = (ImageView) findViewById(R.id.qrcode_img);

		mQrCodeBg = (RelativeLayout) findViewById(R.id.qrcode_img_bg);
		
		mLoginAreaTip = (TextView) findViewById(R.id.login_area_tip);
		
		new LoginLoader(this).loadQrCode();
		
		
		mPasswordView = findViewById(R.id.input_password);
		mPwEdit = (EditText) mPasswordView.findViewById(R.id.pw_edit);
		
		mLoginArea = findViewById(R.id.login_area);
	}

	/**
	 * Returns to the layout onCreate leaves: password view hidden, menu focused, input cleared and
	 * login area shown.
	 */
	public void reset(){
		mPasswordView.setVisibility(View.GONE);
		mFocus = mMenu;
		mMenu.setFocus(true);
		mInput.reset();
		mLoginAreaTip.setVisibility(View.VISIBLE);
		mLoginArea.setVisibility(View.VISIBLE);
	}
	
	public void setListener(LoginListener listener) {
		mListener = listener;
	}
	
	
	/**
	 * Consumes every key. Back closes the screen and stops the check loader created in show, so
	 * show must have run first. Other keys go to the focused pane, and a false return swaps focus
	 * to the other pane.
	 */
	@Override
	public boolean handleKeyEvent(int keyCode) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			detachView();
			mCheckLoader.stop();
			MarketReport.reportLoginData("result_login_cancel", MainActivity.getInstance());
		}else if (mFocus == mMenu) {
			if (!mFocus.handleKeyEvent(keyCode)) {
				mFocus.setFocus(false);
				mFocus = mInput;
				mFocus.setFocus(true);
			}
		} else if (mFocus == mInput) {
			if (!mFocus.handleKeyEvent(keyCode)) {
				mFocus.setFocus(false);
				mFocus = mMenu;
				mFocus.setFocus(true);
			}
		}

		return result;
	}

	@Override
	public void onRetry(String currentCode) {

	}

	/**
	 * Row 0 shows the QR code and hides the input. Row 1 does the reverse, puts the input in
	 * password mode and clears it.
	 */
	@Override
	public void onItemSelected(int position) {
		switch (position) {
		case 0:
			mQrCodeBg.setVisibility(View.VISIBLE);
			mInput.setVisibility(View.GONE);
			mInput.setInputPassword(false);
			break;

		case 1:
			mQrCodeBg.setVisibility(View.GONE);
			mInput.setVisibility(View.VISIBLE);
			mInput.setInputPassword(true);
			mInput.reset();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCodeComplete() {
		if (mListener != null) {
			mListener.onLoginSuccess();
			detachView();
		}
	}

	@Override
	public void onDisplayPwView(final String phoneCode) {
		mPasswordView.setVisibility(View.VISIBLE);
		mLoginArea.setVisibility(View.GONE);
		mLoginAreaTip.setVisibility(View.GONE);
		mPasswordView.requestFocus();
		// The login request is sent only when a LoginListener is set, but the keyboard is hidden
		// and the view detached either way.
		mPwEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					if(mListener!=null){
						new LoginLoader(LoginView.this).postUserInfo(phoneCode, mPwEdit.getText().toString());
						mCheckLoader.stop();
						mListener.onLoginBegin();
					}
					InputMethodManager imm =(InputMethodManager)mPwEdit.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(mPwEdit.getWindowToken(), 0);
					}
					detachView();
					return true;
				}
				return false;
			}
		});
		
		// Back is caught on both the edit field and its container, since either can hold focus
		// while the password view is shown. Each stops the check loader.
		mPwEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					detachView();
					mCheckLoader.stop();
					return true;
				}
				return false;
			}
			
		});
		mPasswordView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					detachView();
					mCheckLoader.stop();
					return true;
				}
				return false;
			}
			
		});
		
	}
	
	
	/**
	 * Posted to the UI handler so the detach and listener call run on that handler's thread. The
	 * view is detached only if still visible, because the password path already detaches it on
	 * submit.
	 */
	@Override
	public void onLoadLoginSuccess() {
		MainActivity.getInstance().getUIhandler().post(new Runnable() {
			@Override
			public void run() {
		if (isVisible()) {
			detachView();
		}
		if (mListener != null) {
			mListener.onLoginSuccess();
		}
			}
		});
	}

	/**
	 * Unlike success, this calls the listener directly on whatever thread reported the failure.
	 */
	@Override
	public void onLoadLoginFailure() {
		if (mListener != null) {
			mListener.onLoginFailure();
		}
	}
	
	@Override
	public void show() {
		super.show();
		mCheckLoader = new LoginCheckLoader(this);
		mCheckLoader.startCheck();
	} 
	
	@Override
	public void onContentSend(String currentCode) {
	}

	@Override
	public void onQrcodeURLCallback(final String url) {
		MainActivity.getInstance().getUIhandler().post(new Runnable() {
			@Override
			public void run() {
				// The logo is decoded from resources and passed with the URL to
				// UriTo2D.createImage. login_qr_img_width is given for both sizes, so the image is
				// square.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.qrcode_icon_width);
				options.outHeight = options.outWidth;
				options.inJustDecodeBounds = false;

				Bitmap logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.qrcode_icon, options);
				mQrCode.setImageBitmap(UriTo2D.createImage(url, logoBitmap,
					getActivity().getResources().getDimensionPixelSize(R.dimen.login_qr_img_width),
					getActivity().getResources().getDimensionPixelSize(R.dimen.login_qr_img_width),
					getActivity().getResources().getDimensionPixelSize(R.dimen.input_key_top_margin)));

			}
		});
	}

	public interface LoginListener {
		void onLoginBegin();

		void onLoginSuccess();

		void onLoginFailure();
	}

}
