/*
 * Plays the video at the URL passed in the video_url extra, in a VideoView with a media
 * controller. The video starts as soon as it is prepared. A load error shows a toast and closes
 * the screen. Two touches within a second toggle full screen, which resizes the view and requests
 * landscape. Toggling back restores the size recorded when the video was prepared and requests
 * portrait.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.chinatelecom.xinjiang.portal.R;

/**
 *视频播放 
 */
public class VideoViewActivity extends Activity {
	/** 宽高 */
	private int mWidth;
	/**
	 * The video view's size is recorded in onPrepared and restored when leaving full screen; both
	 * values are 0 until preparation.
	 */
	private int mHeight;
	/** 全屏/窗口 */
	private boolean fullScreen = false;

	/** 时间鼠标按下事件 */
	private long firstClick;
	/**
	 * Times in milliseconds of the last two ACTION_DOWN events. Both start at 0, so the first
	 * touch never counts as a double tap.
	 */
	private long secondClick;

	private MediaController mController;
	private VideoView videoView;
	private Context context;
	private ProgressBar progressBar;
	private FrameLayout frameLayout;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.videoview);
		// Null when the caller passed no video_url; init then sets listeners but no source, so
		// nothing is prepared and the progress bar stays visible.
		url = getIntent().getStringExtra("video_url");
		init();
	}

	@SuppressLint("NewApi")
	public void init() {
		context = this;
		videoView = (VideoView) findViewById(R.id.videos);
		progressBar = (ProgressBar) findViewById(com.zenronix.easeim.R.id.progressBar);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

		mController = new MediaController(this);

		videoView.setOnErrorListener(errorListener);
		videoView.setOnPreparedListener(preparedListener);
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
			videoView.setMediaController(mController);
			mController.setMediaPlayer(videoView);
			// Anchoring to the video view places the controller's play and seek bar over the
			// video.
			mController.setAnchorView(videoView);
			videoView.requestFocus();
		}
	}

	/** 底层播放器错误监听器 */
	public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(context, "视频加载失败!", Toast.LENGTH_LONG).show();
			progressBar.setVisibility(View.GONE);
			videoView.suspend();
			finish();
			// Returning true marks the error as handled, so VideoView does not also fire its
			// completion callback. The screen then closes.
			return true;
		}
	};

	/** 底层播放器视频准备监听器 */
	public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			videoView.start();
			progressBar.setVisibility(View.GONE);
			mHeight = videoView.getHeight();
			// The size read here is the windowed size that leaving full screen restores.
			mWidth = videoView.getWidth();
		}
	};

	/** 点击事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			firstClick = secondClick;
			secondClick = System.currentTimeMillis();
			// Example: touches at 5000 and 5600 ms differ by 600, under 1000, so the mode toggles.
			// A third touch at 5900 pairs with 5600 and toggles it back.
			if (secondClick - firstClick < 1000) {
				fullScreen = !fullScreen;
				if (fullScreen) {
					// The width is given the current display height, and the height the width. In
					// portrait the height is the long side, and it becomes the horizontal side
					// once landscape is requested below.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWindowHeight(), getWindowWidth());
					videoView.setLayoutParams(layoutParams);
					// 通知当前的Activity更改屏幕显示方向设置为横屏
					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					// Leaving full screen centres the frame vertically and returns the video to
					// its recorded size.
					FrameLayout.LayoutParams lp_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					FrameLayout.LayoutParams lp_view = new FrameLayout.LayoutParams(mWidth, mHeight);
					lp_layout.gravity = Gravity.CENTER_VERTICAL;
					frameLayout.setLayoutParams(lp_layout);
					videoView.setLayoutParams(lp_view);

					// 通知当前的Activity更改屏幕显示方向设置为竖屏
					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			}
		}
		// The touch is passed on, not consumed.
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Display width in pixels at the current orientation; getWindowHeight does the same for
	 * height.
	 */
	public int getWindowWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		Log.v("width", width + "");
		return width;
	}

	public int getWindowHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		Log.v("width", height + "");
		return height;
	}
}
