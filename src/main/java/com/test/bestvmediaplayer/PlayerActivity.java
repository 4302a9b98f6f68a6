/*
 * Runs a playback screen around one player instance shared through the application. onCreate
 * builds the controls and takes the player from the application. It then inserts either a render
 * view or a SurfaceView, depending on isBSD, and starts playback. In the SurfaceView case it first
 * polls every 100 ms through a handler until the view exists. Player events update two text labels
 * through posted runnables and set the seek bar to a 0..1000 scale. Arrow keys on the seek bar
 * pause playback, and releasing the key seeks to the matching time. onStop stops and releases the
 * player, opens the test activity and finishes.
 */
package com.test.bestvmediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;
import com.lanvezo.ott.mediaplayer.BesTVPlayerStatus;
import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener;
import com.lanvezo.ott.mediaplayer.LogReport;
import com.lanvezo.ott.mediaplayer.utils;
import com.lanvezo.ott.online.main.RenderView;
import com.dornero.tv.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PlayerActivity extends Activity implements View.OnClickListener, IBesTVMPEventListener, AdapterView.OnItemSelectedListener

{
	private static final String TAG = "PlayerApplication";


	/**
	 * Always obtained from PlayerApplication.makeMediaPlayer. Each reassignment therefore yields
	 * the same cached object while the application still holds it.
	 */
	BesTVMediaPlayer mPlayer = null;	
	MySeekBar mSeekBar = null;
	
	RenderView mRenderView = null;
	SurfaceView mSurfaceView = null;
	/**
	 * Set by the surface callback and cleared to null when the surface is destroyed.
	 */
	SurfaceHolder mSurfaceHolder = null;

	CaptionSurfaceView mCaptionSurfaceView = null;

	boolean mbCreated = false;
	
    RelativeLayout mFrameLayout = null;

    Button mbtnStop = null;
    Button mbtnPause = null;
    Button mbtnResume = null;
    

    
	Button mbtnPrev = null;
	Button mbtnNext = null;
	

	TextView mtxtTime = null;
	TextView mtxtInfo = null;
	/**
	 * The last status text. The posted runnable reads this field when it runs, so when several
	 * updates queue up, each one shows the newest text.
	 */
	String mInfo = "";
	String mTime = "";


	
	Spinner mSpnScreen = null;
	
	boolean mIsPrepare = false;

	/**
	 * Filled only when the render view is created.
	 */
	Rect mRect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{ 
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		Log.i(TAG, "onCreate");
        setContentView(R.layout.abc_action_bar_view_list_nav_layout); 

        mFrameLayout = (RelativeLayout)findViewById(R.dimen.behind_bar_height);
        mSeekBar = (MySeekBar)findViewById(R.dimen.alarm_title_marginTop);



        PlayerApplication app =(PlayerApplication)getApplication();
		// The player is set before initView registers the spinner listener, because onItemSelected
		// calls into mPlayer.
		mPlayer = app.makeMediaPlayer();

        mbtnStop = (Button)findViewById(R.dimen.alarm_merchandise_layout_width);		
        mbtnPause = (Button)findViewById(R.dimen.alarm_merchandise_name_marginBottom);		
        mbtnResume = (Button)findViewById(R.dimen.alarm_merchandise_name_width);

        mtxtTime =(TextView)findViewById(R.dimen.alarm_merchandise_price_marginLeft);
        mtxtInfo =(TextView)findViewById(R.dimen.alarm_title_marginBottom);

        mSpnScreen = (Spinner)findViewById(R.dimen.alarm_button_width);
			
        mbtnStop.setOnClickListener(this);
        mbtnPause.setOnClickListener(this);
        mbtnResume.setOnClickListener(this);


        
        mSeekBar = (MySeekBar)findViewById(R.dimen.alarm_title_marginTop);
        // Progress is expressed in thousandths of the total duration. Both the event handler and
        // the key listener scale by getMax(), so they agree on this scale.
        mSeekBar.setMax(1000);
        mSeekBar.setOnKeyListener(new SeekBarKeyListener(mSeekBar));


        initView(); 
        // Returns the same cached instance as the earlier call. Context and listener must be set
        // on it before playback starts.
        mPlayer = app.makeMediaPlayer();
        mPlayer.setContext(this);
        mPlayer.setEventListener(this);
        // The view type must be in place before play. In the SurfaceView case, the handler waits
        // for mSurfaceView before calling play.
        CreateView(mPlayer.isBSD());
        
        if (mPlayer.isBSD() )
        {
        	mPlayer.play();
        }
        else
        {
			// The first poll of mHandler. It repeats every 100 ms until a surface view is
			// available.
			mHandler.sendEmptyMessageDelayed(0, 100);
        }
	} 

    private void initView()
    {
    	String src[] = { "hls_vod", "fsp_live", "hls_live", "ad+movie", "movie+ad", "news_list", "mp4", "4k", "bsd", "ott_play_url.conf" }; 

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, src);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  

    	String adapterTypes[] = { "std", "aml"}; 

        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adapterTypes);  
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
    
    	
    	// The order here must match onItemSelected: position 0 is full display, position 1 is a
    	// fixed 640x360 window.
    	String screenTypes[] = { "full", "640*360"}; 

        ArrayAdapter<String> screenTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, screenTypes);  
        screenTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
    	mSpnScreen.setAdapter(screenTypeAdapter);
    	mSpnScreen.setSelection(0);
        mSpnScreen.setOnItemSelectedListener(this); 

    }
    
    public void onStop()
	{
		Log.i(TAG, "onStop");


		PlayerApplication app =(PlayerApplication)getApplication();
		// Returns the shared instance, which is stopped before it is released.
		BesTVMediaPlayer player = app.makeMediaPlayer();

		
		if (player != null) 
		{
			player.stop();
			player.release();
		}


        // The test activity is started before finish, so closing this screen leads there.
        startActivity(new Intent(this, TestBesTVMediaPlayerActivity.class));
		
        super.onStop();
        finish();   
	}
    
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) 
    {   
        // The display size is read only for the full-screen choice. Any position other than 0 or 1
        // changes nothing.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        if(position == 0){
        	mPlayer.setMediaPlayerWin(0,0,size.x,size.y);
        }else if(position == 1){
        	mPlayer.setMediaPlayerWin(0,0,640,360);
        }
    } 



    public void onNothingSelected(AdapterView<?> parent) 
    {
	   //Another interface callback
    }

