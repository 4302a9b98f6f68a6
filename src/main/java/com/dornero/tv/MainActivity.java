/*
 * Runs the app's one full-screen player activity. It plays channels on a SurfaceView and opens
 * overlay views for the playlist, person center, buying, favorites, address choice, upgrade and
 * error screens, in answer to remote-control keys and to the listener callbacks of those views.
 * Startup is gated twice before channel data is applied: onStartupLoadFinished must be called
 * twice, and the player surface must already exist. After a load, a half-hour task on the UI
 * handler refreshes the channel list. Start, install, use-time and button events go through
 * MarketReport, and also through MobclickAgent or MiStatInterface when their static flags are set.
 * A static reference to the live instance lets posted tasks and callers reach it through
 * getInstance.
 */
package com.dornero.tv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.dornero.tv.bean.AddressInfo;
import com.dornero.tv.bean.AppVersion;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.ChannelListNetInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.ChannelLoadListener;
import com.dornero.tv.channel.ChannelLoader;
import com.dornero.tv.channel.PlayListView;
import com.dornero.tv.channel.PlayStatus;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.children.ChildrenBuyLoginDialog;
import com.dornero.tv.children.ChildrenHelpView;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.db.FavoriteInfo;
import com.dornero.tv.framework.AppTaskThread;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.login.LoginLoader;
import com.dornero.tv.login.LoginView;
import com.dornero.tv.personcenter.FavMenuList;
import com.dornero.tv.personcenter.LogoutDialog;
import com.dornero.tv.personcenter.PersonCenter;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.start.StartupCallback;
import com.dornero.tv.start.StartupFragment;
import com.dornero.tv.threadpool.TaskBase;
import com.dornero.tv.threadpool.TaskManager;
import com.dornero.tv.upgrade.UpgradeFragment;
import com.dornero.tv.util.ApkUtils;
import com.dornero.tv.util.CommonUtils;
import com.dornero.tv.util.DeviceUtil;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.util.NetworkUtils;
import com.dornero.tv.util.StartupUtils;
import com.dornero.tv.video.VideoFragment;
import com.dornero.tv.video.VideoType;
import com.dornero.tv.video.order.VideoOrderConnection;
import com.dornero.tv.video.order.VideoOrderReceiver;
import com.dornero.tv.widget.BuyOrCollectView;
import com.dornero.tv.widget.ChannelUpdateReminder;
import com.dornero.tv.widget.ChooseAddressView;
import com.dornero.tv.widget.NetworkErrorView;
import com.dornero.tv.widget.NoCrtVodMerView;
import com.dornero.tv.widget.OrderQrcodeView;
import com.dornero.tv.widget.PlayEndPopView;
import com.dornero.tv.widget.PlayIssueView;
import com.dornero.tv.widget.PlayListAlarmView;
import com.dornero.tv.widget.VideoLoadingView;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MainActivity包含了所有主逻辑
 * 
 */
