/*
 * Builds analytics events for the TV market app and sends each one as a URL to the stats server,
 * some also to Umeng through MobclickAgent. Most report methods first settle the pending origin on
 * the calling thread, then queue a TaskBase through TaskManager. The task's execute fills a
 * ReportData object, runs doCommon to add device and app fields, formats the event URL, appends
 * getReportInfo and hands the result to ReportLoader.postReport. Umeng events are built from
 * MainActivity.reportToUmengCommon and, when MainActivity.sIsUpToUmeng is set, posted to
 * MainActivity's UI handler. Shared static state is the pending origin, a cached MAC string and
 * sPlayingData: reportPlayContent opens a play in it, and reportMerPlayEndFunc closes it by
 * sending the elapsed seconds.
 */
package com.dornero.tv.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.dornero.tv.MainActivity;
import com.dornero.tv.MarketApplication;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.report.ReportData.PlayingContentData;
import com.dornero.tv.report.ReportData.ReportAddressChangeData;
import com.dornero.tv.report.ReportData.ReportAppTime;
import com.dornero.tv.report.ReportData.ReportBufferState;
import com.dornero.tv.report.ReportData.ReportBuyData;
import com.dornero.tv.report.ReportData.ReportChildData;
import com.dornero.tv.report.ReportData.ReportCommonData;
import com.dornero.tv.report.ReportData.ReportCrashInfo;
import com.dornero.tv.report.ReportData.ReportLoginData;
import com.dornero.tv.report.ReportData.ReportOrderTipData;
import com.dornero.tv.report.ReportData.ReportPlayCompleteTipData;
import com.dornero.tv.report.ReportData.ReportPlayContentData;
import com.dornero.tv.report.ReportData.ReportPlayEndData;
import com.dornero.tv.report.ReportData.ReportPlayTipData;
import com.dornero.tv.report.ReportData.ReportStartData;
import com.dornero.tv.report.ReportData.ReportUpgradeBackground;
import com.dornero.tv.report.ReportData.ReportUpgradeCheck;
import com.dornero.tv.report.ReportData.ReportUpgradeChoose;
import com.dornero.tv.report.ReportData.ReportUpgradeDownload;
import com.dornero.tv.report.ReportData.ReportUpgradeInstall;
import com.dornero.tv.threadpool.TaskBase;
import com.dornero.tv.threadpool.TaskManager;
import com.dornero.tv.util.CommonUtils;
import com.dornero.tv.util.DeviceUtil;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MarketReport {
	private static final String TAG = "MarketReport";
	/**
	 * URL template for version 1 events. String.format puts the event name in the %s slot, and the
	 * string from getReportInfo is appended right after the version query. Every report here uses
	 * it except reportPlayContent.
	 */
	private static final String REPORT_FORMAT_URL = "http://stats.example/dfgw/%s?version=1";
	/**
	 * Same template with version=2. Only reportPlayContent uses it.
	 */
	private static final String REPORT_FORMAT_URL_V2 = "http://stats.example/dfgw/%s?version=2";
	private static final String REPORT_VERSION = "1";
	private static final String REPORT_VERSION_2 = "2";

    /**
     * Event names fill the URL slot, and some also serve as Umeng event ids. EVENT_ADDRESS_CHANGE5
     * is used only as an Umeng id. EVENT_FAVORITE is sent as an action_type under
     * EVENT_APP_COMMON_ACTION.
     */
    public static final String EVENT_LOGIN = "applogin";
    public static final String EVENT_LOGOUT = "applogout";
    public static final String EVENT_ADDRESS_CHANGE = "addresschange";
    public static final String EVENT_ADDRESS_CHANGE5 = "addresschange5";
    public static final String EVENT_APP_START = "appstart";
    public static final String EVENT_APP_ORDER = "apporder";
    public static final String EVENT_APP_PLAY_TIP = "appplaytip";
    public static final String EVENT_APP_PLAY_CONTENT = "appplaycontent";
    public static final String EVENT_APP_PLAY_BUY = "appplaybuy";
    public static final String EVENT_APP_UPGRADE_CHECK = "appupgradecheck";
    public static final String EVENT_APP_UPGRADE_CHOOSE = "appupgradechoose";
    public static final String EVENT_APP_UPGRADE_DOWN = "appupgradedown";
    public static final String EVENT_APP_UPGRADE_BACK = "appupgradeback";
    public static final String EVENT_APP_INSTALL_START = "appinstallstart";
    public static final String EVENT_APP_USE_TIME = "appusetime";
    public static final String EVENT_APP_CRASH = "appcrash";
    public static final String EVENT_APP_VIDEO_BUFFER = "appvideobuffer";
    public static final String EVENT_APP_PLAYBILL_SHOW = "appplaybillshow";
    public static final String EVENT_CHILDREN_HELP = "childrenhelp";
    public static final String EVENT_FAVORITE = "favorite";
    public static final String EVENT_APP_MER_PLAY_END = "appmerplayend";
    public static final String EVENT_APP_PROGRESSBAR_SHOW = "appprogressbarshow";
    public static final String EVENT_APP_PLAY_OVER_TIP = "appplayovertip";
    public static final String EVENT_APP_COMMON_ACTION = "appcommonaction";
    
    
    
	/**
	 * The origin is taken when a report method is called, so a value set by setOrigin is
	 * attached to the next report that reads it. Every report method except reportCommon clears it.
	 */
	protected static String sOrigin = null;
	/**
	 * Cached MAC string, filled lazily by getMacAddress or doCommon. It is fetched again while it
	 * is empty or equals "00:00:00:00"; once any other value is stored it is reused without a new
	 * query.
	 */
	private static String sMacAddress = "";
	
	public static String getOrigin() {
		return sOrigin;
	}
	
	/**
	 * 缓存起来，防止获取为00：00：00：00
	 * @return mac地址
	 */
	public static String getMacAddress() {
		// Example: the first lookup returns "00:00:00:00", which is stored, so the next call
		// queries again. When that query returns a real address, it is kept and later calls skip
		// the lookup.
		if (TextUtils.isEmpty(sMacAddress) || sMacAddress.equals("00:00:00:00")) {
			// Uses the application instance as the context, so callers need not supply one.
			sMacAddress = DeviceUtil.getMacAddress(MarketApplication.getInstance());
			Log.d(TAG, "mac after getMacAddress " + sMacAddress);
		}
		return sMacAddress;
	}
	
	/**
	 * The value stays pending until the next report call takes or clears it. If a clearing report
	 * such as reportLoginData runs in between, that report discards the origin.
	 */
	public static void setOrigin(String origin){
		sOrigin = origin;
	}
	
	public static void clearOrigin(){
		sOrigin = null;
	}

	/** The pending origin, taken by the report being called: it goes with that report only. */
	private static String takeOrigin() {
		String origin = sOrigin;
		sOrigin = null;
		return origin;
	}
	
	/**
	 * Called first inside every task, on the task thread. It sets the fields shared by all report
	 * types, so each caller then adds only its event-specific fields. All values are read when the
	 * task runs, not when the report method was called.
	 */
	private static void doCommon(Context context, ReportCommon reportcommon){
		
		// The address comes from the APP_STORAGE preferences under KEY_ADDRESS, as stored at send
		// time.
		String address= PreferenceHelper.getString(context, MarketShareData.APP_STORAGE, MarketShareData.KEY_ADDRESS);
		reportcommon.setAddress(address);
		reportcommon.setMode(Build.MODEL);
		reportcommon.setManufacturer(Build.MANUFACTURER);
		reportcommon.setAndroid_version(Build.VERSION.RELEASE);
		reportcommon.setChannel(MarketShareData.getInstallChannel());
		
		try{
			// The time stamp is wall-clock milliseconds at task run time, so it trails the event
			// by however long the task waited in the queue.
			String time_stamp = String.valueOf(System.currentTimeMillis());
			reportcommon.setTime_stamp(time_stamp);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// The version name is read from this app's own package info. If NameNotFoundException
			// is thrown, it is only printed and ver_name stays unset.
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			String ver_name = pi.versionName;
			reportcommon.setVer_name(ver_name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		long disk = FileUtils.getSdcardSize();
		// Disk, free storage and memory are sent as human-readable strings from
		// Formatter.formatFileSize, not as raw byte counts.
		reportcommon.setDisk(Formatter.formatFileSize(context, disk));
		
		long left_sdcard = FileUtils.getSdcardLeftSize();
		reportcommon.setLeft_sdcard(Formatter.formatFileSize(context, left_sdcard));
		
		long sys_av_memory = FileUtils.getSystemAvaialbeMemorySize(context);
		reportcommon.setMemory( Formatter.formatFileSize(context, sys_av_memory));
		// Same cache rule as getMacAddress, but the lookup uses the context passed in.
		if (TextUtils.isEmpty(sMacAddress) || sMacAddress.equals("00:00:00:00")) {
			sMacAddress = DeviceUtil.getMacAddress(context);
			Log.d(TAG, "mac after getMacAddress " + sMacAddress);
		}
		reportcommon.setMac(sMacAddress);
		reportcommon.setNetwork_type(DeviceUtil.checkNetWorkType(context));
		
	}

	// 孩子帮家长成功
	public static void reportChildHelpSuccess(final PlayInfo info, final Context context) {
		// A null info returns before takeOrigin, so nothing is sent and any pending origin is kept
		// for the next report.
		if (info == null) {
			return;
		}
		// The origin is captured on the caller's thread before queuing. A setOrigin made after
		// this call cannot reach this report, even though the task runs later.
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportChildData reportData = new ReportChildData();
				doCommon(context, reportData);

				// Product id and name come from the PlayInfo's commodity code and title.
				reportData.setProduct_id(info.getCommodity_code());
				reportData.setProduct_name(info.getTitle());
				reportData.setOrigin(origin);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_CHILDREN_HELP);
				String url = androidReportUrl + reportData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 用户收藏成功
	public static void reportFavoriteData(final PlayInfo info, final String result, final Context context) {
		// As in reportChildHelpSuccess, a null info sends nothing and leaves the pending origin in
		// place.
		if (info == null) {
			return;
		}
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportCommonData reportData = new ReportCommonData();
				doCommon(context, reportData);

				reportData.setProduct_id(info.getCommodity_code());
				reportData.setProduct_name(info.getTitle());
				reportData.setOrigin(origin);
				reportData.setResult(result);
				// The favorite goes to the common-action endpoint with action_type set to the
				// favorite event name; there is no endpoint of its own.
				reportData.setAction_type(EVENT_FAVORITE);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_COMMON_ACTION);
				String url = androidReportUrl + reportData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);
				
				// The Umeng map is filled on the task thread from the report's own getters, each
				// passed through CommonUtils.safeString. Only the onEvent call is posted to the UI
				// handler.
				final HashMap<String,String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("product_id", CommonUtils.safeString(reportData.getProduct_id()));
				hashMap.put("product_name", CommonUtils.safeString(reportData.getProduct_name()));
				hashMap.put("origin", CommonUtils.safeString(reportData.getOrigin()));
				hashMap.put("result", CommonUtils.safeString(reportData.getResult()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_FAVORITE, hashMap);
						}
					});
				}

			}
		});

	}

	// 登录
	public static void reportLoginData(final String result, final Context context) {
		// Login reports carry no origin, so any pending one is dropped here.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportLoginData reportData = new ReportLoginData();
				doCommon(context, reportData);
				reportData.setResult(result);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_LOGIN);
				String url = androidReportUrl + reportData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 地址修改
	public static void reportAddressChangeData(final String result, final Context context) {
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportAddressChangeData reportData = new ReportAddressChangeData();
				doCommon(context, reportData);
				reportData.setOrigin(origin);
				reportData.setResult(result);
				
				// The Umeng event is queued before the server post. Its id is addresschange5,
				// while the server URL uses addresschange.
				final HashMap<String,String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("origin", CommonUtils.safeString(reportData.getOrigin()));
				hashMap.put("result", CommonUtils.safeString(reportData.getResult()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_ADDRESS_CHANGE5, hashMap);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_ADDRESS_CHANGE);
				String url = androidReportUrl + reportData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 打开市场
	public static void reportAppStartData(final Context context) {
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportStartData reportData = new ReportStartData();
				doCommon(context, reportData);
				reportData.setOrigin(origin);
				
				final String token =  PreferenceHelper.getString(context, MarketShareData.APP_STORAGE, MarketShareData.KEY_USER_TOKEN);
				// Login status is the string "true" when a user token is stored and "false"
				// otherwise. TextUtils.isEmpty treats both null and "" as empty, so a missing
				// token gives "false".
				reportData.setLoginStatus(String.valueOf(!TextUtils.isEmpty(token)));

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_START);
				String url = androidReportUrl + reportData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 打开购买提示页
	public static void reportAppOrder(final PlayInfo info, final String result, final Context context) {
		if (null == info) {
			return;
		}
		// The origin is cleared only after the null check, so a null info leaves it pending.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportOrderTipData reportorderTipData = new ReportOrderTipData();
				doCommon(context, reportorderTipData);
				reportorderTipData.setResult(result);
				reportorderTipData.setProduct_id(info.getCommodity_code());
				reportorderTipData.setProduct_name(info.getTitle());

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_ORDER);
				String url = androidReportUrl + reportorderTipData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 打开自动播放提示页
	public static void reportPlayTip(final PlayInfo info, final String result, final String tip_type, final Context context) {
		// Logs whether info is null before the early return, which sends nothing.
		Log.d(TAG, "into reportPlayTip " + (info == null));
		if (info == null) {
			return;
		}
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportPlayTipData reportPlayTipData = new ReportPlayTipData();
				doCommon(context, reportPlayTipData);
				reportPlayTipData.setResult(result);
				reportPlayTipData.setProduct_id(info.getCommodity_code());
				reportPlayTipData.setProduct_name(info.getTitle());
				// The tip type is sent in the origin field. sOrigin is not read by this report,
				// though it is still cleared.
				reportPlayTipData.setOrigin(tip_type);

				// Umeng is skipped when MainActivity has no instance; the server report below is
				// still sent.
				if (MainActivity.getInstance() != null) {
					final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
					hashMap.put("product_id", CommonUtils.safeString(info.getCommodity_code()));
					hashMap.put("origin", CommonUtils.safeString(reportPlayTipData.getOrigin()));
					hashMap.put("result", CommonUtils.safeString(reportPlayTipData.getResult()));
					if (MainActivity.sIsUpToUmeng) {
						MainActivity.getInstance().getUIhandler().post(new Runnable() {
							@Override
							public void run() {
								MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_PLAY_TIP, hashMap);
							}
						});
					}
				}
				
				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_PLAY_TIP);
				String url = androidReportUrl + reportPlayTipData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 打开播放结束提示页
	public static void reportCompleteTip(final PlayInfo info, final String result, final String tip_type, final Context context) {
		Log.d(TAG, "into reportCompleteTip");
		
		// Unlike the other product reports, info may be null here. The event is still sent with
		// the product fields unset and an empty Umeng product_id.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportPlayCompleteTipData reportData = new ReportPlayCompleteTipData();
				doCommon(context, reportData);
				if(info != null){
					reportData.setProduct_id(info.getCommodity_code());
					reportData.setProduct_name(info.getTitle());
				}
				// The tip type goes in its own field here, whereas reportPlayTip sends it as the
				// origin.
				reportData.setTip_type(tip_type);
				reportData.setResult(result);
				
				final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("product_id", CommonUtils.safeString(info == null ? "" : info.getCommodity_code()));
				hashMap.put("tip_type", CommonUtils.safeString(reportData.getTip_type()));
				hashMap.put("result", CommonUtils.safeString(reportData.getResult()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_PLAY_OVER_TIP, hashMap);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_PLAY_OVER_TIP);
				String url = androidReportUrl + reportData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 播放内容
	public static void reportPlayContent(final ChannelInfo channelInfo, final PlayInfo playInfo, final Context context) {
		Log.d(TAG, "into reportPlayContent");
		// One of the two inputs is enough; the method returns only when both are null.
		if(channelInfo == null && playInfo == null)
		{
			Log.d(TAG, "into reportPlayContent channelInfo==null && playInfo==null");
			return;
		}
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportPlayContentData reportContentData = new ReportPlayContentData();
				doCommon(context, reportContentData);
				reportContentData.setOrigin(origin);

				if (channelInfo != null) {
					// The channel id is concatenated with a trailing space, e.g. id 12 becomes "12
					// ". That string is also copied into sPlayingData.channel_item_code below.
					reportContentData.setChannel_id(channelInfo.getId() + " ");
					reportContentData.setChannel_name(channelInfo.getName());
					reportContentData.setChannel_type(String.valueOf(channelInfo.getType()));
				}

				if (playInfo != null) {
					// The play type is the PlayInfo status rendered as a string.
					reportContentData.setPlay_type(String.valueOf(playInfo.getStatus()));
					reportContentData.setProduct_id(playInfo.getCommodity_code());
					reportContentData.setProduct_name(playInfo.getTitle());
				}

				// Empty product fields are replaced with "unknown", e.g. a channel-only call sends
				// product_id "unknown". The defaults then flow into the Umeng map and into
				// sPlayingData.
				if (TextUtils.isEmpty(reportContentData.getProduct_id())) {
					reportContentData.setProduct_id("unknown");
				}

				if (TextUtils.isEmpty(reportContentData.getProduct_name())) {
					reportContentData.setProduct_name("unknown");
				}
				
				final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("product_id", CommonUtils.safeString(reportContentData.getProduct_id()));
				hashMap.put("channel_id", CommonUtils.safeString(reportContentData.getChannel_id()));
				hashMap.put("channel_type", CommonUtils.safeString(reportContentData.getChannel_type()));
				hashMap.put("play_type", CommonUtils.safeString(reportContentData.getPlay_type()));
				hashMap.put("origin", CommonUtils.safeString(reportContentData.getOrigin()));
				// Removes the android_version key, if present, from the Umeng map for this event
				// only.
				hashMap.remove("android_version");
				Log.d(TAG, "hashMap length " + hashMap.size());
				
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_PLAY_CONTENT, hashMap);
						}
					});
				}
				
				String androidReportUrl = String.format(REPORT_FORMAT_URL_V2, EVENT_APP_PLAY_CONTENT);
				String url = androidReportUrl + reportContentData.getReportInfo();
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);
				
				// The previous play is closed before sPlayingData is replaced, so its end event
				// uses its own start time. If that play lasted under a second,
				// reportMerPlayEndFunc returns without clearing it, and the assignment below
				// overwrites it unsent.
				if (sPlayingData != null) {
					Log.d(TAG, "sPlayingData inited sPlayingData!=null");
					// MainActivity's instance is passed as the context here, not the context given
					// to this method. reportMerPlayEndFunc runs on this task thread.
					reportMerPlayEndFunc(EVENT_APP_MER_PLAY_END, MainActivity.getInstance());
				}
				// The snapshot is taken from reportContentData rather than the inputs, so the
				// "unknown" defaults and the channel id string carry over into the later end
				// event.
				sPlayingData = new PlayingContentData();
				sPlayingData.channel_item_code = reportContentData.getChannel_id();
				sPlayingData.channel_name = reportContentData.getChannel_name();
				sPlayingData.channel_type = reportContentData.getChannel_type();
				sPlayingData.product_id = reportContentData.getProduct_id();
				sPlayingData.product_name = reportContentData.getProduct_name();
				sPlayingData.play_type = reportContentData.getPlay_type();
				sPlayingData.origin = reportContentData.getOrigin();
				// elapsedRealtime is monotonic and does not move with wall-clock changes, so the
				// later subtraction gives the real play length.
				sPlayingData.startTime = SystemClock.elapsedRealtime();
				
				Log.d(TAG, "sPlayingData inited ---- " + sPlayingData.startTime);

			}
		});

	}

	// 播放购买
	public static void reportPlayBuy(final PlayInfo info, final Context context) {
		Log.d(TAG, "into reportPlayBuy " + (info == null));
		if (info == null) {
			return;
		}
		// A null info returns before the origin is taken, leaving it pending.
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportBuyData reportBuyData = new ReportBuyData();
				doCommon(context, reportBuyData);

				reportBuyData.setProduct_id(info.getCommodity_code());
				reportBuyData.setProduct_name(info.getTitle());
				reportBuyData.setOrigin(origin);

				final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("product_id", CommonUtils.safeString(info.getCommodity_code()));
				hashMap.put("origin", CommonUtils.safeString(reportBuyData.getOrigin()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_PLAY_BUY, hashMap);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_PLAY_BUY);
				String url = androidReportUrl + reportBuyData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 检测升级
	public static void reportUpgradeCheck(final String version_code, final Context context) {
		// Upgrade checks carry no origin; version_code is sent as upgrade_version.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportUpgradeCheck upgradeData = new ReportUpgradeCheck();
				doCommon(context, upgradeData);
				upgradeData.setUpgrade_version(version_code);
				
				final HashMap<String,String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("upgrade_version", CommonUtils.safeString(upgradeData.getUpgrade_version()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_UPGRADE_CHECK, hashMap);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_UPGRADE_CHECK);
				String url = androidReportUrl + upgradeData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 选择升级
	public static void reportUpgradeChoose(final String version_code, final String op_type, final Context context) {
		// The caller's op_type is sent unchanged, both to the server and as the Umeng op_type.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportUpgradeChoose upgradeData = new ReportUpgradeChoose();
				doCommon(context, upgradeData);
				upgradeData.setUpgrade_version(version_code);
				upgradeData.setOp_type(op_type);
				
				final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("upgrade_version", CommonUtils.safeString(upgradeData.getUpgrade_version()));
				hashMap.put("op_type", CommonUtils.safeString(upgradeData.getOp_type()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_UPGRADE_CHOOSE, hashMap);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_UPGRADE_CHOOSE);
				String url = androidReportUrl + upgradeData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 下载升级
	public static void reportUpgradeDown(final String version_code, final String result, final Context context) {
		// Download results go only to the server; no Umeng event is built.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportUpgradeDownload upgradeData = new ReportUpgradeDownload();
				doCommon(context, upgradeData);
				upgradeData.setUpgrade_version(version_code);
				upgradeData.setResult(result);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_UPGRADE_DOWN);
				String url = androidReportUrl + upgradeData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 后台升级
	public static void reportUpgradeBackground(final String version_code, final Context context) {
		// Of the upgrade reports, only this one takes the pending origin; the others clear it.
		final String origin = takeOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportUpgradeBackground upgradeData = new ReportUpgradeBackground();
				doCommon(context, upgradeData);

				upgradeData.setUpgrade_version(version_code);
				upgradeData.setOrigin(origin);
				
				final HashMap<String,String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("upgrade_version", CommonUtils.safeString(upgradeData.getUpgrade_version()));
				hashMap.put("origin", CommonUtils.safeString(upgradeData.getOrigin()));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							MobclickAgent.onEvent(MainActivity.getInstance(), EVENT_APP_UPGRADE_BACK, hashMap);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_UPGRADE_BACK);
				String url = androidReportUrl + upgradeData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 升级开始
	public static void reportInstallStart(final String version_code, final String method, final Context context) {
		Log.d(TAG, "into reportInstallStart");
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportUpgradeInstall upgradeData = new ReportUpgradeInstall();
				doCommon(context, upgradeData);

				// The version_code argument is stored as the previous version, alongside the
				// install method.
				upgradeData.setPrevious_version(version_code);
				upgradeData.setUpgrade_method(method);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_INSTALL_START);
				String url = androidReportUrl + upgradeData.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}
	
	
	// 使用时长
	public static void reportUseTime(final String start_origin, final String time, final Context context) {

		// start_origin is an explicit argument and is separate from the pending origin, which is
		// discarded here.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportAppTime reportinfo = new ReportAppTime();
				doCommon(context, reportinfo);

				reportinfo.setStart_origin(start_origin);
				reportinfo.setUse_time(time);
				
				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_USE_TIME);

				String url = androidReportUrl + reportinfo.getReportInfo();
				Log.d("tester", "test report url=" + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 异常捕获
	public static void reportCrash(final String crashInfo, final Context context) {
		Log.d(TAG, "into reportCrash " + crashInfo);
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				ReportCrashInfo reportInfo = new ReportCrashInfo();
				doCommon(context, reportInfo);

				// A null crashInfo leaves the crash field unset instead of sending null.
				if (crashInfo != null) {
					reportInfo.setCrash_info(crashInfo);
				}
				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_CRASH);

				String url = androidReportUrl + reportInfo.getReportInfo();
				Log.d(TAG, "into reportCrash " + url);
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}

	// 播放卡顿
	public static void reportVideoBuffer(final String bufferResult, final String bufferTime, final Context context) {

		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportBufferState reportinfo = new ReportBufferState();
				doCommon(context, reportinfo);

				if (bufferResult != null) {
					reportinfo.setBuffer_result(bufferResult);
				}

				// A null or empty buffer time is sent as "0", so the parse below always receives a
				// string.
				String reportedBufferTime = bufferTime;
				if (TextUtils.isEmpty(reportedBufferTime)) {
					reportedBufferTime = "0";
				}

				reportinfo.setBuffer_time(reportedBufferTime);
				reportinfo.setUse_time();
				
				final HashMap<String,String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				hashMap.put("buffer_result", CommonUtils.safeString(reportinfo.getBuffer_result()));
				// Converts milliseconds to whole seconds for the Umeng value, e.g. "2500" gives 2
				// and "0" gives 0. Long.valueOf needs a numeric string; a non-numeric buffer time
				// throws here, before the server URL is built.
				final int bufferTimeInt = (int) (Long.valueOf(reportinfo.getBuffer_time()) / 1000);
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							// onEventValue attaches the seconds as the event's numeric value,
							// beside the buffer_result attribute.
							MobclickAgent.onEventValue(MainActivity.getInstance(), EVENT_APP_VIDEO_BUFFER, hashMap, bufferTimeInt);
						}
					});
				}

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_VIDEO_BUFFER);

				String url = androidReportUrl + reportinfo.getReportInfo();
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}



	/**
	 * The report argument is used directly as the event segment of the URL, and the payload holds
	 * only the doCommon fields.
	 */
	public static void reportCommon(final String report, final Context context) {

		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportCommon report_info = new ReportCommon();
				doCommon(context, report_info);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, report);

				String url = androidReportUrl + report_info.getReportInfo();
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);
			}
		});

	}
	
	public static void reportPlaybillShow(final String playbillShow, final Context context) {
		// The playbill name becomes the action_type under the common-action endpoint; result is
		// sent empty and the pending origin is taken.
		final String origin = takeOrigin();

		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportCommonData reportCommonAction = new ReportCommonData();
				doCommon(context, reportCommonAction);

				reportCommonAction.setOrigin(origin);
				reportCommonAction.setResult("");
				reportCommonAction.setAction_type(playbillShow);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_COMMON_ACTION);
				String url = androidReportUrl + reportCommonAction.getReportInfo();
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}
	
	public static void reportProgressbarShow(final String progressbarShow, final Context context) {

		// The pending origin is discarded, and the common-action report is sent with an empty
		// origin and result.
		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// 上报信息
				ReportCommonData reportCommonAction = new ReportCommonData();
				doCommon(context, reportCommonAction);
				reportCommonAction.setOrigin("");
				reportCommonAction.setResult("");
				reportCommonAction.setAction_type(progressbarShow);

				String androidReportUrl = String.format(REPORT_FORMAT_URL, EVENT_APP_COMMON_ACTION);
				String url = androidReportUrl + reportCommonAction.getReportInfo();
				ReportLoader reportLoader = new ReportLoader();
				reportLoader.postReport(url);

			}
		});

	}
	
	/**
	 * The play currently open, or null when none is. Only reportPlayContent sets it, and only a
	 * sent end event clears it.
	 */
	private static PlayingContentData sPlayingData = null;
	/**
	 * Synchronized on MarketReport.class, so concurrent end reports take turns reading and
	 * clearing sPlayingData. doCommon runs before the null check, so the common fields are
	 * gathered even when nothing is sent.
	 */
	private synchronized static void reportMerPlayEndFunc(final String report, final Context context) {
		
		ReportPlayEndData reportData = new ReportPlayEndData();
		doCommon(context, reportData);
		if(sPlayingData != null)
		{
			reportData.setChannel_item_code(sPlayingData.channel_item_code);
			reportData.setChannel_name(sPlayingData.channel_name);
			reportData.setChannel_type(sPlayingData.channel_type);
			reportData.setProduct_id(sPlayingData.product_id);
			reportData.setProduct_name(sPlayingData.product_name);
			reportData.setPlay_type(sPlayingData.play_type);
			reportData.setOrigin(sPlayingData.origin);
			
			// The millisecond difference is cast to int and then divided by 1000. Example: start
			// 10,000 and now 12,500 give 2500, so 2 seconds.
			int play_time_int = (int)(SystemClock.elapsedRealtime() - sPlayingData.startTime) / 1000;
			// A play shorter than one second sends nothing and returns here. sPlayingData is left
			// as it is, so a later call measures from the same start time.
			if (play_time_int <= 0)
			{
				Log.e(TAG, "play_time_int<=0");
				return;
			}
			
			String play_time = String.valueOf(play_time_int);
			reportData.setPlay_time(play_time);

			Log.d(TAG, "into reportMerPlayEnd ----- " + SystemClock.elapsedRealtime() + " " + sPlayingData.startTime + "\n" + (sPlayingData == null) + " " + play_time + " " + play_time_int);
			
			// The report argument names the event; reportPlayContent passes
			// EVENT_APP_MER_PLAY_END.
			String androidReportUrl = String.format(REPORT_FORMAT_URL, report);
			String url = androidReportUrl + reportData.getReportInfo();
			ReportLoader reportLoader = new ReportLoader();
			reportLoader.postReport(url);

			if (MainActivity.getInstance() != null && sPlayingData!= null) {
				final HashMap<String, String> hashMap = MainActivity.getInstance().reportToUmengCommon();
				// Drops the android_version, network_type and address keys, if present, from the
				// Umeng map for play-end events.
				hashMap.remove("android_version");
				hashMap.remove("network_type");
				hashMap.remove("address");
				hashMap.put("channel_item_code", CommonUtils.safeString(sPlayingData.channel_item_code));
				hashMap.put("channel_name", CommonUtils.safeString(sPlayingData.channel_name));
				hashMap.put("channel_type", CommonUtils.safeString(sPlayingData.channel_type));
				hashMap.put("product_id", CommonUtils.safeString(sPlayingData.product_id));
				hashMap.put("product_name", CommonUtils.safeString(sPlayingData.product_name));
				hashMap.put("play_type", CommonUtils.safeString(sPlayingData.play_type));
				if (MainActivity.sIsUpToUmeng) {
					MainActivity.getInstance().getUIhandler().post(new Runnable() {
						@Override
						public void run() {
							// The Umeng value is the same whole-second count that was sent to the
							// server.
							MobclickAgent.onEventValue(MainActivity.getInstance(), EVENT_APP_MER_PLAY_END, hashMap, play_time_int);
						}
					});
				}
			}
			
			// Cleared only after a send, so a repeated end call does nothing until
			// reportPlayContent opens a new play.
			sPlayingData = null;
		}
	}
	public static void reportMerPlayEnd(final String report, final Context context) {

		clearOrigin();
		TaskManager.getInstance().sendTask(new TaskBase() {
			@Override
			public void execute() {
				// sPlayingData is checked when the task runs, not when this method is called. A
				// play opened by an earlier queued reportPlayContent task is therefore seen, and a
				// null context sends nothing.
				if (sPlayingData != null &&  context != null) {
					reportMerPlayEndFunc(report, context);
				}
			}
		});

	}
}
