/*
 * Fragment where the user enters a phone number to ask a family member to buy the current item.
 * setPlayInfo supplies the item, and show fills in its image, title and price and resets the sent
 * flag. The LoginInput widget handles key input and calls back into this class. A valid number
 * starts a ChildrenHelpLoader request and notifies the ChildrenBuyListener, while leaving with
 * Back before any send records a cancel event.
 */
package com.dornero.tv.children;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.login.LoginInput;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.CommonUtils;
import com.dornero.tv.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ChildrenHelpView extends BestvFragment implements
		LoginInput.OnButtonListener {

	// 儿女帮购监听
	private ChildrenBuyListener mListener = null;
	// 输入框
	private LoginInput mInput;

	// 图片
	private ImageViewExtend mImage = null;
	// 标题
	private TextView mTitle = null;
	// 价格
	private TextView mPrice = null;

	// 播放的视频信息
	private PlayInfo mInfo = null;

	// 是否点击了发送
	private boolean mDoneSend = false;

	/**
	 * Callbacks to the host: onSendContent receives the trimmed, validated number, and onEnter
	 * fires from onRetry.
	 */
	public interface ChildrenBuyListener {

		// 确定
		public void onSendContent(String content);

		public void onEnter();
	}

	public ChildrenHelpView(BestvActivity parent) {
		super(parent);
	}

	public void setPlayInfo(PlayInfo info) {
		this.mInfo = info;
	}

	@Override
	public void onCreate() {

		setContentView(R.layout.children_buy_phone);

		View root = findViewById(R.id.phone_input);

		mInput = new LoginInput(root);
		mInput.setVisibility(View.VISIBLE);
		mInput.setNeedHistory(true);
		mInput.setListener(this);
		mInput.setFocus(true);
		mInput.setNoNext();

		mImage = (ImageViewExtend) findViewById(R.id.children_buy_info_img);
		mTitle = (TextView) findViewById(R.id.children_buy_title);
		mPrice = (TextView) findViewById(R.id.children_buy_price);

		// 输入框获得焦点
		mInput.focusOnMenu();
	}

	public void setListener(ChildrenBuyListener listener) {
		this.mListener = listener;
	}

	/**
	 * The phone argument is ignored; this only asks the host to proceed through onEnter.
	 */
	@Override
	public void onRetry(String phone) {

		if (mListener != null) {
			mListener.onEnter();
		}
	}

	@Override
	public boolean handleKeyEvent(int keyCode) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 退出儿女帮购输入手机号码框
			detachView();

			// mDoneSend is set only when a valid number was sent with non-null play info, and it
			// is cleared on each show, so a cancel is logged for a visit that ended without a
			// send.
			if (!mDoneSend) {

				// 儿女帮购退出
				Log.i("MobclickAgent", "RESULT_CHILDHELP_CNACEL");
				final HashMap<String, String> hashMap = MainActivity
						.getInstance().reportToUmengCommon();
				// Without play info the event simply omits product_id.
				if (mInfo != null) {
					hashMap.put("product_id",
							CommonUtils.safeString(mInfo.getCommodity_code()));
				}
				hashMap.put("origin",
						CommonUtils.safeString(MarketReport.getOrigin()));
				hashMap.put("result",
						CommonUtils
								.safeString("result_childhelp_cnacel"));

				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler()
							.post(new Runnable() {
								public void run() {

									MobclickAgent.onEvent(MainActivity
											.getInstance(),
											"childrenhelp",
											hashMap);
								}
							});
				}
			}

			// The stored origin is cleared on every Back press, whether or not a send happened.
			MarketReport.clearOrigin();

		} else { // 输入事件
			// All other keys go to the input widget; the true returned below keeps every key, Back
			// included, from propagating.
			mInput.handleKeyEvent(keyCode);
		}

		// 阻止事件传递
		return true;
	}

	@Override
	public void onCodeComplete() {

	}

	@Override
	public void onDisplayPwView(String phone) {

	}

	@Override
	public void onContentSend(String content) {

		// 验证手机号码是否正确
		if (!CommonUtils.isPhoneNO(content)) {
			Toast.makeText(this.getActivity(), "手机号码不正确！", Toast.LENGTH_SHORT)
					.show();

		} else {
			// With no play info nothing is sent to the server, but the listener is still told the
			// number.
			if (mInfo != null) {
				mDoneSend = true;
				new ChildrenHelpLoader().sendContent(mInfo, content.trim());
			}

			if (mListener != null) {
				mListener.onSendContent(content.trim());
			}
		}
	}

	/*
	 * 每次页面显示都回掉
	 */

	@Override
	public void show() {
		super.show();

		// Reset on every display so that a cancel is reported again for this visit.
		this.mDoneSend = false;

		if (mInfo != null) {
			ImageLoader.getInstance().loadImage(mInfo.getImage_url(), mImage);

			mTitle.setText(mInfo.getTitle());

			// %1.2f prints two decimals; for example, a price of 9.5 shows as ¥9.50.
			mPrice.setText("¥"
					+ String.format("%1.2f", mInfo.getPrice()));
		}
	}

}
