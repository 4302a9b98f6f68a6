/*
 * Plays video on a SurfaceView and draws an overlay on top of it: a progress bar, a pause icon,
 * and a buffering spinner with download speed. Play requests come in through onTimePlay and
 * onClickPlay. They go to PlayerAuthen for a URL only after the surface exists, and the returned
 * item is played through VideoPlayer once setVideoMode has picked the side and background images.
 * Player callbacks update the overlay through the UI thread and are forwarded to
 * VideoFragmentListener. Key presses pause, resume and seek. mNeedDispear, mIsBuffering and
 * mIsLongPress decide whether the shared mHideTask timer on the MainActivity UI handler is
 * re-armed.
 */
package com.dornero.tv.video;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.auth.PlayerAuthen;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.bean.PlayInfoItemResult;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.util.HashMap;
import java.util.Map;

public class VideoFragment extends BestvFragment implements VideoPlayerListener,
		PlayerAuthen.PlayerAuthenListener, PlayTimeManager.PlayTimeListener {
	private static final String TAG = "VideoFragment";

	private VideoProgressBar mProgressBar = null;

	private VideoPlayer mPlayer = null;
	private ImageView mPause = null;
	private ImageView mBuffer = null;
	private TextView mSpeedText = null;
	/**
	 * True when the overlay may auto-hide; false while paused or buffering, which stops
	 * handleKeyEvent from re-arming the hide timer.
	 */
	private boolean mNeedDispear = true;

	/**
	 * Set by any accepted left/right press and cleared in onKeyUp; while set, onPlayerBuffered
	 * leaves the spinner up.
	 */
	private boolean mIsLongPress = false;
	/**
	 * Both the largest gap between presses that still counts as holding the key and the delay
	 * before mSeekTask commits a seek.
	 */
	private static final long INTERVAL_TIME = 500;

	/**
	 * Stays false until onSurfaceCreated; play requests and URL results that arrive before then
	 * are dropped, not queued.
	 */
	private boolean mViewCanPlay = false;

	private Animation mOperatingAnim;

	/**
	 * The three bars are looked up in the activity's own layout, so the activity content must
	 * already be set. onCreate builds the overlay before it is added to the activity and hidden.
	 */
	public VideoFragment(BestvActivity mainView, SurfaceView view) {
		super(mainView);
		mPlayer = new VideoPlayer(view);
		mPlayer.setListener(this);

		this.mBufferStartTime = 0;
		this.mBufferEndTime = 0;
		mBehindBar = (ImageViewExtend) getActivity().findViewById(
				R.id.video_behind_bar);
		mRightBar = (ImageViewExtend) getActivity().findViewById(
				R.id.video_logo);
		mHideImage = (ImageViewExtend) getActivity().findViewById(
				R.id.video_hide);
		// The logo bar stays hidden until setVideoMode picks mode 0.
		mRightBar.setVisibility(View.GONE);
		onCreate();
		addViewToActivity();
		mView.setVisibility(View.GONE);
	}

	public int getmVideoType() {
		return this.mVideoType;
	}

	public void clearHideImage() {
		this.mHideImage.setVisibility(View.GONE);
	}

	/**
	 * Posted on the MainActivity UI handler with HIDE_TIME delay and removed whenever the overlay
	 * must stay visible.
	 */
	Runnable mHideTask = new Runnable() {
		public void run() {
			hide();
		}

	};

	public interface VideoFragmentListener {

		void onStartPlay();

		void onPlayError();

		void onPlayEnd(int videoType);

		void onPlayNoCrtVodMer();

		void onPlaySurfaceCreated();

	}

	/**
	 * Last howToPlay received; it is passed to requestPlayUrl and reported back in onPlayEnd.
	 */
	private int mVideoType = VideoType.VIDEO_VOD;

	private VideoFragmentListener mListener = null;

	public void setListener(VideoFragmentListener listener) {
		mListener = listener;
	}

	private static final long HIDE_TIME = 5000;

	/**
	 * elapsedRealtime of the last left/right press that counted, compared against INTERVAL_TIME.
	 */
	private long mCurrentTime = 0;

	private boolean mIsBuffering = false;

	@Override
	public void onCreate() {
		setContentView(R.layout.video_progress_view);

		mProgressBar = (VideoProgressBar) findViewById(R.id.video_progress_bar);
		// The player needs the bar before its progress task starts updating it.
		mPlayer.setProgressBar(mProgressBar);
		mPlayer.postProgressTask();

		mPause = (ImageView) findViewById(R.id.video_pause);
		mBuffer = (ImageView) findViewById(R.id.video_buffer);
		mSpeedText = (TextView) findViewById(R.id.video_speed_text);

		mOperatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.buffer_rotate);
	}

	public void show() {
		super.show();

		mProgressBar.setVisibility(View.VISIBLE);
		autoQuit();
	}

	/**
	 * Paused and not buffering resumes and hides. Buffering drops focus and hides only the
	 * progress bar, so the spinner stays. Any other state just hides.
	 */
	private void close() {
		if (!mNeedDispear && !mIsBuffering) {
			// unpause video
			mPlayer.unpause();
			mPause.setVisibility(View.GONE);
			mNeedDispear = true;

			hide();
		} else if (mIsBuffering) {
			lostFocus();
			if (mProgressBar.getVisibility() == View.VISIBLE)
				mProgressBar.setVisibility(View.GONE);
		} else {
			hide();
		}
	}

	@Override
	public boolean handleKeyEvent(int keyCode) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes without falling through to the hide-timer re-arm below.
			close();
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// While buffering, OK is ignored, so the pause state cannot change mid-buffer.
				if (!mIsBuffering) {
					if (mPlayer.isPlaying()) {
						mPause.setVisibility(View.VISIBLE);
						mPlayer.pause();
						mNeedDispear = false;
					} else {
						mPause.setVisibility(View.GONE);
						// unpause video
						mPlayer.unpause();
						mNeedDispear = true;
					}
				}

				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mView.getVisibility() == View.VISIBLE
						&& mProgressBar.getVisibility() != View.VISIBLE)
					mProgressBar.setVisibility(View.VISIBLE);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Without a key-up in between, presses at 0, 300 and 900 ms seek at 0 and at 300
				// (gap under 500). At 900 the gap from the previous press is 600, so it does not
				// seek.
				if (mPlayer.isPlaying()
						&& mProgressBar.getVisibility() == View.VISIBLE) {
					if (mIsLongPress) {
						if (SystemClock.elapsedRealtime() - mCurrentTime < INTERVAL_TIME) {
							mPlayer.playBack();
						}
					} else {
						mPlayer.playBack();
					}
					mCurrentTime = SystemClock.elapsedRealtime();
					mIsLongPress = true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mPlayer.isPlaying()
						&& mProgressBar.getVisibility() == View.VISIBLE) {
					// Here mCurrentTime moves only when a step is taken, so the gap is measured
					// from the last accepted seek.
					if (mIsLongPress) {
						if (SystemClock.elapsedRealtime() - mCurrentTime < INTERVAL_TIME) {
							mPlayer.playForward();
							mCurrentTime = SystemClock.elapsedRealtime();
						}
					} else {
						mPlayer.playForward();
						mCurrentTime = SystemClock.elapsedRealtime();
					}
					mIsLongPress = true;
				}
				break;
			}

			// Any non-back key restarts the 5 s hide countdown unless the overlay is pinned by
			// pause or buffering.
			if (mNeedDispear) {
				autoQuit();
			} else {
				MainActivity.getInstance().getUIhandler()
						.removeCallbacks(mHideTask);
			}
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		// The seek is committed 500 ms after release. Removing the pending task first collapses
		// several quick releases into one seek. Returning false leaves the event unconsumed.
		if (mIsLongPress) {
			mIsLongPress = false;
			MainActivity.getInstance().getUIhandler()
					.removeCallbacks(mSeekTask);
			MainActivity.getInstance().getUIhandler()
					.postDelayed(mSeekTask, INTERVAL_TIME);
		}

		return false;
	}

	Runnable mSeekTask = new Runnable() {
		public void run() {
			mPlayer.seek();
		}
	};

	public void autoQuit() {
		MainActivity.getInstance().getUIhandler().removeCallbacks(mHideTask);
		MainActivity.getInstance().getUIhandler()
				.postDelayed(mHideTask, HIDE_TIME);
	}

	@Override
	public void onPlayerBufferStart() {
		Log.d(TAG, "onPlayerBufferStart");
		// Start time for the buffer-duration report sent from onPlayerBuffered or onPlayError.
		this.mBufferStartTime = SystemClock.elapsedRealtime();
		mIsBuffering = true;
		bufferTime = SystemClock.elapsedRealtime();
		if (!mPlayer.isPlaying()) {
		}

		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (mBuffer != null) {
					Log.e(TAG, "into onPlayingBufferStart");
					// If the overlay was hidden, it is shown with the progress bar off, so only
					// the spinner appears.
					if (!isVisible()) {
						mView.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
					mPause.setVisibility(View.GONE);
					mBuffer.setVisibility(View.VISIBLE);
					mBuffer.startAnimation(mOperatingAnim);
					mSpeedText.setVisibility(View.VISIBLE);
					mSpeedText.setText("下载速度 " + mPlayer.getSpeed() + "kb/s");
					// Pinning the overlay and cancelling the hide task keeps the spinner up for
					// the whole buffer.
					mNeedDispear = false;
					MainActivity.getInstance().getUIhandler()
							.removeCallbacks(mHideTask);
				}
			}
		});
	}

	/**
	 * -1 until the first buffer start; it is not reset afterwards.
	 */
	long bufferTime = -1;

	@Override
	public void onPlayerBuffering() {
		// after 30 minutes of buffering, give up and restart playback
		if (this.bufferTime != -1
				&& (SystemClock.elapsedRealtime() - this.bufferTime) > 30 * 60 * 1000) {
			// 30 * 60 * 1000 = 1,800,000 ms. onPlayerBuffered runs first so the spinner is cleared
			// and the success is reported before play() restarts.
			this.onPlayerBuffered();
			mPlayer.play();
		} else {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					// Speed is refreshed only while the text is shown, that is, between buffer
					// start and buffered.
					if (mSpeedText != null
							&& mSpeedText.getVisibility() == View.VISIBLE) {
						Log.e(TAG, "into onPlayingBuffering");
						mSpeedText.setText("下载速度 " + mPlayer.getSpeed() + "kb/s");
					}
				}
			});
		}
	}

	@Override
	public void onPlayerBuffered() {
		Log.d(TAG, "into onPlayerBuffered");
		// Posted with zero delay, so it runs on the UI handler after pending work. Checking that
		// the spinner is visible turns repeat calls into no-ops.
		MainActivity.getInstance().getUIhandler()
				.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mBuffer != null
								&& mBuffer.getVisibility() == View.VISIBLE) {
							if (mIsLongPress) {
								return;
							}
							mBuffer.clearAnimation();
							mBuffer.setVisibility(View.GONE);
							mSpeedText.setVisibility(View.GONE);
							mNeedDispear = true;
							mIsBuffering = false;
							// With no progress bar showing, the overlay closes at once; otherwise
							// the 5 s hide timer restarts.
							if (mProgressBar.getVisibility() != View.VISIBLE) {
								hide();
							} else {
								MainActivity.getInstance().getUIhandler()
										.postDelayed(mHideTask, HIDE_TIME);
							}

							mBufferEndTime = SystemClock.elapsedRealtime();
							// The duration is sent in milliseconds, e.g. start 10000 and end 12500
							// report "2500". Both stamps then return to 0.
							MarketReport.reportVideoBuffer(
									"result_video_buffer_success", String
											.valueOf(mBufferEndTime
													- mBufferStartTime),
									MainActivity.getInstance());
							mBufferStartTime = 0;
							mBufferEndTime = 0;
						}
					}
				}, 0);
	}

	private long mBufferStartTime;

	public long getmBufferStartTime() {
		return mBufferStartTime;
	}

	private long mBufferEndTime;

	@Override
	public void onPlayCompleted() {
		// The end notice is posted to the UI thread, while stop runs on the calling thread without
		// waiting for it.
		if (mListener != null) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					mListener.onPlayEnd(mVideoType);
				}
			});
		}

		mPlayer.stop();
	}

	@Override
	public void onStartPlay() {
		Log.d(TAG, "into onStartPlay");
		if (mListener != null) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					ChannelInfo crtInfo = PlayTimeManager.getInstance()
							.getMCrtPlayingChannel();
					// A null channel leaves mHideImage as it was. Known ids pick an image, and any
					// other id hides it.
					if (crtInfo != null) {
						int id = crtInfo.getId();
						switch (id) {
						case 1:
							mHideImage.setImageResource(R.drawable.ott1);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 4:
							mHideImage.setImageResource(R.drawable.ott2);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 5:
							mHideImage.setImageResource(R.drawable.ott3);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 6:
							mHideImage.setImageResource(R.drawable.ott4);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 7:
							mHideImage.setImageResource(R.drawable.ott5);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 10:
							mHideImage.setImageResource(R.drawable.ott_hotsale);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 12:
							mHideImage.setImageResource(R.drawable.ott_health);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						case 13:
							mHideImage.setImageResource(R.drawable.ott_home);
							mHideImage.setVisibility(View.VISIBLE);
							break;
						default:
							mHideImage.setVisibility(View.GONE);
							break;
						}
					}

					mListener.onStartPlay();
				}
			});
		}

	}

	@Override
	public void onPlayError() {
		Log.d(TAG, "into onPlayError");
		// If no buffer was started, the start is 0, so the reported figure is the raw
		// elapsedRealtime.
		this.mBufferEndTime = SystemClock.elapsedRealtime();
		MarketReport.reportVideoBuffer("result_video_buffer_fail",
				String.valueOf(this.mBufferEndTime - this.mBufferStartTime),
				MainActivity.getInstance());
		this.mBufferStartTime = 0;
		this.mBufferEndTime = 0;
		if (mListener != null) {
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					mListener.onPlayError();
				}
			});
		}
	}

	@Override
	public void onTimePlay(ChannelInfo chInfo, PlayInfo info, int howToPlay) {
		Log.d(TAG, "into onTimePlay " + chInfo.getName() + " "
				+ chInfo.getItem_code());
		// The type is stored even when the request is skipped because the surface is not ready.
		mVideoType = howToPlay;

		if (mViewCanPlay) {
			PlayerAuthen.getInstance().requestPlayUrl(chInfo, info, mVideoType,
					this);
		}
	}

	@Override
	public void onClickPlay(ChannelInfo chInfo, PlayInfo info, int howToPlay) {
		Log.d(TAG, "onClickPlay " + howToPlay);
		mVideoType = howToPlay;
		if (mViewCanPlay) {
			PlayerAuthen.getInstance().requestPlayUrl(chInfo, info, mVideoType,
					this);
		}
	}

	@Override
	public void onVodNoCrtMerPlay() {
		// Stops playback and hides both bars on the UI thread. The listener is called directly on
		// the calling thread.
		Log.d(TAG, "into onVodNoCrtMerPlay");
		mPlayer.stop();
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				mRightBar.setVisibility(View.GONE);
				mBehindBar.setVisibility(View.GONE);
			}
		});
		if (mListener != null) {
			mListener.onPlayNoCrtVodMer();
		}
	}

	@Override
	public void onSurfaceCreated() {
		Log.d("PlayerTrace", "onSurfaceCreated");

		mViewCanPlay = true;
		mListener.onPlaySurfaceCreated();
	}

	@Override
	public void onGetLivePlayUrlSuccess(PlayInfoItemResult result) {
		Log.d(TAG, "into onGetLivePlayUrlSuccess " + result.getCDNToken()
				+ " " + result.getPlayURL());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("CDNToken", result.getCDNToken());

		if (mViewCanPlay) {
			setVideoMode();
			mPlayer.play(result.getItemInfo(), headers, true);
		}
	}

	private ImageViewExtend mBehindBar = null;
	private ImageViewExtend mRightBar = null;
	private ImageViewExtend mHideImage = null;

	/**
	 * Mode comes from the current PlayInfo's screen_format and defaults to 1 when there is none.
	 * Mode 0 loads the side and large background images and shows both bars. Mode 1 loads the
	 * small background and hides the side bar. Other values only set the player mode and leave the
	 * bars alone. Image loads start on the calling thread; visibility changes run on the UI
	 * thread.
	 */
	public void setVideoMode() {
		PlayInfo playInfo = PlayTimeManager.getInstance().getMCrtPlayingMer();
		int videoMode;
		if (playInfo == null) {
			videoMode = 1;
		} else {
			videoMode = playInfo.getScreen_format();
		}
		mPlayer.setVideoMode(videoMode);
		if (videoMode == 0) {
			String sideBarUrl = MarketShareData.getSideBarImage();
			String behindBarUrl = MarketShareData.getBehindBImage();
			if (!TextUtils.isEmpty(sideBarUrl)) {
				ImageLoader.getInstance().loadImage(sideBarUrl, mRightBar);
			}
			if (!TextUtils.isEmpty(behindBarUrl)) {
				ImageLoader.getInstance().loadImage(behindBarUrl, mBehindBar);
			}
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					mRightBar.setVisibility(View.VISIBLE);
					mBehindBar.setVisibility(View.VISIBLE);
				}
			});
		} else if (videoMode == 1) {
			String behindBarUrl = MarketShareData.getBehindSImage();
			if (!TextUtils.isEmpty(behindBarUrl)) {
				ImageLoader.getInstance().loadImage(behindBarUrl, mBehindBar);
			}
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					mRightBar.setVisibility(View.GONE);
					if (mBehindBar.getVisibility() != View.VISIBLE) {
						mBehindBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onGetVodPlayUrlSuccess(PlayInfoItemResult result) {
		// VOD plays the item without headers.
		Log.d(TAG,
				"into onGetVodPlayUrlSuccess  " + result.getPlayURL());
		if (mViewCanPlay) {
			setVideoMode();
			mPlayer.play(result.getItemInfo());
		}
	}

	@Override
	public void onGetLiveBackPlayUrlSuccess(PlayInfoItemResult result) {
		Log.d(TAG, "into onGetLiveBackPlayUrlSuccess "
				+ result.getCDNToken() + " " + result.getPlayURL());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("CDNToken", result.getCDNToken());

		if (mViewCanPlay) {
			setVideoMode();
			mPlayer.play(result.getItemInfo(), headers, false);
		}
	}

	@Override
	public void onGetPlayUrlFailed() {
		Log.d(TAG, "into onGetPlayUrlFailed");
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				mListener.onPlayError();
			}
		});
	}

	/**
	 * Releases the player; the overlay views are not touched.
	 */
	public void destroyPlayer() {
		if (mPlayer != null) {
			mPlayer.destroy();
		}
	}

}
