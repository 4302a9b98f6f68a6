/*
 * Exposes a player API by logging entry and exit of each call and forwarding it to one
 * BesTVMediaPlayerAdapter, which the constructor creates. destroy() sets that adapter to null.
 * After that the null-checked methods do nothing and return defaults: 0, false, null, or -1 from
 * get3DMode. The seek variants convert seconds or an HH:MM:SS string to milliseconds, then reach
 * the adapter's setSeekTimeAsync through setSeekMSTimeEx. getTotalTime and getCurrentTime scale
 * the adapter's values down by 1000. The usual order is to set a source with setPlayUrl or
 * setMultiCDNPlayUrls and then call play(); play(String) does both steps in one call.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds one adapter for its whole life and has no way to replace it, so after destroy() the
 * instance should be discarded and a new one constructed.
 */
public class BesTVMediaPlayer {

	/**
	 * VIDEO_SIZE_SMALL and VIDEO_SIZE_FULL are passed to setVideoMode, which forwards them
	 * unchanged; the adapter decides what each value does.
	 */
	public static final int VIDEO_SIZE_SMALL = 0;
	public static final int VIDEO_SIZE_FULL = 1;
	/**
	 * Returned by the static getVersion(), which the constructor and play() also write to the log.
	 */
	private static final String VERSION = "3.0.10";
	private static final String TAG = "BesTVMediaPlayer";
	private BesTVMediaPlayerAdapter mAdapter = null;

