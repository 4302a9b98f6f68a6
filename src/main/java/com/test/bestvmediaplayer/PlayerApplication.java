/*
 * Keeps a single lazily created player for the whole process. Activities share it through
 * makeMediaPlayer. It is destroyed and cleared in onTerminate or releaseMediaPlayer, after which
 * the next call creates a new one.
 */
package com.test.bestvmediaplayer;

import android.app.Application;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;
import com.milavia.crash.HandlerCrash;

public class PlayerApplication extends Application
{
	
	BesTVMediaPlayer mPlayer = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		makeMediaPlayer();

		HandlerCrash.getInstance().init(this.getApplicationContext());
	}
	
	@Override
	public void onTerminate()
	{
		if (mPlayer != null)
		{
			mPlayer.destroy();
			mPlayer = null;
		}
		
		super.onTerminate();
	}
	
    
	/**
	 * Creates a player only when none is cached, so repeated calls return the same object.
	 */
	public BesTVMediaPlayer makeMediaPlayer()
	{
		if(null == mPlayer)
		{
			mPlayer = new BesTVMediaPlayer();
		}
		
		return mPlayer;
	}
	
	public void releaseMediaPlayer()
	{
		if(mPlayer != null)
		{
			mPlayer.destroy();
			mPlayer = null;
		}
	}


}
