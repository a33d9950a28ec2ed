/*
 * Shows a dialog that drives the shared VoiceRecognizer instance for one voice input and reports
 * the outcome to a Cordova CallbackContext exactly once. The constructor builds the views, wires
 * the button and dismiss handlers, and initialises the recognizer with this object as its
 * listener; showDialog only displays the dialog. The first click on the start button begins
 * recording and the second stops it, after which the listener callbacks deliver either text or an
 * error code. Every path ends in a dismiss, whose handler cancels any live recording and destroys
 * the recognizer. Through the mReplied guard, that handler sends a cancel error only if nothing
 * was reported yet.
 */
package com.evdetra.project.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;

import org.apache.cordova.CallbackContext;

/**
 * H5 应用的语音输入弹窗（Cordova 动作 wxVocie）：点击开始说话，再次点击结束，
 * 识别出的文字通过 callbackContext.success 返回给页面，出错时 callbackContext.error。
 * 与 WXVoiceActivity 共用布局 voicerecognizer。
 */
public class WXVoiceDialog implements VoiceRecognizerListener {

    /**
     * Frames for the volume animation; onVolumeChanged clamps the reported level into 0..7 to
     * index this array.
     */
    private static final int[] VOLUME_IMAGES = {R.drawable.recog001, R.drawable.recog002,
            R.drawable.recog003, R.drawable.recog004, R.drawable.recog005, R.drawable.recog006,
            R.drawable.recog007, R.drawable.recog008};

    private final Dialog mDialog;
    private final CallbackContext mCallbackContext;
    private final TextView mRecordTv;
    private final Button mStartBtn;
    /** 是否正在录音 */
    private boolean mRecording;
    /** 结果是否已回传给页面（每次弹窗只回传一次） */
    private boolean mReplied;

    public WXVoiceDialog(Context context, CallbackContext callbackContext) {
        mCallbackContext = callbackContext;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.voicerecognizer);
        mRecordTv = (TextView) mDialog.findViewById(R.id.start_record);
        mStartBtn = (Button) mDialog.findViewById(R.id.complete);
        Button cancelBtn = (Button) mDialog.findViewById(R.id.cancel);
        mRecordTv.setText("点击开始说话");
        mStartBtn.setBackgroundResource(R.drawable.recogstart);
        cancelBtn.setBackgroundResource(R.drawable.recogcancel);

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRecording) {
                    // A non-zero return from start() leaves mRecording false, so the next click
                    // tries to start again.
                    if (VoiceRecognizer.shareInstance().start() == 0) {
                        mRecording = true;
                        mRecordTv.setText("语音已开启，请说话…");
                    } else {
                        mRecordTv.setText("启动失败");
                    }
                } else {
                    // 停止录音，等待识别结果回调
                    VoiceRecognizer.shareInstance().stop();
                    // The button stays disabled for the rest of this dialog, so no second start
                    // can happen while the result is pending; the result or error callback then
                    // closes the dialog.
                    mStartBtn.setEnabled(false);
                    mStartBtn.setBackgroundResource(R.drawable.recoggray);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a recording that was never stopped is cancelled; the result and error
                // callbacks clear mRecording before dismissing, so they skip this.
                if (mRecording) {
                    VoiceRecognizer.shareInstance().cancel();
                }
                VoiceRecognizer.shareInstance().destroy();
                // Does nothing when a result or error was already sent, because reply acts only
                // for its first caller.
                reply(null, "已取消");
            }
        });

        VoiceRecognizer.shareInstance().setSilentTime(1000);
        VoiceRecognizer.shareInstance().setListener(this);
        if (VoiceRecognizer.shareInstance().init(context, "YOUR_WX_VOICE_APP_ID") != 0) {
            mRecordTv.setText("初始化失败");
            // With init failed the user can only cancel, which reports the cancel error to the
            // page.
            mStartBtn.setEnabled(false);
        }
    }

    public void showDialog() {
        mDialog.show();
    }

    /**
     * Sends success when text is non-null and error otherwise; every later call returns at once,
     * so the page gets one answer per dialog.
     */
    private void reply(String text, String error) {
        if (mReplied) {
            return;
        }
        mReplied = true;
        if (text != null) {
            mCallbackContext.success(text);
        } else {
            mCallbackContext.error(error);
        }
    }

    @Override
    public void onGetResult(VoiceRecognizerResult result) {
        mRecording = false;
        StringBuilder sb = new StringBuilder();
        if (result != null && result.words != null) {
            for (Object o : result.words) {
                VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) o;
                if (word != null && word.text != null) {
                    // Spaces inside each recognized word are removed before joining, e.g. words
                    // "你好 " and "世界" give "你好世界"; a null result or word list yields an empty
                    // success string.
                    sb.append(word.text.replace(" ", ""));
                }
            }
        }
        reply(sb.toString(), null);
        mDialog.dismiss();
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (mRecording) {
            // E.g. volume 12 shows frame 7 and volume -3 shows frame 0.
            int i = Math.max(0, Math.min(volume, VOLUME_IMAGES.length - 1));
            mStartBtn.setBackgroundResource(VOLUME_IMAGES[i]);
        }
    }

    @Override
    public void onGetError(int errorId) {
        mRecording = false;
        reply(null, "语音识别失败(" + errorId + ")");
        mDialog.dismiss();
    }

    @Override
    public void onGetVoiceRecordState(VoiceRecordState state) {
        // Other record states leave the prompt text unchanged.
        if (state == VoiceRecordState.Complete) {
            mRecordTv.setText("识别中...");
        }
    }
}
