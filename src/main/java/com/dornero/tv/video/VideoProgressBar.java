/*
 * Shows playback progress as an overlay of two mm:ss time labels and a background drawable whose
 * level marks the played fraction. VideoPlayer sets the percent and the times in seconds, on the
 * UI thread.
 */
package com.dornero.tv.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornero.tv.R;

public class VideoProgressBar extends FrameLayout
{
	private TextView mCurrentPosition;
	private TextView mDuration;
	private View mProgressContainer;
	private Drawable mBg;

	public VideoProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.video_progress, this);
		mCurrentPosition = (TextView)findViewById(R.id.video_current_position);
		mDuration = (TextView)findViewById(R.id.video_duration);
		mProgressContainer = findViewById(R.id.video_progress);
		// The container's background drawable is the bar itself; its level is the only thing
		// setProgress changes.
		mBg = mProgressContainer.getBackground();
	}

	public void setTextSize(int size) {
		// Sizes are given in pixels, not scaled units.
		mCurrentPosition.setTextSize(TypedValue.COMPLEX_UNIT_PX ,size);
		mDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX ,size);
	}

	public void setProgress(int percent)
	{
		if (percent < 0)
		{
			percent = 0;
		}
		// Percent times 100 maps 0 to 100 onto the drawable level range 0 to 10000, so 25 percent
		// becomes level 2500; negative values clamp to 0.
		mBg.setLevel(percent*100);
	}
	
	/**
	 * Formats seconds as two-digit minutes and seconds without wrapping at an hour, so 3725
	 * becomes "62:05"; negative times show as "00:00".
	 */
	private String getTimeText(int time) {
		int second = 0;
		int minite = 0;
		if (time < 0) {
			time = 0;
		}
		second = time%60;
		minite = time/60;
		String minitText = "";
		String secondText = "";
		if (minite < 10) {
			minitText += "0"+minite;
		} else {
			minitText += minite;
		}
		
		if (second < 10) {
			secondText += "0"+second;
		} else {
			secondText += second;
		}
		
		return minitText+":"+secondText;
	}

	public void setCurrentPosition(int position)
	{
		mCurrentPosition.setText(getTimeText(position));
	}

	public void setDuration(int duration)
	{
		mDuration.setText(getTimeText(duration));
	}
}