public class MainActivity extends BestvActivity 
			implements ChildrenHelpView.ChildrenBuyListener, 
					PersonCenter.PersonCenterListener,
					LogoutDialog.LogoutDialogListener, 
					ChildrenBuyLoginDialog.ChildrenBuyLoginListener,
					FavMenuList.FavMenuListListener,
					PlayListView.PlayBillItemClickListener,
					BuyOrCollectView.BuyOrCollectListener,
					ChooseAddressView.SaveAddressListener,
					ChannelUpdateReminder.ChannelUpdateReminderListener,
					StartupCallback.StartupListener,
					ChannelLoadListener,
					VideoFragment.VideoFragmentListener,
					UpgradeFragment.UpgradeListener,
					VideoLoadingView.VideoLoadingViewListener,
					PlayEndPopView.PlayEndViewClickListener,
					NetworkErrorView.NetworkErrorViewListener,
					PlayIssueView.PlayIssueListener,
					VideoOrderReceiver.VideoOrderListener {
	
	private static final String TAG = "MainActivity";
	public static final int CLOSE_VIEW_TIME = 5000;
    /**
     * 1,800,000 ms is 30 × 60 × 1000, so channel-list refreshes are posted 30 minutes apart.
     */
    private final int HALF_HOUR = 1800000;
    //上报友盟标识
    public static boolean sIsUpToUmeng;
  //上报小米标识
    public static boolean sIsUpToXiaoMi = false;
	/**
	 * Filled by onStartupAddressLoaded and null until then. isAreaValid returns false while it is
	 * null, so channel loads and scheduled refreshes wait for the address list.
	 */
	public List<AddressInfo> mAddressList;
    
	/**
	 * The player wrapper and every overlay below are built once in initView and kept for the
	 * activity's lifetime. Each one reports back through one of the listener interfaces this class
	 * implements.
	 */
	VideoFragment mVideoFragment;
	ChannelUpdateReminder mChannelUpdateReminder;
	ChooseAddressView mChooseAddressView;
	OrderQrcodeView mOrderQrcodeView;
	PersonCenter mPersonCenter;
	BuyOrCollectView mBuyOrCollectView;
	ChildrenHelpView mChildFragment;
	LoginView mLoginFragment;
	PlayListView  mPlayListView;
	NetworkErrorView mNetworkErrorView;
	PlayIssueView mPlayIssueView;
	NoCrtVodMerView mNoCrtVodMerView;
	VideoLoadingView mVideoLoading;
	PlayEndPopView mPlayEndPopView;

	UpgradeFragment mUpgradeFragment;
	/**
	 * True for 3 seconds after a first BACK press. A second BACK inside that window calls closeApp
	 * instead of arming again.
	 */
	boolean mNeedExit = false;
	/**
	 * The first call can come from the 5 s fallback posted in initView, from the startup callback,
	 * from an upgrade cancel or from a non-forced update failure. Whichever comes second triggers
	 * the load.
	 */
	boolean mIsStartupFinished = false;//首次调用只置位，第二次调用才继续加载频道
    /**
     * Set only by onPlaySurfaceCreated. Until then, both channel-load callbacks re-post themselves
     * every 500 ms.
     */
    boolean mIsSurfaceCreated = false;//播放器surface创建完成后才处理频道数据
	ImageViewExtend mVideoLogo;
	SurfaceView mVideoView;

    private NetworkReceiver mNetworkReceiver;
    private VideoOrderReceiver mOrderReceiver;

	StartupFragment mStartupFragment;

    /**
     * Separates the two passes of closeApp. It is false on the first pass and set to true just
     * before the delayed second pass runs.
     */
    private boolean mIs2ndCloseApp = false;

	/**
	 * Handshake between reportInstall on the background thread and reportInstallStartToUmeng on
	 * the UI thread. 0 means not decided yet, 1 means an upgrade was detected and -1 means no
	 * upgrade.
	 */
	private int mInstallReportState = 0;
    /**
     * Previous version code as text. It is set together with state 1 and read when the install
     * event is built.
     */
    private String mPreVersion = " ";

    /**
     * Created on the first acquireWakeLock call. It is released in onPause and onDestroy and
     * re-acquired in every onResume.
     */
    private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Assigned in onCreate and cleared in onDestroy, so getInstance returns null before creation
	 * and after destruction.
	 */
	static MainActivity sThis;
    /**
     * Cleared when the activity was started with a channelIndex extra. closeApp uses it to pick
     * the use-time origin.
     */
    private boolean mIsLauncherStart = true;
    /**
     * elapsedRealtime taken in onCreate. Both use-time reports in closeApp measure from it.
     */
    private long mStartTime = 0;

    public MainActivity(){
    }
    
    /**
     * Sets the layout, records the start time, builds the views, registers the order and
     * connectivity receivers, then reports the start. A channelIndex of -1 means the intent
     * carried no channel.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "into onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        mStartTime = SystemClock.elapsedRealtime();
		// Must be assigned before initView and reportInstall, because the background report task
		// calls getInstance.
		sThis = this;
        mIsSurfaceCreated = false;
		initView();
		registerOrder();
		registerNetwork();
        reportInstall(getIntent().getIntExtra("channelIndex", -1));
	}
	
	/**
	 * Builds the fields shared by every MobclickAgent event sent from here: version name, saved
	 * address, install channel, network type, manufacturer_model and Android release. Each value
	 * passes through CommonUtils.safeString. If the package lookup throws, the version is
	 * "unknown". Callers add their event-specific keys to the returned map.
	 */
	public HashMap reportToUmengCommon() {
        HashMap<String, String> hashMap = new HashMap<>();
        String verName = null;
        try {
            verName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "cann't find ver_name " + e.toString());
            verName = "unknown";
        }
        hashMap.put("ver_name", CommonUtils.safeString(verName));
        hashMap.put("address", CommonUtils.safeString(MarketShareData.getAddress()));
        hashMap.put("channel", CommonUtils.safeString(MarketShareData.getInstallChannel()));
        hashMap.put("network_type", CommonUtils.safeString(DeviceUtil.checkNetWorkType(this)));
        hashMap.put("manufacturer_model", CommonUtils.safeString(Build.MANUFACTURER + "_" + Build.MODEL));
        hashMap.put("android_version", CommonUtils.safeString(Build.VERSION.RELEASE));

        return hashMap;
    }

    /**
     * Gives up the screen wake lock while the activity is in the background. It then ends the
     * analytics page on the TaskManager pool, only for the SDKs whose static flags are on.
     */
    @Override
    public void onPause() {
        Log.d("MobclickAgent", "onPause");
        super.onPause();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release(); // onResume takes it again
        }

        TaskManager.getInstance().sendTask(new TaskBase() {
            @Override
            public void execute() {
                if(sIsUpToUmeng){
                    MobclickAgent.onPause(MarketApplication.getInstance());
                }
                if(sIsUpToXiaoMi){
                    MiStatInterface.recordPageEnd();
                }
            }
        });
    }

    /**
     *
     * 1. 上报app启动事件
     * 2. 当前版本号大于保存的版本号
     */
    public void reportInstall(final int channelIndex) {
        // Runs on AppTaskThread. It picks the start origin from channelIndex and reports the
        // start, then compares the stored version code with the installed one to set
        // mInstallReportState. Finally it stores the current code and the install channel.
        AppTaskThread.getInstance().postTask(new Runnable() {
            @Override
            public void run() {

                //app_start     APP启动事件
                if (channelIndex != -1) {
                    //Intent中带有频道信息
                    mIsLauncherStart = false;
                    MarketReport.setOrigin("origin_app_start_from_order");
                } else {
                    MarketReport.setOrigin("origin_app_start_app_click");
                }
                MarketReport.reportAppStartData(MainActivity.getInstance());

                int preVersion = MarketShareData.getAppVersion();
                int appVersion = DeviceUtil.getAppVersionCode(MainActivity.this);
                Log.d(TAG, "into reportInstall preVersion " + preVersion + " appVersion " + appVersion);
                // Example: stored 12, installed 13 gives state 1, mPreVersion "12" and an
                // install-start report marked force or normal. A stored -1 (no code saved) or an
                // unchanged code gives state -1.
                if (preVersion != -1 && appVersion > preVersion) {
                    mInstallReportState = 1;
                    mPreVersion = String.valueOf(preVersion);
                    MarketReport.reportInstallStart(String.valueOf(preVersion), MarketShareData.getForceUpdate() ? "upgrade_method_force" : "upgrade_method_normal", MainActivity.this);
                } else {
                    mInstallReportState = -1;
                }

                // Written after the comparison, so the next launch compares against this version.
                MarketShareData.putAppVersion(appVersion);
                //渠道号设定
                String publishChannel = MarketShareData.getInstallChannel();
                // The channel is read from the APK only when none is stored yet. Afterwards the
                // stored value is kept.
                if (TextUtils.isEmpty(publishChannel)) {
                    String channel = ApkUtils.getInstallChannel();
                    MarketShareData.putInstallChannel(channel);
                }
            }
        });

    }
	   
	/**
	 * Returns null outside the span from onCreate to onDestroy. Callers reached from posted tasks
	 * or other threads may see that.
	 */
	public static MainActivity getInstance() {
		return sThis;
	}

    /**
     * Broadcasts with VideoOrderReceiver.ORDER_ACTION come back through onVideoOrderReceive. The
     * receiver is unregistered and nulled in onDestroy.
     */
    private void registerOrder() {
    	mOrderReceiver = new VideoOrderReceiver(this);
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(VideoOrderReceiver.ORDER_ACTION);
        registerReceiver(mOrderReceiver, orderFilter);
    }
    
	/**
	 * Listens for connectivity changes through the NetworkReceiver inner class. It is unregistered
	 * in onDestroy.
	 */
	private void registerNetwork() {
    	mNetworkReceiver = new NetworkReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, networkFilter);
		
	}
	
	/**
	 * Creates every overlay once and sets this activity as their listener. mVideoFragment is also
	 * added as a PlayTimeManager listener so it follows play-time changes. The startup screen is
	 * shown last, together with a fallback timer.
	 */
	public void initView() {
		mVideoView = (SurfaceView) findViewById(R.id.videoView);
		mVideoLogo = (ImageViewExtend) findViewById(R.id.video_logo);
        mUpgradeFragment = new UpgradeFragment(this, this);
        mPlayListView = new PlayListView(this, this);
        mStartupFragment = new StartupFragment(this);
        mVideoFragment = new VideoFragment(this,mVideoView);
        mVideoFragment.setListener(this);
        PlayTimeManager.getInstance().addListener(mVideoFragment);
        mBuyOrCollectView = new BuyOrCollectView(this);
        mBuyOrCollectView.setListener(this);
        mPlayEndPopView = new PlayEndPopView(this);
        mPlayEndPopView.setListener(this);
        mNetworkErrorView = new NetworkErrorView(this);
        mNetworkErrorView.setListener(this);
        mOrderQrcodeView = new OrderQrcodeView(this);
        mNoCrtVodMerView = new NoCrtVodMerView(this);
        mVideoLoading = new VideoLoadingView(this);
        mVideoLoading.setListener(this);
        mPlayIssueView = new PlayIssueView(this, this);
        mLoginFragment = new LoginView(this);
        mChildFragment = new ChildrenHelpView(this);
        mChildFragment.setListener(this);
        mPersonCenter = new PersonCenter(this);
        mPersonCenter.setListener(this);
        mChooseAddressView = new ChooseAddressView(this);
        mChooseAddressView.setListener(this);
		mChannelUpdateReminder = new ChannelUpdateReminder(this);
		mChannelUpdateReminder.setListener(this);
        mNoCrtVodMerView.addToActivity();
		mStartupFragment.show();
        // This 5000 ms post is one of the two onStartupLoadFinished calls. If the startup flow
        // already made the first call, this one starts channel loading. Otherwise it only sets the
        // flag.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStartupLoadFinished();
            }
        }, 5000);
    }

    /**
     * Tears down in a fixed order: the player is destroyed, receivers are unregistered and nulled,
     * then pending handler work is cleared. The static instance is dropped last.
     */
    @Override
    protected void onDestroy() {
        Log.d("MobclickAgent", "onDestroy");
        super.onDestroy();

        if(mVideoFragment != null){
            mVideoFragment.destroyPlayer(); 
        }

        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    	if (mOrderReceiver != null) {
            unregisterReceiver(mOrderReceiver);
            mOrderReceiver = null;
        }
    	
    	// Passing null removes every pending runnable and message, including the half-hour
    	// refresh, the back-exit reset, the second closeApp pass and the delayed analytics posts.
    	if (mUIHandler != null) {
    		mUIHandler.removeCallbacksAndMessages(null);
    	}
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        sThis = null;
    }


	/**
	 * Re-acquires the wake lock and starts the analytics page. It then builds the "appstart"
	 * event: login_status is "true" when a user token is saved, and origin comes from channelIndex
	 * as in reportInstall. Finally it starts the install-event handshake.
	 */
	@Override
	public void onResume() {
		super.onResume();
        acquireWakeLock();

        if(sIsUpToXiaoMi){
            MiStatInterface.recordPageStart(this, TAG);
        }

        if(sIsUpToUmeng){
            MobclickAgent.setCatchUncaughtExceptions(false);
            MobclickAgent.onResume(this);
        }

        HashMap hashMap = reportToUmengCommon();
        //login_status  登录状态
        hashMap.put("login_status", CommonUtils.safeString(String.valueOf(!TextUtils.isEmpty(MarketShareData.getUserToken()))));
        String origin;
        //origin - 引用来源
        if (getIntent().getIntExtra("channelIndex", -1) == -1) {
            origin = "origin_app_start_app_click";
        } else {
            origin = "origin_app_start_from_order";
        }
        hashMap.put("origin", CommonUtils.safeString(origin));

        if(sIsUpToUmeng){
            // The MobclickAgent event is sent 500 ms later through the UI handler rather than
            // inside onResume.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(MainActivity.getInstance(), "appstart", hashMap);
                }
            }, 500);
        }
        //appinstallstart APP安装进入事件
        reportInstallStartToUmeng();
	}

    /**
     * While mInstallReportState is 0 (the background check has not finished), it re-posts itself
     * every 500 ms. State 1 sends "appinstallstart" with previous_version and upgrade_method.
     * States 1 and -1 are both reset to 0 once handled.
     */
    private void reportInstallStartToUmeng() {
        if (mInstallReportState == 0) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportInstallStartToUmeng();
                }
            }, 500);
        } else if (mInstallReportState == 1) {
            String upgradeMethod = MarketShareData.getForceUpdate() ? "upgrade_method_force" : "upgrade_method_normal";
            final HashMap hashMap = reportToUmengCommon();
            hashMap.put("previous_version", CommonUtils.safeString(mPreVersion));
            hashMap.put("upgrade_method", CommonUtils.safeString(upgradeMethod));

            if(sIsUpToUmeng){
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(MainActivity.getInstance(), "appinstallstart", hashMap);
                    }
                });
            }

            // The state goes back to 0 after the event has been queued.
            mInstallReportState = 0;
        } else if (mInstallReportState == -1) {
            mInstallReportState = 0;
        }
    }

    /**
     * FLAG_KEEP_SCREEN_ON is added on every call. The lock itself is created once and acquired
     * only when it is not held, so repeated onResume calls do not stack acquisitions that a single
     * release in onPause would leave behind.
     */
    @SuppressLint("Wakelock")
    private void acquireWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MainActivity");
            mWakeLock.acquire();
        }else if(null != mWakeLock && !mWakeLock.isHeld()){
            mWakeLock.acquire();
        }
    }


	/**
	 * BACK is always consumed: the first press arms the exit, and a second press within 3 s closes
	 * the app. While the startup screen is visible, other keys return false and go unhandled here.
	 * Otherwise the D-pad opens overlays: DOWN shows the progress bar, UP the children-help buy,
	 * LEFT the playlist, RIGHT the person center, and CENTER or ENTER the buy flow. Any other key
	 * goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(mNeedExit) { 
					closeApp();
				} else { 
					backExit();
				}
				flag = true;
				break;
			default:
				if(mStartupFragment.isVisible()) {
					flag = false;
				} else {
					switch(keyCode){
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// A live video has no progress bar, so it gets a toast instead. Other
						// video types report the bar and then show it.
						if (mVideoFragment.getmVideoType() != VideoType.VIDEO_LIVE) {
                            MarketReport.reportProgressbarShow("appprogressbarshow", MainActivity.getInstance());

                            // 友盟事件上报
                            if (sIsUpToUmeng) {
                                final HashMap hashMap = MainActivity.getInstance().reportToUmengCommon();
                                MobclickAgent.onEvent(MainActivity.getInstance(), "appprogressbarshow", hashMap);
                            }

    						mVideoFragment.show();
    					} else {
    						Toast.makeText(this, "轮播节目不支持进度条操作!", Toast.LENGTH_LONG).show();
    					}

						flag = true;
						
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						// Needs a currently playing merchandise item. Without one, a toast is
						// shown and no view opens.
						PlayInfo lPlayInfo = PlayTimeManager.getInstance().getMCrtPlayingMer();
						if (lPlayInfo != null) {
                            MarketReport.setOrigin("origin_child_key_up");
							mChildFragment.setPlayInfo(lPlayInfo);
							mChildFragment.show();
						} else {
							Toast.makeText(this, "本商品仅支持电话订购！", Toast.LENGTH_SHORT).show();
						}
						flag = true;
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// The origin records whether the update reminder was visible at the moment
						// LEFT was pressed. The reminder is detached afterwards.
						if(mChannelUpdateReminder != null && mChannelUpdateReminder.isVisible()) {
                            MarketReport.setOrigin("origin_app_playbillshow_reminder");
						} else {
                            MarketReport.setOrigin("origin_app_playbillshow_user");
						}
						mPlayListView.show();

                        // The origin set just above is read back so the MobclickAgent event
                        // carries the same value as the MarketReport event.
                        String playbillOrigin = MarketReport.getOrigin();
                        MarketReport.reportPlaybillShow("appplaybillshow", MainActivity.getInstance());
                        // 友盟事件上报
                        if (sIsUpToUmeng) {
                            final HashMap hashMap = MainActivity.getInstance().reportToUmengCommon();
                            hashMap.put("origin", playbillOrigin);
                            MobclickAgent.onEvent(MainActivity.getInstance(), "appplaybillshow", hashMap);
                        }
						// The playlist and the person center are never left open together: opening
						// one hides the other.
						if(mPersonCenter.isVisible()) {
							mPersonCenter.hide();
						}
						flag = true;
						mChannelUpdateReminder.detachView();
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// The login view is pointed at the person center as its listener before
						// the person center opens. The favorites menu is pointed back at this
						// activity.
						mLoginFragment.setListener(mPersonCenter);
						mPersonCenter.show();
						if(mPlayListView.isVisible()) {
							mPlayListView.hide();
						}
						mPersonCenter.getFavMenu().setListener(this);
                        MarketReport.setOrigin("origin_address_person_center");
						flag = true;
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						if (PlayTimeManager.getInstance().getMCrtPlayingMer() == null) {
							Toast.makeText(this, "本商品仅支持电话订购!", Toast.LENGTH_SHORT).show();
						} else {
							// A null current channel or a channel of type 1 opens the QR order
							// view. Any other type opens the buy-or-collect window. Both paths
							// report the buy with the current merchandise.
							if (PlayTimeManager.getInstance().getMCrtPlayingChannel() == null
									|| PlayTimeManager.getInstance().getMCrtPlayingChannel().getType() == 1) {// 轮播
								mOrderQrcodeView.show();
                                MarketReport.setOrigin("origin_buy_ok_qrcode");
                                MarketReport.reportPlayBuy(PlayTimeManager.getInstance().getMCrtPlayingMer(), this);
							} else {
								mBuyOrCollectView.show();
                                MarketReport.setOrigin("origin_buy_ok_window");// 轮播/轮播商品
                                MarketReport.reportPlayBuy(PlayTimeManager.getInstance().getMCrtPlayingMer(), this);
							}
						}
						flag = true;
						break;
					default:
						flag = super.onKeyDown(keyCode, event);
					}
				}
				break;
	
		}
		return flag;
	}

    /**
     * The first pass queues the "appusetime" event, with start_origin and the duration in whole
     * seconds (e.g. 125,400 ms gives 125), and posts the second pass 500 ms later. The second pass
     * reports any open buffering time and the use time in ms, destroys the player, calls
     * onKillProcess when that flag is on, finishes, and kills the process.
     */
    public void closeApp() {
        Log.d(TAG, "into closeApp");

        if(!mIs2ndCloseApp){

            final HashMap hashMap = reportToUmengCommon();
            String origin;
            //origin - 引用来源
            if (getInstance().getIntent().getIntExtra("channelIndex", -1) == -1) {
                origin = "origin_app_start_app_click";
            } else {
                origin = "origin_app_start_from_order";
            }
            //start_origin - 引用来源
            hashMap.put("start_origin", CommonUtils.safeString(origin));

            if(sIsUpToUmeng){
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEventValue(MainActivity.getInstance(), "appusetime", hashMap, (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000));
                    }
                });
            }

            // This runnable is posted after the event runnable on the same handler, so the event
            // runs first. The flag is set before re-entering closeApp, so the re-entry takes the
            // second branch.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIs2ndCloseApp = true;
                    closeApp();
                }
            }, 500);
        }else{
            long bufferStartTime =  mVideoFragment.getmBufferStartTime();
            // A buffer start time above 0 means buffering is still running. Its elapsed time is
            // then reported as interrupted by closing.
            if (bufferStartTime > 0) {
                MarketReport.reportVideoBuffer("result_video_buffer_close_app", String.valueOf(SystemClock.elapsedRealtime() - bufferStartTime), MainActivity.getInstance());
            }

            MarketReport.reportUseTime(mIsLauncherStart ? "origin_use_time_launcher_start" : "origin_use_time_order_start", String.valueOf(SystemClock.elapsedRealtime() - mStartTime), this);

            // 析构播放器
    		if(mVideoFragment != null){
    			mVideoFragment.destroyPlayer(); 
    		}
            
            if(sIsUpToUmeng){
                MobclickAgent.onKillProcess(this);
            }
    		finish();  
    		android.os.Process.killProcess(android.os.Process.myPid());
        }
	}
    
    /**
     * Arms mNeedExit for 3000 ms. Example: BACK at t=0 and again at t=2.5 s exits. A second press
     * at t=3.5 s only shows the toast again and re-arms.
     */
    public void backExit() {
        mNeedExit = true;
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
        mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNeedExit = false;
			}
		}, 3 * 1000);
    }
    
	@Override
	public void onEnter() {
	}

	/**
	 * Replaces the person center with the login view.
	 */
	@Override
	public void onPersonLogin() {
		mPersonCenter.hide();
		mLoginFragment.show();
	}

    @Override
    public void onPersonLoginSuccess() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for confirmation first. onConfirmClick and onNegativeClick receive the dialog's answer.
     */
    @Override
	public void onPersonLogout() {
		LogoutDialog dialog = new LogoutDialog(this);
		dialog.setListener(this);
		dialog.show();
	}

	@Override
	public void onPersonAddressClick() {
		mPersonCenter.hide();
        MarketReport.setOrigin("origin_address_person_center");
		mChooseAddressView.show();
	}
	
	/**
	 * Clears the person center's user state, logs out through a LoginLoader bound to the login
	 * view, then reopens the person center.
	 */
	@Override
	public void onConfirmClick() {
		mPersonCenter.userLogout();
		new LoginLoader(mLoginFragment).logout();
		mPersonCenter.show();
	}

	@Override
	public void onNegativeClick() {
		// ignore
	}

	/**
	 * Hides the help view and saves the phone number on AppTaskThread, unless it equals the number
	 * saved in slot 1, 2 or 3. Empty (null) slots count as no match. Example: if slot 2 holds the
	 * same number, nothing is written.
	 */
	@Override
	public void onSendContent(final String phone) {
		mChildFragment.hide();
		AppTaskThread.getInstance().postTask(new Runnable() {

			@Override
			public void run() {
				String saved = MarketShareData.getChildPhone(1);
				if (saved == null || !phone.equals(saved)) {
					saved = MarketShareData.getChildPhone(2);
					if (saved == null || !phone.equals(saved)) {
						saved = MarketShareData.getChildPhone(3);
						if (saved == null || !phone.equals(saved)) {
							MarketShareData.putChildPhone(phone);
						}
					}
				}
			}
		});
	}

	@Override
	public void onChildrenBuyLogin() {
	}

	/**
	 * Starts the favorite and opens the QR order view. The origin is set twice: the first value
	 * applies while playMer runs, and the second while reportPlayBuy runs.
	 */
	@Override
	public void onFavBuyClick(FavoriteInfo item) {
		mPersonCenter.hide();
        mVideoFragment.clearHideImage();
        MarketReport.setOrigin("origin_play_click_fav_self_buy");
		PlayTimeManager.getInstance().playMer(item);
		mOrderQrcodeView.show();
        MarketReport.setOrigin("origin_buy_ok_fav_list");
		MarketReport.reportPlayBuy(item, this);
	}

	/**
	 * Plays the favorite, then opens the children-help view for it. As in onFavBuyClick, one
	 * origin covers playMer and a second one covers the help view.
	 */
	@Override
	public void onFavChildrenHelpBuyClick(FavoriteInfo favoriteInfo) {
		mPersonCenter.hide();
        mNoCrtVodMerView.hide();
        mVideoFragment.clearHideImage();
        MarketReport.setOrigin("origin_play_click_fav_child_buy");
		PlayTimeManager.getInstance().playMer(favoriteInfo);
        MarketReport.setOrigin("origin_child_person_center");
		mChildFragment.setPlayInfo(favoriteInfo);
		mChildFragment.show();
	}

	/**
	 * Setting the saved channel id to -1 means a later full channel load finds no saved channel in
	 * getPlayedChInfoExit, unless a channel has id -1, and starts the first channel instead.
	 */
	@Override
	public void onFavReplayClick(FavoriteInfo favoriteInfo) {
		MarketShareData.putChannelId(-1);
		mPersonCenter.hide();
        mNoCrtVodMerView.hide();
        MarketReport.setOrigin("origin_play_click_fav_replay");
        mVideoFragment.clearHideImage();
		mVideoLoading.show(favoriteInfo.getTitle());
        PlayTimeManager.getInstance().playMer(favoriteInfo);
	}

	/**
	 * curSize is the number of favorites left. At 0 the person center is reset before its favorite
	 * button is refreshed.
	 */
	@Override
	public void onFavUnFavClick(int curSize) {
		if (curSize == 0) {
			mPersonCenter.reset();
			mPersonCenter.freshFavButton();
		} else {
			mPersonCenter.freshFavButton();
		}
		Toast.makeText(this, "已取消收藏", Toast.LENGTH_LONG).show();
	}

	/**
	 * Clears overlays, shows loading with the channel name, and plays the channel at its current
	 * scheduled position.
	 */
	@Override
	public void onChannelItemClick(ChannelInfo channelInfo) {
        Log.d(TAG, "into onChannelItemClick");
        mVideoFragment.clearHideImage();
        mPlayListView.hide();
        mNoCrtVodMerView.hide();
        mVideoLoading.show(channelInfo.getName());
        MarketReport.setOrigin("origin_play_click_channel_item");
        PlayTimeManager.getInstance().playOnTime(channelInfo);
	}

	/**
	 * Chooses how to play from the channel type and the clicked item's status. Type 1 with
	 * PLAY_BACK uses howToPlay. Type 1 with PLAY_LIVE plays the channel at its current time. Type
	 * 2 with PLAY_VOD_PLAYING plays as carousel. Everything else plays as VOD. toPlayMerIndex must
	 * be a valid index into the channel's playlist.
	 */
	@Override
	public void onMerItemClick(ChannelInfo channelInfo, int toPlayMerIndex, int howToPlay) {

        Log.d(TAG, "into onMerItemClick");
        mVideoFragment.clearHideImage();
        PlayInfo clickedMer = channelInfo.getPlaylist().get(toPlayMerIndex);
        mPlayListView.hide();
        mNoCrtVodMerView.hide();
        mVideoLoading.show(clickedMer.getTitle());
		MarketReport.setOrigin("origin_play_click_merchandise_item");

        if (channelInfo.getType() ==1&&clickedMer.getStatus() ==PlayStatus.PLAY_BACK ) {
			//回看,直播操作
			PlayTimeManager.getInstance().playChannelMer(channelInfo,toPlayMerIndex, howToPlay);
		} else if(channelInfo.getType() ==1&&clickedMer.getStatus() ==PlayStatus.PLAY_LIVE) {
			// 点频道中直播状态商品转到频道播放
			PlayTimeManager.getInstance().playOnTime(channelInfo);
		} else if(channelInfo.getType() ==2&&clickedMer.getStatus() ==PlayStatus.PLAY_VOD_PLAYING) {
			// 点频道中轮播状态商品商品直接播放
			PlayTimeManager.getInstance().playChannelMer(channelInfo,toPlayMerIndex, VideoType.VIDEO_CAROUSEL);
			
		} else {
			// 轮播和等待状态商品点击走频道商品播放逻辑
			PlayTimeManager.getInstance().playChannelMer(channelInfo,toPlayMerIndex, VideoType.VIDEO_VOD);
		}  
	}

	/**
	 * Replaces the buy-or-collect window with the QR order view.
	 */
	@Override
	public void onBuyOrColloctBuyClick() {
		Log.d("TAG","into onBuyOrColloctBuyClick");
		mBuyOrCollectView.detachView();
		mOrderQrcodeView.show();
	}

	/**
	 * colloctStateOri is the favorite state before the click: true cancels by commodity code,
	 * false adds the item. The report uses the same flag. The window is hidden 300 ms later, even
	 * when nothing is playing.
	 */
	@Override
	public void onBuyOrColloctColloctClick(boolean colloctStateOri) {
		if(PlayTimeManager.getInstance().getMCrtPlayingMer() == null) {
			Toast.makeText(this, "无法收藏当前商品", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "into onBuyOrColloctColloctClick no playing Merchainse");
		} else {
			if(colloctStateOri) {
				DBUtils.cancelFavorite(PlayTimeManager.getInstance().getMCrtPlayingMer().getCommodity_code());
			} else {
				DBUtils.doFavorite(PlayTimeManager.getInstance().getMCrtPlayingMer());
			}
            MarketReport.setOrigin("origin_favorate_key_ok");
            MarketReport.reportFavoriteData(PlayTimeManager.getInstance().getMCrtPlayingMer(), colloctStateOri ? "result_favorate_cancel" : "result_favorate_done", this);

		}
		mUIHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mBuyOrCollectView.hide();
			}
		}, 300);
	}

	/**
	 * The address id stored here is what isAreaValid, checkPlayListSchedule and the channel-list
	 * retry read later.
	 */
	@Override
	public void saveAddress(String address,int addressId) {
        mVideoFragment.clearHideImage();
		MarketShareData.putAddress(address);
		MarketShareData.putAddresId(addressId);
		mPersonCenter.setAddressText(address);
	}

	/**
	 * Counts as one of the two onStartupLoadFinished calls, after the upgrade view is removed on
	 * the UI thread.
	 */
	@Override
	public void onUpgradeCancelAndDoNext() {
        Log.d("TAG","into onUpgradeCancelAndDoNext");
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUpgradeFragment.detachView();
				onStartupLoadFinished();
			}
		});
	}

	/**
	 * The status label defaults to "type_play_end_vod" when nothing is playing. Otherwise a
	 * PLAY_VOD item gives the VOD label and any other status the play-back label. The report goes
	 * out before the pop closes. The origin is changed again before the replay starts.
	 */
	@Override
	public void onPlayEndViewChildBuyClick() {
        Log.d(TAG, "into onPlayEndViewChildBuyClick");
        PlayInfo tCrtPlayingMer = PlayTimeManager.getInstance().getMCrtPlayingMer();
        String tStatus = "type_play_end_vod";
        if (tCrtPlayingMer != null) {
            tStatus = PlayTimeManager.getInstance().getMCrtPlayingMer().getStatus() == PlayStatus.PLAY_VOD ? "type_play_end_vod" : "type_play_end_play_back";
        } 

        MarketReport.reportCompleteTip(tCrtPlayingMer, "type_play_end_buy_children", tStatus, MainActivity.getInstance());

		mPlayEndPopView.detachView();
        MarketReport.setOrigin("origin_child_close_window");
		mChildFragment.setPlayInfo(tCrtPlayingMer);
		mChildFragment.show();
        MarketReport.setOrigin("origin_play_play_end_pop_child_buy");
        PlayTimeManager.getInstance().replay(mVideoFragment.getmVideoType());
	}

	/**
	 * The buy report and the completion tip are made after replay, so they use whatever
	 * merchandise is current once replay has been called.
	 */
	@Override
	public void onPlayEndViewSelfBuyClick() {
        Log.d(TAG, "into onPlayEndViewSelfBuyClick");
		mPlayEndPopView.detachView();
		mOrderQrcodeView.show();
        MarketReport.setOrigin("origin_play_play_end_pop_self_buy");
        PlayTimeManager.getInstance().replay(mVideoFragment.getmVideoType());
        MarketReport.setOrigin("origin_buy_ok_play_over");
        MarketReport.reportPlayBuy(PlayTimeManager.getInstance().getMCrtPlayingMer(), this);

        PlayInfo tCrtPlayingMer = PlayTimeManager.getInstance().getMCrtPlayingMer();
        String tStatus = "type_play_end_vod";
        if (tCrtPlayingMer != null) {
            tStatus = PlayTimeManager.getInstance().getMCrtPlayingMer().getStatus() == PlayStatus.PLAY_VOD ? "type_play_end_vod" : "type_play_end_play_back";
        }
        MarketReport.reportCompleteTip(tCrtPlayingMer, "type_play_end_buy_own", tStatus, MainActivity.getInstance());
	}

	/**
	 * Replays with the current video type, then reports the completion tip using the item that is
	 * current after the replay.
	 */
	@Override
	public void onPlayEndViewReplayClick() {
        Log.d(TAG, "into onPlayEndViewReplayClick");
		mPlayEndPopView.detachView();
        MarketReport.setOrigin("origin_play_play_end_pop_replay");
        PlayTimeManager.getInstance().replay(mVideoFragment.getmVideoType());


        PlayInfo tCrtPlayingMer = PlayTimeManager.getInstance().getMCrtPlayingMer();
        String tStatus = "type_play_end_vod";
        if (tCrtPlayingMer != null) {
            tStatus = PlayTimeManager.getInstance().getMCrtPlayingMer().getStatus() == PlayStatus.PLAY_VOD ? "type_play_end_vod" : "type_play_end_play_back";
        }
        MarketReport.reportCompleteTip(tCrtPlayingMer, "type_play_end_play_again", tStatus, MainActivity.getInstance());
	}

	/**
	 * Closes the pop and calls playOnTime with null, as the carousel end in onPlayEnd does. The
	 * status is read after that call.
	 */
	@Override
	public void onPlayEndViewBackKey() {
        Log.d(TAG, "into onPlayEndViewBackKey");
		mPlayEndPopView.detachView();
        MarketReport.setOrigin("origin_play_play_end_pop_back");
        PlayTimeManager.getInstance().playOnTime(null);

        PlayInfo tCrtPlayingMer = PlayTimeManager.getInstance().getMCrtPlayingMer();
        String tStatus = "type_play_end_vod";
        if (tCrtPlayingMer != null) {
            tStatus = PlayTimeManager.getInstance().getMCrtPlayingMer().getStatus() == PlayStatus.PLAY_VOD ? "type_play_end_vod" : "type_play_end_play_back";
        }
        MarketReport.reportCompleteTip(tCrtPlayingMer, "type_play_end_close_back", tStatus, MainActivity.getInstance());
	}

	/**
	 * Same as the back-key path, but sends no completion report.
	 */
	@Override
	public void onPlayEndViewFailNoCrtMer() {
        Log.d(TAG, "into onPlayEndViewFailNoCrtMer");
		mPlayEndPopView.detachView();
		PlayTimeManager.getInstance().playOnTime(null);
	}

	/**
	 * Runs on the UI thread after removing the error view. A startup failure rebuilds the startup
	 * request and loads it with a new StartupCallback routed back here. The install channel is
	 * taken from the APK if none is stored. A channel-list failure opens the address chooser when
	 * the saved id is -1, and otherwise reloads.
	 */
	@Override
	public void onNetErrorRetryButtonClick(final int errorType) {
        Log.d(TAG, "into onNetErrorRetryButtonClick " + errorType);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNetworkErrorView.detachView();
                switch (errorType) {
                    case NetworkErrorView.GET_STARTUP_INFO_FAILED:
                        StartupCallback callback = new StartupCallback();
                        callback.setListener(getInstance());
                        String channel = MarketShareData.getInstallChannel();
                        if (TextUtils.isEmpty(channel)) {
                            channel = ApkUtils.getInstallChannel();
                            MarketShareData.putInstallChannel(channel);
                        }
                        String getAppVersionURL = "https://api.tvmall.example/ess-service/api/v1/startup?store=%s&appName=%s&appVerName=%s&appVerCode=%s";
                        // The four placeholders are filled in order: store channel, package name,
                        // version name and version code.
                        String startUpUrl = String.format(getAppVersionURL, channel, getPackageName(), ApkUtils.getAppVersionName(MainActivity.this), ApkUtils.getAppVersionCode(MainActivity.this));
                        Log.d(TAG, "into request startup info " + startUpUrl);
                        new Loader(callback).load(startUpUrl);
                        break;
                    case NetworkErrorView.GET_CHANNEL_LIST_FAILED:
                        int choosedAreaId = MarketShareData.getAddressId();
                        if (choosedAreaId == -1) {
                            Log.d(TAG, "choosedArea is null");
                            MarketReport.setOrigin("origin_app_start");
                            mChooseAddressView.show();
                            ChannelLoader.getInstance().setListener(getInstance());
                        } else {
                            Log.d(TAG, "choosedArea ");
                            ChannelLoader.getInstance().setListener(getInstance());
                            ChannelLoader.getInstance().load();
                        }
                        break;
                }
            }
        });
    }

	/**
	 * Replaces the loading view with the play-issue view in its overtime state.
	 */
	@Override
	public void loadingOverTime() {
		mVideoLoading.detachView();
		Log.e(TAG, "into loadingOverTime");
		mPlayIssueView.show(PlayIssueView.PlayIssueType.LOAD_OVERTIME);
	}

	/**
	 * With no current merchandise, the issue view is still removed but nothing is retried.
	 * Otherwise the origin is set from the issue type before replaying with the current video
	 * type.
	 */
	@Override
	public void onPlayIssueRetryButtonClick(PlayIssueView.PlayIssueType errorType) {
		Log.d(TAG,"into onPlayIssueRetryButtonClick");
		mPlayIssueView.detachView();
		if(PlayTimeManager.getInstance().getMCrtPlayingMer() == null) {
			Log.e(TAG, "into onPlayIssueRetryButtonClick");
		} else {
            mVideoLoading.show(PlayTimeManager.getInstance().getMCrtPlayingMer().getTitle());
            switch (errorType) {
                case PLAY_ERROR:
                    MarketReport.setOrigin("origin_play_retry_play_error");
                    break;
                case LOAD_OVERTIME:
                    MarketReport.setOrigin("origin_play_retry_load_overtime");
                    break;
            }
            PlayTimeManager.getInstance().replay(mVideoFragment.getmVideoType());
        }

    }

	/**
	 * Builds the alarm from the intent extras, with -1 as the default for channelIndex and price.
	 * A visible playlist is refreshed and the play-end pop is closed before the alarm is shown.
	 */
	@Override
	public void onVideoOrderReceive(Intent intent) {
        Log.d(TAG,"into onVideoOrderReceive");
        PlayListAlarmView order = new PlayListAlarmView(getInstance());
        order.setOrderInfo(intent.getIntExtra("channelIndex", -1),intent.getStringExtra("imgUrl"), intent.getStringExtra("title"),intent.getFloatExtra("price", -1),intent.getStringExtra("commodity_code"));
        // 刷新播放列表并关闭播放结束界面
        if(mPlayListView.isVisible()) {
        	mPlayListView.updateUI();
        }
        if(mPlayEndPopView.isVisible()) {
        	mPlayEndPopView.detachView();
        }
        order.show();
	}

	@Override
	public void showPlayListView() {
		mChannelUpdateReminder.detachView();
		mPlayListView.show();
	}

	/**
	 * Once this list is stored, isAreaValid can match the saved area id.
	 */
	@Override
	public void onStartupAddressLoaded(ArrayList<AddressInfo> list) {
		mAddressList = list;
		mChooseAddressView.initData(list);
	}

	/**
	 * Loads the version into the upgrade view and reports the check. The view is shown 300 ms
	 * later through the UI handler.
	 */
	@Override
	public void onStartupNewVersionFound(AppVersion version) {
        Log.d(TAG,"into onStartupNewVersionFound");
		mUpgradeFragment.initData(version);
		MarketReport.reportUpgradeCheck(version.getLast(), this);
		getInstance().getUIhandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mUpgradeFragment.show();
			}
		}, 300);
	}

	/**
	 * Connects VideoOrderConnection on every call. On the UI thread, the first call only sets
	 * mIsStartupFinished. Each later call checks the saved area: an invalid area opens the address
	 * chooser with ChannelLoader already pointed here, and a valid one loads channels. The flag is
	 * never cleared, so every call after the first starts a load.
	 */
	@Override
	public void onStartupLoadFinished() {
        Log.d(TAG, "into onStartupLoadFinished");
        VideoOrderConnection.getConnection().connect(this);
        this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsStartupFinished) {
					int choosedAreaId = MarketShareData.getAddressId();
					if(!isAreaValid(choosedAreaId)) {
						Log.d("TAG","choosedAreaId is null");
                        MarketReport.setOrigin("origin_app_start");
						mChooseAddressView.show();
						ChannelLoader.getInstance().setListener(getInstance());
					} else {
						Log.d("TAG","choosedAreaId " + choosedAreaId);
						ChannelLoader.getInstance().setListener(getInstance());
						ChannelLoader.getInstance().load();
					}
				} else {
					mIsStartupFinished = true;
				}
			}
        });
	}

	/**
	 * Linear search of the loaded address list. Returns false when the list is null or no id
	 * matches. Example: ids {3, 7} with areaId 7 gives true.
	 */
	public boolean isAreaValid(int areaId) {
		boolean result = false;
		if(mAddressList != null) {
			for(AddressInfo address : mAddressList) {
				if(address.getId() == areaId) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The GET_STARTUP_INFO_FAILED type tells onNetErrorRetryButtonClick which request to repeat.
	 */
	@Override
	public void onStartupNetWorkError() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mNetworkErrorView.show(NetworkErrorView.GET_STARTUP_INFO_FAILED);
			}
		});
	}

	/**
	 * A forced update that failed shows a blocking error view. A normal one shows a toast and
	 * continues startup through onStartupLoadFinished.
	 */
	@Override
	public void onUpdateNetworkError(final boolean forceUpdate) {
        Log.d(TAG, "into onUpdateNetworkError");

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    mUpgradeFragment.detachView();
			    if (forceUpdate) {
			        mNetworkErrorView.show(NetworkErrorView.UPDATE_VERSION_FAILED);
			    } else {
			        Toast.makeText(getInstance(), (getResources().getString(R.string.network_error_title_update_failed) + " ! " + getResources().getString(R.string.network_error_subtitle_update_failed)), Toast.LENGTH_LONG).show();
			        onStartupLoadFinished();
			    }
			}
		});
	}

	/**
	 * Re-posts itself every 500 ms until the surface exists. Then, on the UI thread, it removes
	 * the startup view, refreshes play status and applies the list; a null list goes to the error
	 * view. The first channel comes from the intent's channelIndex, or from the saved channel when
	 * there is none. The update reminder is shown when any channel is flagged, and the half-hour
	 * refresh is started.
	 */
	@Override
	public void onChannelLoadFinished(final ChannelListNetInfo jsonData) {
		Log.d(TAG, "into onChannelLoadFinished");
        if (!mIsSurfaceCreated) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onChannelLoadFinished(jsonData);
                }
            }, 500);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStartupFragment.detachView();
                    List<ChannelInfo> channelList = jsonData.getData();
                    PlayTimeManager.getInstance().freshAllPlayStatus(channelList);
                    if (channelList == null) {
                        onChannelLoadError();
                    } else {
                        mPlayListView.setChannelData(channelList);
                        // Example: channelIndex 4 plays channel 4 if the list has it. An unknown
                        // id plays the first channel, or null on an empty list.
                        int channelId = getIntent().getIntExtra("channelIndex", -1);
                        if (channelId != -1) {
                            mIsLauncherStart = false;
                            MarketReport.setOrigin("origin_play_order_play_out_app");
                            ChannelInfo channelInfo = mPlayListView.getChannelById(channelId);
                            if (channelInfo != null) {
                                PlayTimeManager.getInstance().playOnTime(channelInfo);
                            } else {
                                PlayTimeManager.getInstance().playOnTime(channelList.isEmpty() ? null : channelList.get(0));
                            }
                        } else {
                            MarketReport.setOrigin("origin_play_on_create_app");
                            PlayTimeManager.getInstance().playOnTime(getPlayedChInfoExit(channelList));
                        }

                        final int updateNum = StartupUtils.checkChannelMerUpdate(channelList);
                        Log.d(TAG, "into onChannelLoadFinished updateNum is " + updateNum);
                        // The reminder appears only when the count is above 0 and at least one
                        // channel reports isUpdate. It is shown once, with the total count.
                        if (updateNum > 0 && channelList != null) {
                            for (ChannelInfo channel : channelList) {
                                if (channel.getIsUpdate()) {
                                    mChannelUpdateReminder.setInfo(updateNum);
                                    mChannelUpdateReminder.show();
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            // Starts the half-hour refresh loop, which onChannelLoadFinishedSchedule keeps
            // re-posting.
            Log.d(TAG, "get new channel list after " + HALF_HOUR);
            mUIHandler.postDelayed(checkPlayListSchedule, HALF_HOUR);
        }
	}

    /**
     * 拿到上一次播放的频道内容，如果没有（首次或站点切换后没有保存的频道id）则返回第一个频道
     * @param channelList
     * @return
     */
    private ChannelInfo getPlayedChInfoExit(List<ChannelInfo> channelList) {
        // Returns null for an empty list. Otherwise it returns the channel whose id equals the
        // saved channel id, or the first channel. Example: saved 5 with ids [2, 5, 9] gives
        // channel 5, and saved -1 gives channel 2. Callers must pass a non-null list.
        ChannelInfo playedChannel = null;

        if (channelList.size() == 0) {
            return null;
        }
        int chId = MarketShareData.getChannelId();
        for (ChannelInfo cInfo : channelList) {
            if (cInfo.getId() == chId) {
                playedChannel = cInfo;
                Log.d(TAG, "into getPlayedChInfoExit find " + playedChannel.getName() + "|" + playedChannel.getId());
                break;
            }
        }
        if (playedChannel == null) {
            playedChannel = channelList.get(0);
        }
        return playedChannel;
    }


	/**
	 * The error view is shown through the UI handler, so this can be called from inside a posted
	 * task or a loader callback.
	 */
	@Override
	public void onChannelLoadError() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mNetworkErrorView.show(NetworkErrorView.GET_CHANNEL_LIST_FAILED);
			}
		});
	}

	/**
	 * Compares the stored list with the fresh one and replaces the data only when changeItem is
	 * above 0. The visible playlist is redrawn on the UI handler. The next check is re-posted
	 * whether or not anything changed.
	 */
	@Override
	public void onChannelLoadFinishedSchedule(final ChannelListNetInfo jsonData) {
		Log.d(TAG, "into onChannelLoadFinishedSchedule");
		final List<ChannelInfo> chInfoList = jsonData.getData();
		final List<ChannelInfo> oldList = mPlayListView.getChannelList();
		int changeItem = StartupUtils.compareChannelList(oldList, chInfoList);
		final boolean isChange = changeItem > 0;
		if(isChange) {
			Log.d(TAG, "into onChannelLoadFinishedSchedule isChange true");
			mPlayListView.setChannelData(chInfoList);
            PlayTimeManager.getInstance().freshStateData(chInfoList);
            if (mPlayListView.isVisible()) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayListView.updateUI();
                    }
                });
            }
		} else {
			Log.d(TAG, "into onChannelLoadFinishedSchedule isChange false");
		}
        mUIHandler.postDelayed(checkPlayListSchedule, HALF_HOUR);
	}

    /**
     * Loads in scheduled mode only when the saved area is valid. Otherwise it logs and re-posts
     * nothing, so the half-hour loop stops until a full or area-change load posts it again.
     */
    private Runnable checkPlayListSchedule= new Runnable() {

        @Override
        public void run() {
            int choosedArea = MarketShareData.getAddressId();
            if (isAreaValid(choosedArea)) {
                Log.d(TAG, "into checkPlayListSchedule run");
                // 获取当前playList
                ChannelLoader.getInstance().setListener(getInstance());
                ChannelLoader.getInstance().load(ChannelLoader.CHANNEL_LOAD_TYPE_SCHEDULED);
            } else {
                Log.e(TAG, "into checkPlayListSchedule isAreaValid false");
            }
        }
    };

    /**
     * Like onChannelLoadFinished, but it ignores the intent's channelIndex and shows no update
     * reminder. Pending refreshes are removed before re-posting, so this path leaves one refresh
     * queued.
     */
    @Override
    public void onChannelLoadFinishedAreaChange(final ChannelListNetInfo jsonData) {
        Log.d(TAG, "into onChannelLoadFinishedAreaChange");
        if (!mIsSurfaceCreated) {
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onChannelLoadFinishedAreaChange(jsonData);
                }
            }, 500);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStartupFragment.detachView();
                    List<ChannelInfo> channelList = jsonData.getData();
                    PlayTimeManager.getInstance().freshAllPlayStatus(channelList);
                    if (channelList == null) {
                        onChannelLoadError();
                    } else {
                        mPlayListView.setChannelData(channelList);
                        getIntent();
                        MarketReport.setOrigin("origin_play_on_create_app");
                        PlayTimeManager.getInstance().playOnTime(getPlayedChInfoExit(channelList));
                        final int updateNum = StartupUtils.checkChannelMerUpdate(channelList);
                        Log.d(TAG, "into onChannelLoadFinished updateNum is " + updateNum);
                    }
                }
            });
            Log.d(TAG, "get new channel list after " + HALF_HOUR);
            mUIHandler.removeCallbacks(checkPlayListSchedule);
            mUIHandler.postDelayed(checkPlayListSchedule, HALF_HOUR);
        }
    }
	
	/**
	 * At carousel end it plays on time with null and redraws a visible playlist's status. VOD and
	 * live-back endings open the play-end pop and rearrange the other overlays. Other types do
	 * nothing.
	 */
	@Override
	public void onPlayEnd(final int playEndType) {
        Log.d(TAG, "into onPlayEnd " + playEndType);
		switch(playEndType) {
		case VideoType.VIDEO_CAROUSEL:
            MarketReport.setOrigin("origin_play_play_carousel");
			PlayTimeManager.getInstance().playOnTime(null);
            if (mPlayListView.isVisible()) {
                mPlayListView.freshPlayStatusUI();
            }
			break;
		case VideoType.VIDEO_VOD:
		case VideoType.VIDEO_LIVE_BACK:
			mPlayEndPopView.show();
			showOtherVisibleViewOnPlayEnd();
			break;
            default:
                break;
		}
	}
   
    /**
     * Overlays the user may still be using are raised above the play-end pop. The playlist is
     * hidden and the person center is detached.
     */
    private void showOtherVisibleViewOnPlayEnd() {
        Log.d(TAG, "into showOtherVisibleViewOnPlayEnd");
        if(mChildFragment.isVisible()) {
            mChildFragment.bringToFront();
        }
        
        if(mPlayListView.isVisible()) {
            mPlayListView.hide();
        }
        
        if(mBuyOrCollectView.isVisible()) {
            mBuyOrCollectView.bringToFront();
        }

        if(mPersonCenter.isVisible()) {
            mPersonCenter.detachView();
        }

        if(mOrderQrcodeView.isVisible()) {
            mOrderQrcodeView.bringToFront();
        }

        if(mLoginFragment.isVisible()) {
            mLoginFragment.bringToFront();
        }

        if(mVideoFragment.isVisible()) {
            mVideoFragment.bringToFront();
        }
    }
	
	/**
	 * Removes the loading view if it is showing, then shows the play-issue view in its error
	 * state. A retry comes back through onPlayIssueRetryButtonClick.
	 */
	@Override
	public void onPlayError() {
        Log.d(TAG,"into onPlayError");
		if(mVideoLoading.isVisible()) {
			mVideoLoading.detachView();
		}
		Log.e(TAG, "into onPlayError");
		mPlayIssueView.show(PlayIssueView.PlayIssueType.PLAY_ERROR);
	}

	/**
	 * Visibility is checked when this is called, but each hide runs later on the UI handler.
	 */
	@Override
	public void onStartPlay() {
		Log.d(TAG,"into onStartPlay");
		if(mNoCrtVodMerView.isVisible()) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					mNoCrtVodMerView.hide();
				}
			});
		}

		if(mVideoLoading.isVisible()) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					mVideoLoading.detachView();
				}
			});
		}

        if(mPlayIssueView.isVisible()) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayIssueView.detachView();
                }
            });
        }
	}

	/**
	 * Lets the pending channel-load retries apply their data on their next 500 ms attempt.
	 */
	@Override
	public void onPlaySurfaceCreated() {
		mIsSurfaceCreated = true;
	}

	/**
	 * Swaps the loading view for the no-current-item view on the UI thread. Both views are
	 * null-checked first.
	 */
	@Override
	public void onPlayNoCrtVodMer() {
        Log.d(TAG,"into onPlayNoCrtVodMer");
        getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mNoCrtVodMerView != null) {
                    mNoCrtVodMerView.show();
                }
                if (mVideoLoading != null) {
                    mVideoLoading.hide();
                }
            }
        });
	}

    /**
     * Checks availability on every connectivity broadcast. It shows a toast only when the network
     * is unavailable and does nothing on reconnect.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if(!isNetworkAvailable){
                Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
