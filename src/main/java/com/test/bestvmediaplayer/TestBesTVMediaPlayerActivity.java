package com.test.bestvmediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;

/**
 * Entry screen of the test player: takes a URL (from the intent data or typed in), hands it to
 * the application's shared player and opens PlayerActivity, which comes back here when it stops.
 */
public class TestBesTVMediaPlayerActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "TestBesTVMediaPlayer";
	/** Offered when neither the intent nor the player has a URL: a 2-minute VOD stream of the media server. */
	static final String DEFAULT_URL = "http://media.example/vod/V2001/CL2001.m3u8";

	EditText mUrlEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		PlayerApplication app = (PlayerApplication) getApplication();
		String url = getIntent().getDataString();
		if (TextUtils.isEmpty(url)) {
			url = app.makeMediaPlayer().getUrl();
		}
		if (TextUtils.isEmpty(url)) {
			url = DEFAULT_URL;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mUrlEdit = new EditText(this);
		mUrlEdit.setSingleLine(true);
		mUrlEdit.setText(url);
		Button btnPlay = new Button(this);
		btnPlay.setText("play");
		btnPlay.setOnClickListener(this);
		layout.addView(mUrlEdit);
		layout.addView(btnPlay);
		setContentView(layout);
	}

	@Override
	public void onClick(View v)
	{
		String url = mUrlEdit.getText().toString().trim();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Log.i(TAG, "play " + url);

		PlayerApplication app = (PlayerApplication) getApplication();
		BesTVMediaPlayer player = app.makeMediaPlayer();
		player.setPlayUrl(url);

		startActivity(new Intent(this, PlayerActivity.class));
		finish();
	}
}
