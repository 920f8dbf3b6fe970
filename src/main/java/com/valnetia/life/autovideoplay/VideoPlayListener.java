/*
 * Callbacks a video player reports to its host: prepared, buffering, started, completed, errors
 * and progress display.
 */
package com.valnetia.life.autovideoplay;

import android.media.MediaPlayer;

//VideoView listener callbacks
public interface VideoPlayListener {

	public void onPrepared(MediaPlayer mp);

	public void onComplete();

	public void onBuffering(MediaPlayer mp, int percent);

	public void onErrorOccured();

	public void showProgres();

	public void videoStarted();
}