@Override
	public void onBesTVMediaPlayerEvent(IBesTVMPEventListener.BesTVMediaPlayerEvent event) 
	{
		// A mismatch here is only logged. Handling continues below.
		if(event.getParam1() != 2)
		{
			Log.e(TAG, "event.getParam1() != 2");
		}
		
		// Only events whose second parameter is 6 are acted on, and they branch on the third
		// parameter as a player status.
		if(event.getParam2() == 6)
		{
			switch(event.getParam3())
			{
			case BesTVPlayerStatus.BESTV_PLAYER_CLOSED:
				setInfo("close...");
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_CONNECTING:
				setInfo("connecting...");
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_BUFFERING:
				setInfo("buffering..." + event.getParam5());
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_PLAYING:
	            setInfo("playing... " +event.getParam7()+"/"+event.getParam8());
	            // Param5 is passed as the current time and param4 as the total, both in seconds as
	            // setTime expects.
	            setTime(event.getParam5(), event.getParam4());
	            
	            if (mPlayer != null) {
	            	mPlayer.ifAD();//test 广告
	            }

				int totalTimeSec = event.getParam4();
				// A zero or negative total skips the update and avoids a division by zero.
				if (totalTimeSec > 0) 
				{
					// Multiplying before dividing keeps precision in integer math, e.g. 30 * 1000
					// / 120 = 250. The int product stays in range only while param5 is below about
					// 2,147,483.
					mSeekBar.setProgress(event.getParam5() * mSeekBar.getMax() / totalTimeSec);
				}
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_PAUSED:
				setInfo("paused...");
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_STOPPED:
				setInfo("stopped...");
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_END:
				setInfo("end...");
				break;
				
			case BesTVPlayerStatus.BESTV_PLAYER_ERROR:
				setInfo("error...");
				// The labels map param8 to the error code, param4 to what and param5 to extra.
				Log.i(TAG, "errorcode="+event.getParam8()+", what="+event.getParam4()+", extra="+event.getParam5());
				LogReport lr = mPlayer.getLogReport();
				// Dumps every log-report field on one line, separated by "|", in a fixed order.
				Log.d(TAG, lr.beginTime+"|"
						+lr.endTime+"|"
						+lr.pauseSumTime+"|"
						+lr.pauseCount+"|"
						+lr.firstLoadintTime+"|"
						+lr.loadingTime +"|" 
						+lr.loadingCount +"|"   
						+lr.downAvgRate +"|"  
						+lr.downMaxRate +"|"  
						+lr.downMinRate +"|" 
						+lr.downRateShake +"|"
						+lr.errorCode +"|"   
						+lr.taskID +"|"  
						+lr.playAvgRate +"|"  
						+lr.playMaxRate +"|"     
						+lr.playMinRate +"|" 
						+lr.playRateShake  +"|"
						+lr.playRateShakeCount  +"|"
						+lr.loadingType  +"|"   
						+lr.cdnSource);
				break;		
				
			default:
				break;
			}
		}
		else if(event.getParam2() == 13)
		{
			// event type 13 is not handled
		}
	}
    

    
	/**
	 * Tracks the current holder. Losing the surface stops playback.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() 
    {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			utils.LOGD(TAG, "sc.surfaceChanged(). holder=" + holder + "; width=" + width + "; height=" + height );
			mSurfaceHolder = holder;

		}
		
		public void surfaceCreated(SurfaceHolder holder) 
		{
			utils.LOGD(TAG, "sc.surfaceCreated()");
            mSurfaceHolder = holder;

		}
	
		public void surfaceDestroyed(SurfaceHolder holder) 
		{


            utils.LOGD(TAG, "sc.surfaceDestroyed()");
            mSurfaceHolder = null;

	        PlayerApplication app =(PlayerApplication)getApplication();
	        // Re-fetches the shared player before stopping it. The result is null only if the
	        // application has released it.
	        mPlayer = app.makeMediaPlayer();
	        
	        if (mPlayer != null) 
	        {
	  			mPlayer.stop();
	        }
		}
	};
	
	/**
	 * The default constructor binds this handler to the looper of the thread that creates the
	 * activity. Retries keep going until mSurfaceView is non-null, and only then are the view
	 * attached and play called.
	 */
	public Handler mHandler = new Handler()
    {
        @Override  
        public void handleMessage(Message msg) 
        {  
			if (mSurfaceView != null) 
			{
				mPlayer.setSurfaceView(mSurfaceView);
				mPlayer.play();
				
			}
			else
			{
				// surface view not ready yet, retry shortly
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
        }
    };
    
    
    @Override
    public void onClick(View v) 
    {
    	// Buttons are matched by identity against the stored references.
    	if (v == mbtnStop) {
    		mPlayer.stop();
    	} else if (v == mbtnPause) {
    		mPlayer.pause();
    	} else if (v == mbtnResume) {
    		mPlayer.unpause();
    	}
    }
    

    /**
     * Keeps exactly one of the two video views in mFrameLayout and removes the other kind first.
     * Calling it again with the same flag reuses the existing view instead of inflating a new one.
     */
    private void CreateView(boolean isBSD)
    {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (isBSD) {
			if (mSurfaceView != null) {
				utils.LOGD(TAG,
						"enter createSurfaceView() : remove mSurfaceView= "
								+ mSurfaceView);
				mFrameLayout.removeView(mSurfaceView);
				mSurfaceView = null;
			}

			if (mRenderView == null) {

				mRenderView = (RenderView) inflater.inflate(
						R.layout.abc_action_menu_item_layout, mFrameLayout,
						false);
				utils.LOGD(TAG,
						"enter createSurfaceView() : add mRenderView= "
								+ mRenderView);

				// Index 0 places the video beneath the controls drawn over it.
				mFrameLayout.addView(mRenderView, 0);
				mRect = new Rect();
				mRenderView.getGlobalVisibleRect(mRect);
			}

		} else {
			if (mRenderView != null) {

				utils.LOGD(TAG,
						"enter createSurfaceView() : remove mRenderView= "
								+ mRenderView);
				mFrameLayout.removeView(mRenderView);
				mRenderView = null;
			}

			if (mSurfaceView == null) {

				mSurfaceView = (SurfaceView) inflater.inflate(
						R.layout.abc_action_mode_bar, mFrameLayout, false);
				utils.LOGD(TAG, "createSurfaceView() : add mSurfaceView= "
						+ mSurfaceView);

				// The callback is registered before the view is added, so it receives the
				// surfaceCreated call.
				mSurfaceView.getHolder().addCallback(mSurfaceCallback);

				mFrameLayout.addView(mSurfaceView, 0);
			} else {
				// An existing view is kept, and only the holder reference is refreshed.
				mSurfaceHolder = mSurfaceView.getHolder();
			}
		}

    }
    

    
    private void setTime(long cur, long total)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// A UTC formatter makes a count of seconds print as elapsed time, e.g. 3725 becomes
		// 3,725,000 ms and prints as 01:02:05. Because HH is hour of day, durations of 24 hours or
		// more wrap around.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String curTime = formatter.format(cur*1000);
		String totalTime = formatter.format(total*1000);	

		mTime = curTime+"/"+totalTime;
		// post queues setText on the view's UI thread, so setTime and setInfo can be called from
		// any thread.
		mtxtTime.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				mtxtTime.setText(mTime);
			}
		});
	}
    
    
	private void setInfo(String info)
	{
		mInfo = info;		
		mtxtInfo.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				mtxtInfo.setText(mInfo);
			}
		});
	}
	
    /**
     * Its mSeekBar field shadows the activity's field of the same name. The player it uses is
     * still the activity's mPlayer.
     */
    class SeekBarKeyListener implements MySeekBar.OnKeyListener
    {
    	public SeekBarKeyListener(MySeekBar seekBar)
    	{
    		mSeekBar = seekBar;
    	}
    	
    	MySeekBar mSeekBar;
    	
    	private boolean mSeeking;
    	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// Only left and right start a seek. Returning false has no effect, because MySeekBar
			// ignores the result.
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				mPlayer.pause();
				mSeeking = true;
			}
			
			return false;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) 
		{
			if(mSeekBar != null && mSeeking)
			{
				// Converts progress back to time, e.g. 250 * 7200 / 1000 = 1800. The progress has
				// already been moved by the seek bar's own key-down handling.
				mPlayer.setSeekTimeEx(mSeekBar.getProgress() * mPlayer.getTotalTime() / mSeekBar.getMax());
			}
			// Any key-up ends the seek state, so the next key-up without an arrow press does not
			// seek.
			mSeeking = false;
			return false;
		}
    	
    }
}
