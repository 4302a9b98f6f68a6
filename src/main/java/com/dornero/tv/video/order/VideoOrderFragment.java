/*
 * Shows a tip saying a reserved product is now on air, built from the title, commodity_code and
 * channelIndex extras of the host activity's intent. These are the same keys VideoOrderService
 * puts on its tip intent. Enter opens MainActivity on that channel and closes the tip. Back
 * reports the close and finishes. Auto-hide just finishes, and the arrow keys are ignored.
 */
package com.dornero.tv.video.order;

import android.content.Intent;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.framework.AutoCloseFragment;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.report.MarketReport;

public class VideoOrderFragment extends AutoCloseFragment implements AutoCloseFragment.AutoCloseListener {

	public VideoOrderFragment(BestvActivity activity) {
		super(activity);
	}

	private int channelIndex;
	private PlayInfo playInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.play_tip);
		Intent intent = getActivity().getIntent();
		TextView txtTitleView = (TextView) findViewById(R.id.play_tip_title);
		TextView txtInfoView = (TextView) findViewById(R.id.play_tip_info);
		String title = intent.getStringExtra("title");
		String commodityCode = intent.getStringExtra("commodity_code");
		// Defaults to -1 when the extra is missing, and that value is passed on unchanged to
		// MainActivity.
		channelIndex = intent.getIntExtra("channelIndex", -1);
		// This PlayInfo carries only the code and title, which is all the report calls receive.
		playInfo = new PlayInfo();
		playInfo.setCommodity_code(commodityCode);
		playInfo.setTitle(title);
		txtTitleView.setText(title);
		txtInfoView.setText("您预约的商品正在播出");
		// Registers this fragment as its own listener so the key and auto-hide callbacks below are
		// delivered.
		this.setListener(this);
	}

	public void startMainActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("channelIndex", channelIndex);
		getActivity().startActivity(intent);
		MarketReport.reportPlayTip(playInfo, "result_play_tip_button_click",
				"type_play_tip_app_outside", getActivity());
	}

	@Override
	public void onAutoKeyBack() {
		MarketReport.reportPlayTip(playInfo, "result_play_tip_close_back",
				"type_play_tip_app_inside", getActivity());
		getActivity().finish();
	}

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

	@Override
	public void onAutoHide() {
		getActivity().finish();
	}

	@Override
	public void onAutoKeyEnter() {
		startMainActivity();
		// Finishing comes after startMainActivity, which still needs getActivity() to start the
		// activity and send the report.
		getActivity().finish();
	}
}
