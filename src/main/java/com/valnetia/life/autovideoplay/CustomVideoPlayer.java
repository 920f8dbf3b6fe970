package com.valnetia.life.autovideoplay;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video from a URL in a TextureView with a MediaPlayer, reporting to a
 * VideoPlayListener. setVideo only prepares the video; it plays once startVideo or restart is
 * called (the list adapters start the row that scrolls into view). A start asked for before the
 * video is prepared shows the progress and plays as soon as it is ready.
 */
public class CustomVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private VideoPlayListener mListener;
    private Surface mSurface;
    private boolean mIsPrepared;
    private boolean mStartWhenPrepared;
    private int mBufferPercent;

    public CustomVideoPlayer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Replaces any earlier video with url and starts preparing it. Throws when the url cannot be
     * used as a data source; the view then has no video.
     */
    public void setVideo(String url, VideoPlayListener listener) throws IOException {
        mUrl = url;
        mListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPrepared = false;
        mStartWhenPrepared = false;
        mBufferPercent = 0;

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        if (mSurface != null) {
            mediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer = mediaPlayer;
        mMediaPlayer.prepareAsync();
    }

    /**
     * A view attached again after a detach, as a list does with a row it kept aside, prepares its
     * video again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMediaPlayer == null && mUrl != null) {
            try {
                setVideo(mUrl, mListener);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The player is released with the view, when its screen goes or its row is put aside. */
    @Override
    protected void onDetachedFromWindow() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPrepared = false;
        mStartWhenPrepared = false;
        super.onDetachedFromWindow();
    }

    public void startVideo() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mIsPrepared) {
            mMediaPlayer.start();
            mListener.videoStarted();
        } else {
            mStartWhenPrepared = true;
            mListener.showProgres();
        }
    }

    public void pauseVideo() {
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /** Plays the video again from the beginning. */
    public void restart() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mIsPrepared) {
            mMediaPlayer.seekTo(0);
        }
        startVideo();
    }

    public boolean isPlaying() {
        return mIsPrepared && mMediaPlayer.isPlaying();
    }

    public void muteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0f, 0f);
        }
    }

    public void unMuteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1f, 1f);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepared = true;
        mListener.onPrepared(mp);
        if (mStartWhenPrepared) {
            mStartWhenPrepared = false;
            mp.start();
            mListener.videoStarted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mListener.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mIsPrepared = false;
        mStartWhenPrepared = false;
        mListener.onErrorOccured();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercent = percent;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mListener.onBuffering(mp, mBufferPercent);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
