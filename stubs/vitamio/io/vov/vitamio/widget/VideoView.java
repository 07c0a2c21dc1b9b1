/*
 * Stand-in for the app's modified copy of Vitamio's VideoView (a device video decoder, not rebuilt):
 * a SurfaceView that takes the stream address but decodes nothing. After setVideoURI it reports the
 * stream as fully buffered on the main thread (OnBufferingUpdateListener 100%, then OnInfoListener
 * MEDIA_INFO_BUFFERING_END) to the listeners the app sets right after. start/pause/stopPlayback move a
 * play clock: getCurrentPosition is the time spent playing, and DurationTime_seconds the whole seconds
 * played up to the last pause/stop or stopRecordPlayedDuration. The fork's extra setters (title,
 * quality urls, seek bar, thumbnail, guid/cid, video layout) do nothing here.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

	/** Whole seconds played while the played-duration record ran (read by the app on leaving). */
	public int DurationTime_seconds = 0;

	private MediaPlayer mMediaPlayer;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Uri mUri;
	private MediaController_Simple mMediaController;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	private boolean mPlaying = false;
	private boolean mStopped = false;
	private boolean mRecordPlayedDuration = true;
	private long mPlayedMs = 0;
	private long mStartedAt = 0;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMediaPlayer = new MediaPlayer(context);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mStopped = false;
		mPlaying = false;
		mPlayedMs = 0;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStopped)
					return;
				mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
				mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
		});
	}

	/** The controller bar is laid over the bottom of this view, in this view's parent. */
	public void setMediaController(MediaController_Simple controller) {
		mMediaController = controller;
		controller.setVideoView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
		((ViewGroup) getParent()).addView(controller, lp);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void start() {
		if (mUri == null || mStopped || mPlaying)
			return;
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		updateController();
	}

	public void pause() {
		if (!mPlaying)
			return;
		mPlayedMs += SystemClock.uptimeMillis() - mStartedAt;
		mPlaying = false;
		updateDurationTime();
		updateController();
	}

	/** Stops for good (until a new URI); the position stays where playing ended. */
	public void stopPlayback() {
		pause();
		mStopped = true;
		updateController();
	}

	/** Milliseconds played. */
	public long getCurrentPosition() {
		if (mPlaying)
			return mPlayedMs + SystemClock.uptimeMillis() - mStartedAt;
		return mPlayedMs;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setVideoTitle(String title) {
	}

	public void setVideo_HD_UD_url(String sdUrl, String hdUrl, String udUrl) {
	}

	public void setSeekBarDisable() {
	}

	public void setVideoThumb(String thumbUrl) {
	}

	public void setVideoGuidAndCid(String cid, String guid) {
	}

	/** Fixes DurationTime_seconds at the time played so far; later playing is not counted. */
	public void stopRecordPlayedDuration() {
		updateDurationTime();
		mRecordPlayedDuration = false;
	}

	private void updateDurationTime() {
		if (mRecordPlayedDuration)
			DurationTime_seconds = (int) (getCurrentPosition() / 1000);
	}

	private void updateController() {
		if (mMediaController != null)
			mMediaController.updatePausePlay();
	}
}
