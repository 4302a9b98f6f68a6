/*
 * Callbacks VideoPlayer makes for surface readiness, playback start and end, errors, and
 * buffering.
 */
package com.dornero.tv.video;

public interface VideoPlayerListener {
	public void onSurfaceCreated();

	public void onStartPlay();

	public void onPlayCompleted();

	public void onPlayError();

	public void onPlayerBufferStart();

	public void onPlayerBuffered();

	public void onPlayerBuffering();
}