	/**
	 * 默认构造函数
	 * */
	public BesTVMediaPlayer() {
		// Passes null for both arguments, and the two-argument constructor skips null values, so
		// the listener and context stay unset until setEventListener and setContext are called.
		this(null, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param c
	 *            设置播放上下文 推荐使用ApplicationContext
	 * @param listenner
	 *            事件接收接口，以此接收播放中的各种事件
	 * */
	public BesTVMediaPlayer(Context c, IBesTVMPEventListener listenner) {
		utils.LOGD(
				TAG,
				"enter BesTVMediaPlayer(). listenner=" + listenner
						+ ". getVersion = " + getVersion());

		// The adapter is created even when both arguments are null, so every forwarding method has
		// a target until destroy().
		mAdapter = new BesTVMediaPlayerAdapter();
		if (listenner != null)
			mAdapter.setEventListener(listenner);

		if (c != null)
			mAdapter.setContext(c);

		utils.LOGD(TAG, "leave BesTVMediaPlayer : mAdapter = " + mAdapter);

	}

	/**
	 * 设置图像大小
	 * 
	 * @param mode
	 *            VIDEO_SIZE_FULL为全屏显示，VIDEO_SIZE_SMALL为指定区域显示
	 * */
	public void setVideoMode(int mode) {
		// Calls the adapter directly, so after destroy() this throws NullPointerException.
		mAdapter.setVideoMode(mode);
	}

	/**
	 * Unlike the constructor, this also forwards a null listener to the adapter.
	 */
	public void setEventListener(IBesTVMPEventListener listener) {
		if (mAdapter != null) {
			mAdapter.setEventListener(listener);
		}
	}

	/**
	 * 设置播放器渠道标识。
	 * 
	 * @param nType
	 *            渠道标识
	 * 
	 */
	public void setProxyType(int nType) {
		if (mAdapter != null) {
			mAdapter.setProxyType(nType);
		}
	}

	/**
	 * 销毁播放器
	 */
	public void destroy() {
		utils.LOGD(TAG, "enter destroy : mAdapter = " + mAdapter);

		// Clearing the field is what turns later null-checked calls into no-ops. A second
		// destroy() finds null and only logs.
		if (mAdapter != null) {
			mAdapter.destroy();
			mAdapter = null;
		}
		utils.LOGD(TAG, "leave destroy : mAdapter = " + mAdapter);

	}

	/**
	 * 设置播放源
	 * 
	 * @param url
	 *            播放源url地址
	 * @return 固定返回0
	 * */
	public int setPlayUrl(String url) {
		utils.LOGD(TAG, "enter setPlayUrl : url = " + url + ", mAdapter = "
				+ mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			mAdapter.setPlayUrl(url);
		}

		utils.LOGD(TAG, "leave setPlayUrl.");
		return ret;
	}

	/**
	 * 设置播放源
	 * 
	 * @param url
	 *            播放源url地址
	 * @param isLive
	 *            是否是直播流
	 * @return 固定返回0
	 */

	public int setPlayUrl(String url, boolean isLive) {
		utils.LOGD(TAG, "enter setPlayUrl : url = " + url + " isLive=" + isLive
				+ ", mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			mAdapter.setPlayUrl(url, isLive);
		}
		utils.LOGD(TAG, "leave setPlayUrl.");
		return ret;
	}

	/**
	 * 设置播放源的header信息
	 * 
	 * @param url
	 *            播放源url地址
	 * @param headers
	 *            播放源的header信息(如：userAgent)
	 * @param isLive
	 *            是否是直播流
	 * @return 固定返回0
	 */
	public int setPlayUrl(String url, Map<String, String> headers,
			boolean isLive) {
		utils.LOGD(TAG, "enter setPlayUrl : url = " + url + ",headers = "
				+ headers + ",isLive = " + isLive + ", mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			mAdapter.setPlayUrl(url, headers, isLive);
		}
		utils.LOGD(TAG, "leave setPlayUrl.");
		return ret;
	}

	/**
	 * 设置多CDN播放地址。 ArrayList存放多个不同CDN(内容分发网络)的播放url。
	 * 
	 * @param urls
	 *            放多CDN地址的ArrayList
	 * @return 固定返回0
	 */
	public int setMultiCDNPlayUrls(ArrayList<String> urls) {
		utils.LOGD(TAG, "enter setMultiCDNPlayUrls : urls = " + urls
				+ ", mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			mAdapter.setMultiCDNPlayUrls(urls);
		}
		utils.LOGD(TAG, "leave setMultiCDNPlayUrls.");
		return ret;
	}

	/**
	 * 设置多CDN播放地址。 ArrayList存放多个不同CDN(内容分发网络)的播放url。
	 * 
	 * @param urls
	 *            放多CDN地址的ArrayList
	 * @param isLive
	 *            是否是直播流
	 * @return 固定返回0
	 */
	public int setMultiCDNPlayUrls(ArrayList<String> urls, boolean isLive) {
		utils.LOGD(TAG, "enter setMultiCDNPlayUrls : urls = " + urls
				+ ",isLive = " + isLive + ", mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			mAdapter.setMultiCDNPlayUrls(urls, isLive);
		}
		utils.LOGD(TAG, "leave setMultiCDNPlayUrls.");
		return ret;
	}

	/**
	 * 设置多CDN播放地址。 ArrayList存放多个不同CDN(内容分发网络)的播放url。
	 * 
	 * @param urls
	 *            放多CDN地址的ArrayList
	 * @param headers
	 *            播放源的header信息(如：userAgent)
	 * @param isLive
	 *            是否是直播流
	 * @return 固定返回0
	 */
	public int setMultiCDNPlayUrls(ArrayList<String> urls,
			Map<String, String> headers, boolean isLive) {
		utils.LOGD(TAG, "enter setMultiCDNPlayUrls : urls = " + urls
				+ ",headers = " + headers + ",isLive = " + isLive
				+ ", mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			mAdapter.setMultiCDNPlayUrls(urls, headers, isLive);
		}
		utils.LOGD(TAG, "leave setMultiCDNPlayUrls.");
		return ret;
	}

	/**
	 * 直接对一个url进行播放,相当于调用{@link #setPlayUrl}（String url）后调用 {@link #play()}
	 * 
	 * @param url
	 *            播放源url地址
	 */
	public int play(String url) {
		// Uses the one-argument setPlayUrl, so no headers and no live flag reach the adapter. For
		// those, call another overload and then play().
		setPlayUrl(url);
		return play();
	}

	/**
	 * 播放媒体
	 */
	public int play() {
		utils.LOGD(TAG, "enter play: version = " + getVersion() + ", mPlayer = "
				+ mAdapter);

		// The result is 0 even after destroy(), so the return value cannot tell a caller whether
		// playback was requested.
		if (mAdapter != null) {
			mAdapter.play();
		}
		utils.LOGD(TAG, "leave play.");
		return 0;
	}

	public int pause() {
		utils.LOGD(TAG, "enter pause : mPlayer = " + mAdapter);
		if (mAdapter != null)
			mAdapter.pause();
		utils.LOGD(TAG, "leave pause.");
		return 0;
	}

	public int unpause() {
		utils.LOGD(TAG, "enter unpause : mAdapter = " + mAdapter);
		if (mAdapter != null)
			mAdapter.unpause();
		utils.LOGD(TAG, "leave unpause.");
		return 0;
	}

	public int stop() {
		utils.LOGD(TAG, "enter stop : mAdapter = " + mAdapter);
		if (mAdapter != null)
			mAdapter.stop();
		utils.LOGD(TAG, "leave stop.");
		return 0;
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		utils.LOGD(TAG, "enter release : mAdapter = " + mAdapter);
		if (mAdapter != null)
			mAdapter.release();
		utils.LOGD(TAG, "leave release.");
	}

	/**
	 * 关闭播放器
	 */
	public int close() {
		utils.LOGD(TAG, "enter close : mAdapter = " + mAdapter);

		if (mAdapter != null) {
			mAdapter.close();
		}
		utils.LOGD(TAG, "leave close.");
		return 0;
	}

	/**
	 * 设置播放器窗口位置及大小
	 * 
	 * @param x
	 *            播放窗口x坐标
	 * @param y
	 *            播放窗口y坐标
	 * @param w
	 *            播放窗口宽
	 * @param h
	 *            播放窗口高
	 * @return 固定返回0
	 */
	public int setMediaPlayerWin(int x, int y, int w, int h) {
		utils.LOGD(TAG, "enter setMediaPlayerWin : x = " + x + ", y = " + y
				+ ", w = " + w + ", h = " + h + ")");

		if (mAdapter != null) {

			mAdapter.setMediaPlayerWin(x, y, w, h);
		}

		utils.LOGD(TAG, "leave setMediaPlayerWin.");
		return 0;
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param ms
	 *            单位毫秒
	 */
	public int setSeekMSTimeEx(int ms) {
		utils.LOGD(TAG, "enter setSeekMSTimeEx : ms = " + ms + ", mAdapter = "
				+ mAdapter);

		if (mAdapter != null) {
			// Every seek method ends here, and the value passed to the adapter is always in
			// milliseconds.
			mAdapter.setSeekTimeAsync(ms);
		}
		utils.LOGD(TAG, "leave setSeekMSTimeEx.");
		return 0;
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param second
	 *            单位秒
	 */
	public int setSeekTimeEx(int second) {

		// Scales seconds to milliseconds, e.g. 90 becomes 90000. Inputs above 2147483 overflow
		// int.
		return setSeekMSTimeEx(second * 1000);
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param time
	 *            设置时间点，格式为 HH:MM:SS
	 */
	public int setSeekTime(String time) {
		utils.LOGD(TAG, "enter setSeekTime : time = " + time + ", mAdapter = "
				+ mAdapter);
		// Reads fixed character positions, so the text needs at least 8 characters, with number
		// pairs at 0-1, 3-4 and 6-7; the separators are not checked. A shorter string throws
		// StringIndexOutOfBoundsException, null throws NullPointerException, and non-numeric pairs
		// throw NumberFormatException.
		String hour_str = time.substring(0, 2);
		String minu_str = time.substring(3, 5);
		String seco_str = time.substring(6, 8);

		int hour = Integer.parseInt(hour_str);
		int minu = Integer.parseInt(minu_str);
		int seco = Integer.parseInt(seco_str);

		// For example, "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000 ms. Even 99:99:99 gives
		// 362439000, which fits in an int.
		int ms = (hour * 3600 + minu * 60 + seco) * 1000;
		int ret = setSeekMSTimeEx(ms);

		utils.LOGD(TAG, "leave setSeekTime.");
		return ret;
	}

	public String getUrl() {
		utils.LOGD(TAG, "enter getUrl.");
		String url = null;
		if (mAdapter != null)
			url = mAdapter.getUrl();

		utils.LOGD(TAG, "leave getUrl : return " + url);
		return url;
	}

	/**
	 * 获取当前总时长
	 */
	public int getTotalTime() {
		utils.LOGD(TAG, "enter getTotalTime : mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			// Integer division truncates: an adapter value of 125999 gives 125. The method returns
			// 0 after destroy(), and also when the adapter reports less than 1000.
			ret = mAdapter.getTotalTime()/1000;
		}

		utils.LOGD(TAG, "leave getTotalTime : total_time = " + ret );
		return ret;
	}

	public int getCurrentTime() {

		utils.LOGD(TAG, "enter getCurrentTime : mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			// Uses the same division as getTotalTime, so the two results share a unit and can be
			// compared directly.
			ret = mAdapter.getCurrentTime()/1000;
		}

		utils.LOGD(TAG, "leave getCurrentTime : cur_time = " + ret);
		return ret;

	}

	public int getBufferPercent() {
		utils.LOGD(TAG, "enter getBufferPercent : mAdapter = " + mAdapter);
		int ret = 0;
		if (mAdapter != null) {
			// Returns the adapter's getCachePercent value unchanged, or 0 after destroy().
			ret = mAdapter.getCachePercent();
		}

		utils.LOGD(TAG, "leave getBufferPercent.");
		return ret;
	}

	public int getPlayState() {
		utils.LOGD(TAG, "enter getPlayState : mAdapter = " + mAdapter);

		int ret = 0;
		if (mAdapter != null) {
			ret = mAdapter.getPlayState();
		}
		utils.LOGD(TAG, "leave getPlayState : ret = " + ret);
		return ret;
	}

	/**
	 * 是否处于播放状态
	 */
	public boolean isPlaying() {
		utils.LOGD(TAG, "enter isPlaying : mAdapter = " + mAdapter);
		boolean ret = false;
		if (mAdapter != null)
			ret = mAdapter.isPlaying();
		utils.LOGD(TAG, "leave isPlaying : ret = " + ret);
		return ret;
	}

	/**
	 * 是否为广告
	 */
	public boolean ifAD() {
		utils.LOGD(TAG, "enter ifAD : mAdapter = " + mAdapter);
		boolean ret = false;
		if (mAdapter != null)
			ret = mAdapter.ifAD();
		utils.LOGD(TAG, "leave ifAD : ret = " + ret);
		return ret;
	}

	public void setBookMark(int bookMark) {
		utils.LOGD(TAG, "enter setBookMark (" + bookMark + "): mAdapter = "
				+ mAdapter);
		if (mAdapter != null)
			mAdapter.setBookMark(bookMark);
		utils.LOGD(TAG, "leave setBookMark()");
	}

	/**
	 * 获取当前断点时间。
	 * 
	 * @return 返回当前断点时间
	 */
	public int getBookMark() {
		utils.LOGD(TAG, "enter getBookMark : mAdapter = " + mAdapter);

		int ret = 0;
		if (mAdapter != null)
			ret = mAdapter.getBookMark();
		utils.LOGD(TAG, "leave getBookMark : ret = " + ret);
		return ret;
	}

	/**
	 * 设置video view显示模式为2D，3D或3D转2D。
	 * 
	 * @param type
	 *            显示模式
	 * 
	 * @return 固定返回0
	 */
	public int set3DMode(int type) {
		utils.LOGD(TAG, "enter set3DMode : type = " + type);
		if (mAdapter != null) {
			mAdapter.set3DMode(type);
		}
		utils.LOGD(TAG, "leave set3DMode.");
		return 0;
	}

	/**
	 * 获取video view的显示模式。
	 * 
	 * @return int 显示模式，播放器不存在时返回-1
	 */
	public int get3DMode() {
		int type = -1;
		utils.LOGD(TAG, "enter get3DMode.");

		if (mAdapter != null) {
			type = mAdapter.get3DMode();
		}

		utils.LOGD(TAG, "leave get3DMode : return " + type);
		return type;
	}

	/**
	 * 设置MediaPlayer是否循环播放。
	 * 
	 * @param looping
	 *            true：循环播放，播放结束后重新开始播放。
	 * 
	 */
	public void setLooping(boolean looping) {
		utils.LOGD(TAG, "enter setLooping:" + looping);
		if (mAdapter != null) {
			mAdapter.setLooping(looping);
		}
		utils.LOGD(TAG, "leave setLooping.");
	}

	/**
	 * 设置播放源的header信息
	 * 
	 * @param headers
	 *            播放源的header信息(如：userAgent)
	 */
	public void setHeaders(Map<String, String> headers) {
		utils.LOGD(TAG, "enter setHeaders:" + headers);
		if (mAdapter != null) {
			mAdapter.setHeaders(headers);
		}
		utils.LOGD(TAG, "leave setHeaders.");

	}

	/**
	 * 预加载
	 */
	public void preLoad() {
		utils.LOGD(TAG, "enter preLoad.");
		if (mAdapter != null) {
			mAdapter.preLoad();
		}
		utils.LOGD(TAG, "leave preLoad.");

	}

	/**
	 * 得到推荐片源地址
	 * 
	 * @return 返回推荐片源地址；播放器不存在时返回null
	 * 
	 */
	public String getAdRelationURL() {
		utils.LOGD(TAG, "enter getAdRelationURL.");
		// The result is null both after destroy() and when the adapter itself returns null.
		String adRelationURL = null;
		if (mAdapter != null) {
			adRelationURL = mAdapter.getAdRelationURL();
		} else {
			utils.LOGD(TAG, "leave getAdRelationURL.");
		}
		return adRelationURL;
	}

	/**
	 * 设置MediaPlayer使用的context
	 * 
	 * @param context
	 *            代表应用上下文的Context对象
	 * 
	 */
	public void setContext(Context context) {

		utils.LOGD(TAG, "enter setContext(" + context + ")");

		if (mAdapter != null) {
			mAdapter.setContext(context);
		}
		utils.LOGD(TAG, "leave setContext.");

	}

	/**
	 * 获取LogReport对象
	 * 
	 * @return 返回LogReport对象
	 * 
	 */
	public LogReport getLogReport() {
		utils.LOGD(TAG, "enter getLogReport.");
		LogReport lr = null;
		if (mAdapter != null) {
			lr = mAdapter.getLogReport();
		}

		utils.LOGD(TAG, "leave getLogReport.");

		return lr;
	}

	/**
	 * 获取播放器版本号
	 * 
	 * @return mediaplayer版本号。 3位版本号格式。
	 */
	public static String getVersion() {
		// Static, so it works without an instance and never touches the adapter.
		return VERSION;
	}

	/**
	 * 通知是否是互动点播播放
	 * 
	 * @return 是互动点播返回true，不是互动点播播放返回false
	 */
	public boolean isBSD() {
		utils.LOGD(TAG, "enter isBSD()");
		boolean bsd = false;
		if (mAdapter != null) {
			bsd = mAdapter.isBSD();
		}
		utils.LOGD(TAG, "leave isBSD().");
		return bsd;
	}

	
	/**
	 * 设置播放的SurfaceView
	 * @param view
	 */
	public void setSurfaceView(SurfaceView view) {
		utils.LOGD(TAG, "enter setSurfaceView (" + view + ")");
		if (mAdapter != null) {
			mAdapter.setSurfaceView(view);
		}
		utils.LOGD(TAG, "leave setSurfaceView().");
	}

	/**
	 * 设置播放的SurfaceHolder
	 * @param sh
	 */
	public void setSurfaceHolder(SurfaceHolder sh) {
		utils.LOGD(TAG, "enter setSurfaceHolder (" + sh + ")");
		if (mAdapter != null) {
			mAdapter.setSurfaceHolder(sh);
		}
		utils.LOGD(TAG, "leave setSurfaceHolder().");
	}

	
	public void start() {
		// Calls the adapter directly, so after destroy() this throws NullPointerException.
		mAdapter.start();
	}
	
	public void reset() {
		// Like start(), this uses the adapter directly and throws NullPointerException once
		// destroy() has run.
		mAdapter.reset();
		
	}
	
	
	public int getDownloadSpeed()
	{
		// Truncating division of the adapter's getServiceDownloadSpeed value, e.g. 2500 gives 2.
		// It throws NullPointerException after destroy().
		return mAdapter.getServiceDownloadSpeed()/1000;
	}
}
