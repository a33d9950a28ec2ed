/*
 * Runs one speech-recognition session on a portrait screen with a start/stop button and a cancel
 * button, driven by the shared VoiceRecognizer instance, whose listener callbacks this activity
 * implements. mRecoState tracks the session: 0 idle, 1 recording, 2 recognizing, 3 canceling. The
 * start button moves it from 0 to 1, and record-state callbacks move it on. While recognizing, a
 * Timer feeds frame numbers to handler, which swaps the start button's image on the UI thread. A
 * result is stored in Constants.SUCCESS_TEXT and most errors in Constants.ERROR_TEXT, and then the
 * activity finishes.
 */
package com.evdetra.project.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;
import com.zenronix.wxvoice.common.Constants;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class WXVoiceActivity extends Activity implements VoiceRecognizerListener {

	/**
	 * Return code of the recognizer's init; 0 means success, as the check in
	 * preInitVoiceRecognizer shows.
	 */
	int mInitSucc = 0;

	/**
	 * Bounds both the clamped volume index 0 to 7 and the animation frame cycle 0 to 7 in
	 * startTask.
	 */
	private final int mMicNum = 8;// 音量图片的个数
	/**
	 * Session state: 0 idle, 1 recording, 2 recognizing, 3 canceling. Start-button clicks and
	 * volume images act only on 0 and 1.
	 */
	private int mRecoState = 0;
	private Button goMailBtn = null;
	private TextView mStartRecordTv;// 内容显示
	private Button mCompleteBtn;// 开始
	private Button mCancelBtn;// 关闭
	private String mRecognizerResult;
	private PopupWindow mPop;
	private TextView mTitle;// 标题
	private View layout;
	private Timer frameTimer;
	private TimerTask frameTask;

	/**
	 * Built on the thread that creates the activity, so messages from the Timer thread are handled
	 * on the UI thread. Frames 0 to 6 show the waiting images, and frame 7 falls to default,
	 * showing the start image once per cycle.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait001);
				break;
			case 1:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait002);
				break;
			case 2:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait003);
				break;
			case 3:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait004);
				break;
			case 4:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait005);
				break;
			case 5:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait006);
				break;
			case 6:
				mCompleteBtn.setBackgroundResource(R.drawable.recowait007);
				break;
			default:
				mCompleteBtn.setBackgroundResource(R.drawable.recogstart);
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initRecognizerUI calls next; Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initRecognizerUI();
		// The UI is built first because the listener registered here updates these views in its
		// callbacks.
		preInitVoiceRecognizer();
	}

	@Override
	public void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// Portrait is requested again on each resume.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}

	private void preInitVoiceRecognizer() {
		// 参数设置
		VoiceRecognizer.shareInstance().setSilentTime(1000);
		VoiceRecognizer.shareInstance().setListener(this);
		// 初始化sdk
		mInitSucc = VoiceRecognizer.shareInstance().init(this, "YOUR_WX_VOICE_APP_ID");

		// A failed init only shows a toast; the screen stays open, and a later start attempt shows
		// the start-failure text.
		if (0 != mInitSucc) {
			Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void initRecognizerUI() {
		setContentView(R.layout.voicerecognizer);
		mStartRecordTv = (TextView) this.findViewById(R.id.start_record);
		mStartRecordTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		mStartRecordTv.setText("点击开始说话");
		mCompleteBtn = (Button) this.findViewById(R.id.complete);
		mCancelBtn = (Button) this.findViewById(R.id.cancel);
		// Cancel stays disabled until a recording actually starts.
		mCancelBtn.setEnabled(false);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (0 == mRecoState) {
					// The state moves to recording only when the engine reports a successful
					// start.
					if (0 == startRecognizer()) {
						mRecoState = 1;
						mCancelBtn.setBackgroundResource(R.drawable.recogcancel);
						mCancelBtn.setEnabled(true);
					}
				} else if (1 == mRecoState) {
					// 停止录音，等待回调
					VoiceRecognizer.shareInstance().stop();
					// The button stays disabled until the Complete callback arrives, so stop
					// cannot be sent twice. Clicks in states 2 and 3 do nothing.
					mCompleteBtn.setEnabled(false);// 停止中不能再次停止
				}
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setCancelBtn(false);
				setStartBtn(false);
				// 取消录音，失败时直接恢复初始状态
				if (0 != VoiceRecognizer.shareInstance().cancel()) {
					cancelTask();
					mStartRecordTv.setText("点击开始说话");
					mRecoState = 0;
					setStartBtn(true);
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void initPopWindow() {
		// The popup is built once and reused; its button opens a mail composer through
		// ACTION_SENDTO.
		if (mPop == null) {
			goMailBtn = (Button) layout.findViewById(R.id.hint3);
			goMailBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:prteam@tencent.com"));
					startActivity(intent);
				}
			});
			mPop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A popup that is already showing is closed, so the caller can show it afresh.
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
	}
	
	/**
	 * Returns 0 on a successful start, or -1 after showing the failure text and re-enabling the
	 * start button.
	 */
	private int startRecognizer() {
		int result = -1;
		// 开启识别引擎
		if (0 == VoiceRecognizer.shareInstance().start()) {
			mStartRecordTv.setText("语音已开启，请说话…");
			result = 0;
		} else {
			mStartRecordTv.setText("启动失败");
			mCompleteBtn.setEnabled(true);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放相关资源
		cancelTask();
		VoiceRecognizer.shareInstance().destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sets result 200 and finishes, and the key is still passed to the default
			// handling.
			this.setResult(200);
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@SuppressLint("ShowToast")
	public void onGetResult(VoiceRecognizerResult result) {
		cancelTask();
		// A null result or null word list leaves the text empty, and an empty string is then
		// stored.
		mRecognizerResult = "";
		if (result != null && result.words != null) {
			int iLength = result.words.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < iLength; i++) {
				VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) result.words.get(i);
				if ((word != null) && (word.text != null)) {
					sb.append("\r\n");
					// Spaces are removed inside each word, and every word goes on its own line.
					// Example: words "ni hao" and "ok" build "\r\nnihao\r\nok\r\n", which trim
					// turns into "nihao\r\nok".
					sb.append(word.text.replace(" ", ""));
				}
			}
			sb.append("\r\n");
			mRecognizerResult = sb.toString().trim();
		}
		mStartRecordTv.setText(mRecognizerResult);
		setCancelBtn(false);
		setStartBtn(true);

		Constants.SUCCESS_TEXT = mRecognizerResult;
		mRecoState = 0;
		// This is the same 200 code the Back key sets; the recognized text is passed out only
		// through Constants.SUCCESS_TEXT.
		this.setResult(200);
		this.finish();
	}

	@Override
	public void onVolumeChanged(int volume) {
		int i = volume;
		// Clamps to 0 to 7: a volume of 12 shows the eighth image, and -3 shows the first. Images
		// change only while recording.
		if (i < 0) {
			i = 0;
		} else if (i >= mMicNum) {
			i = mMicNum - 1;
		}

		if (mCompleteBtn != null) {
			if (1 == mRecoState) {
				switch (i) {
				case 0:
					mCompleteBtn.setBackgroundResource(R.drawable.recog001);
					break;
				case 1:
					mCompleteBtn.setBackgroundResource(R.drawable.recog002);
					break;
				case 2:
					mCompleteBtn.setBackgroundResource(R.drawable.recog003);
					break;
				case 3:
					mCompleteBtn.setBackgroundResource(R.drawable.recog004);
					break;
				case 4:
					mCompleteBtn.setBackgroundResource(R.drawable.recog005);
					break;
				case 5:
					mCompleteBtn.setBackgroundResource(R.drawable.recog006);
					break;
				case 6:
					mCompleteBtn.setBackgroundResource(R.drawable.recog007);
					break;
				case 7:
					mCompleteBtn.setBackgroundResource(R.drawable.recog008);
					break;
				default:
					mCompleteBtn.setBackgroundResource(R.drawable.recogstart);
					break;
				}
			}
		}
	}

	@Override
	public void onGetError(int errorID) {
		if (2 == mRecoState) {
			// The waiting animation runs only in state 2, so only there does it need stopping.
			cancelTask();
		}

		// -202 keeps the activity open and shows the popup instead of the error text.
		if (-202 == errorID) {
			initPopWindow();

			// Showing the popup is posted to the view's queue, so it runs on the UI thread once
			// the view can anchor a window.
			findViewById(R.id.start_record).post(new Runnable() {
				@Override
				public void run() {
					mPop.showAtLocation((View) findViewById(R.id.start_record), Gravity.CENTER, 0, 0);
				}
			});
		} else {
			String sRet = getError(errorID);
			mStartRecordTv.setText("错误信息: " + sRet);
			// Any other error is shown, stored for the caller, reset to idle, and the activity
			// finishes.
			Constants.ERROR_TEXT = sRet;
			setCancelBtn(false);
			mRecoState = 0;

			setStartBtn(true);
			this.finish();
		}
	}

	@Override
	public void onGetVoiceRecordState(VoiceRecordState status) {
		if (status == VoiceRecordState.Start) {
			mStartRecordTv.setText("语音已开启，请说话…");
		} else if (status == VoiceRecordState.Complete) {
			// Recording has ended, so the screen moves to recognizing and starts the waiting
			// animation until onGetResult or onGetError stops it.
			mCompleteBtn.setEnabled(false);
			mStartRecordTv.setText("识别中...");
			mRecoState = 2;
			startTask();
		} else if (status == VoiceRecordState.Canceling) {
			// While canceling, the start button is greyed and disabled; the Canceled callback
			// restores idle.
			mRecoState = 3;
			setStartBtn(false);
			mStartRecordTv.setText("正在取消");
		} else if (status == VoiceRecordState.Canceled) {
			cancelTask();
			mStartRecordTv.setText("点击开始说话");
			mRecoState = 0;
			setCancelBtn(false);
			setStartBtn(true);
		}
	}

	/**
	 * Enabled gives the active start image, and disabled the grey one. The null check covers
	 * callbacks that arrive before the button is set.
	 */
	private void setStartBtn(boolean enabled) {
		if (mCompleteBtn != null) {
			if (true == enabled) {
				mCompleteBtn.setEnabled(enabled);
				mCompleteBtn.setBackgroundResource(R.drawable.recogstart);
			} else {
				mCompleteBtn.setEnabled(enabled);
				mCompleteBtn.setBackgroundResource(R.drawable.recoggray);
			}
		}
	}

	/**
	 * Same as setStartBtn, but for the cancel button's active and grey images.
	 */
	private void setCancelBtn(boolean enabled) {
		if (mCancelBtn != null) {
			if (true == enabled) {
				mCancelBtn.setEnabled(enabled);
				mCancelBtn.setBackgroundResource(R.drawable.recogcancel);
			} else {
				mCancelBtn.setEnabled(enabled);
				mCancelBtn.setBackgroundResource(R.drawable.recogcancelgray);
			}
		}
	}

	public void startTask() {
		// A cancelled Timer cannot be rescheduled, so each run creates a new one.
		frameTimer = new Timer(false);
		frameTask = new TimerTask() {
			int btnIndex = 0;

			@Override
			public void run() {
				// The counter cycles through frames 0 to 7; for example, the ninth tick sends 8 %
				// 8 = 0.
				int i = btnIndex++ % mMicNum;
				Message mes = new Message();
				mes.what = i;
				handler.sendMessage(mes);
			}
		};
		// The first frame comes after 200 ms, then one every 100 ms until cancelTask.
		frameTimer.schedule(frameTask, 200, 100);
	}

	public void cancelTask() {
		// The null checks allow calls before startTask has ever run, as from onDestroy or a cancel
		// with no animation.
		if (frameTask != null) {
			frameTask.cancel();
		}
		if (frameTimer != null) {
			frameTimer.cancel();
		}
	}

	/**
	 * 错误信息
	 */
	public String getError(int errorID) {
		// Maps recognizer error codes to display messages; any code not listed gets the
		// unknown-error text.
		return errorID == -204 ? "AppID错误"
				: errorID == -201 ? "没有检测到网络"
						: errorID == -202 ? "网络超时错误"
								: errorID == -203 ? "AppID配额用完"
										: errorID == -301 ? "没有获取到录音,可能音量过低或者录音设备故障等缘故"
												: errorID == -302 ? "语音过长错误"
														: errorID == -303 ? "录音设备错误"
																: errorID == -304 ? "无法使用mic"
																		: errorID == -401 ? "差网络情况下的断点续传错误"
																				: errorID == -402 ? " 空文本错误"
																						: errorID == -403 ? "文本长度超过限制"
																								: errorID == -501 ? "图像未找到"
																										: errorID == -502 ? "图像大小超过限制"
																												: errorID == -503 ? "图像未提取到特征值"
																														: errorID == -504 ? "图像提取特征值失败"
																																: errorID == -505 ? "图像后台用户ID不存在"
																																		: errorID == -301 ? "没有接收到录音"
																																				: "未知错误";
	}
}
