/*
 * Sends a family-purchase request for one item and a phone number by HTTP GET, then reports the
 * outcome by toast and by an analytics event. sendContent stores the PlayInfo in a field and
 * starts the Loader with this object as its callback, and onLoaderFinished later reads that field,
 * so each instance serves one request at a time. Toasts and the analytics event are posted to the
 * main activity's UI handler rather than shown directly from the callbacks.
 */
package com.dornero.tv.children;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.NetBaseInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.CommonUtils;
import com.dornero.tv.util.DeviceUtil;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ChildrenHelpLoader implements ILoaderCallback {

	private Loader mLoader;

	// 播放的视频信息
	private PlayInfo mInfo;

	public ChildrenHelpLoader() {

		// The loader reports back through this object's ILoaderCallback methods.
		this.mLoader = new Loader(this);
	}

	public void sendContent(PlayInfo info, String phone) {

		this.mInfo = info;

		this.mLoader.setMethod(HttpUtils.METHOD_GET);

		// 获取MAC地址
		String mac = DeviceUtil.getMacAddress(MainActivity.getInstance());

		// The request carries the phone number, the item's commodity code and this device's MAC
		// address as query parameters.
		String url = "http://api.tvmall.example/ess-service/api/v1/account/familyBuy?phone=" + phone
				+ "&commodity_id=" + info.getCommodity_code() + "&mac=" + mac;

		this.mLoader.load(url);
	}

	@Override
	public void onLoaderStart() {

	}

	@Override
	public void onDataReceive(byte[] data, int size) {

	}

	@Override
	public void onLoaderFinished(byte[] data) {
		String result;
		// The origin is read before parsing so that the analytics event carries it whatever the
		// outcome.
		String origin = MarketReport.getOrigin();
		try {

			String retContent = new String(data, "UTF-8");
			Log.d("devlog", "ChildrenBuyLoader Finished=" + retContent);

			NetBaseInfo info = JSON.parseObject(retContent, NetBaseInfo.class);

			// Any retcode other than "200" is treated as the daily family-purchase quota being
			// used up; for example "500" still yields result_childhelp_failure_over.
			if (!info.getRetcode().equals("200")) {

				MainActivity.getInstance().getUIhandler().post(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.getInstance(),
								"发送失败！今日儿女帮购次数已用完",
								Toast.LENGTH_SHORT).show();
					}
				});

				result = "result_childhelp_failure_over";

			} else {

				// Only on success is the purchase also reported through MarketReport.
				MainActivity.getInstance().getUIhandler().post(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.getInstance(),
								"儿女帮购信息发送成功", Toast.LENGTH_SHORT).show();
					}
				});

				// 上报儿女帮购成功
				MarketReport.reportChildHelpSuccess(mInfo,
						MainActivity.getInstance());

				result = "result_childhelp_success";
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			// A decoding failure and a JSON parse failure both map to the same unknown-failure
			// result, and neither shows a toast.
			result = "result_childhelp_failure_unkown";

		} catch (JSONException e) {
			e.printStackTrace();

			result = "result_childhelp_failure_unkown";
		}

		// The event map starts from the shared Umeng fields, then adds the product, origin and
		// result under the "childrenhelp" event.
		final HashMap<String, String> hashMap = MainActivity.getInstance()
				.reportToUmengCommon();

		hashMap.put("product_id",
				CommonUtils.safeString(mInfo.getCommodity_code()));
		hashMap.put("origin",
				CommonUtils.safeString(origin));
		hashMap.put("result",
				CommonUtils.safeString(result));

		// 儿女帮购
		Log.i("MobclickAgent", "RESULT_CHILDHELP");
		// The log line is written regardless; the event itself is sent only when sIsUpToUmeng is
		// set.
		if (MainActivity.sIsUpToUmeng) {
			MainActivity.getInstance().getUIhandler().post(new Runnable() {
				public void run() {

					MobclickAgent.onEvent(MainActivity.getInstance(),
							"childrenhelp", hashMap);
				}
			});
		}
	}

	@Override
	public void onLoaderError(String error) {

		// A network error only shows a toast and logs; unlike onLoaderFinished, it sends no
		// analytics event.
		MainActivity.getInstance().getUIhandler().post(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.getInstance(),
						"发送儿女帮购信息失败！请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});

		Log.d("devlog", "ChildrenBuyLoader error=" + error);
	}

	@Override
	public void onLoaderSizeReturn(int size) {

	}

}
