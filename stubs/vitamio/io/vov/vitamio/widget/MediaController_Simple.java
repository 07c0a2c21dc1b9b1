/*
 * Stand-in for MediaController_Simple from the app's modified copy of Vitamio: a FrameLayout bar with
 * a play/pause button (sets userPaused on a pause, clears it on a play) and a layout ("全屏") button
 * that calls the onVideoLayoutBtnListener. VideoView.setMediaController binds it to the video view.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MediaController_Simple extends FrameLayout {

	public interface onVideoLayoutBtnListener {
		void onClick(View v);
	}

	/** True after the user paused with the controller (or the app said so); cleared by its play. */
	public boolean userPaused = false;

	private VideoView mVideoView;
	private onVideoLayoutBtnListener mVideoLayoutBtnListener;
	private Button mPauseButton;

	public MediaController_Simple(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);

		mPauseButton = new Button(context);
		mPauseButton.setText("播放");
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					userPaused = true;
					mVideoView.pause();
				} else {
					userPaused = false;
					mVideoView.start();
				}
			}
		});
		bar.addView(mPauseButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button layoutButton = new Button(context);
		layoutButton.setText("全屏");
		layoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoLayoutBtnListener.onClick(v);
			}
		});
		bar.addView(layoutButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public void setVideoLayoutBtnListener(onVideoLayoutBtnListener l) {
		mVideoLayoutBtnListener = l;
	}

	void setVideoView(VideoView videoView) {
		mVideoView = videoView;
		updatePausePlay();
	}

	/** Shows "暂停" while the video plays, else "播放". */
	void updatePausePlay() {
		mPauseButton.setText(mVideoView.isPlaying() ? "暂停" : "播放");
	}
}
