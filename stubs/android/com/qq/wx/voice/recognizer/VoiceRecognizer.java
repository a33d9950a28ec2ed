// Stand-in for the WeChat voice recogniser (com.qq.wx.voice.recognizer.VoiceRecognizer), written
// from WXVoiceActivity. There is no microphone or recognition service here: the recogniser is FED.
// feed(text) (called by a test or by the start command) queues one result; each recording takes
// the next fed text, or reports error -301 (no recording) when nothing was fed.
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The recogniser. start() reports {@link VoiceRecordState#Start}; the recording ends by stop() or
 * after the silent time, then {@link VoiceRecordState#Complete} and the result (or an error)
 * follow. All reports reach the listener on the main thread.
 */
public class VoiceRecognizer {

    /** init: the app id is empty. */
    public static final int ERROR_APP_ID = -204;
    /** Nothing was recorded: no text had been fed. */
    public static final int ERROR_NO_RECORD = -301;

    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int RECOGNISING = 2;

    private static final VoiceRecognizer instance = new VoiceRecognizer();
    private static final ConcurrentLinkedQueue<String> fed = new ConcurrentLinkedQueue<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VoiceRecognizerListener listener;
    private int silentTime = 500;
    private boolean initialised;
    private int state = IDLE;
    private final Runnable endRecording = new Runnable() {
        @Override
        public void run() {
            endRecording();
        }
    };

    private VoiceRecognizer() {
    }

    public static VoiceRecognizer shareInstance() {
        return instance;
    }

    /** Queues {@code text} as the result of the next recording. */
    public static void feed(String text) {
        fed.add(text == null ? "" : text);
    }

    /** Milliseconds of silence that end a recording; with nothing to hear, the recording length. */
    public void setSilentTime(int millis) {
        silentTime = Math.max(0, millis);
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    /** Returns 0, or {@link #ERROR_APP_ID} when {@code appId} is empty. */
    public int init(Context context, String appId) {
        initialised = !TextUtils.isEmpty(appId);
        return initialised ? 0 : ERROR_APP_ID;
    }

    /** Starts a recording; returns 0, or -1 when not initialised or already busy. */
    public int start() {
        if (!initialised || state != IDLE) {
            return -1;
        }
        state = RECORDING;
        // No onVolumeChanged reports follow, unlike the real recogniser, which reports the
        // microphone volume while recording.
        report(VoiceRecordState.Start);
        handler.postDelayed(endRecording, silentTime);
        return 0;
    }

    /** Ends the recording now; the result follows. */
    public void stop() {
        if (state == RECORDING) {
            handler.removeCallbacks(endRecording);
            handler.post(endRecording);
        }
    }

    /** Drops the recording; returns 0, or -1 when nothing was running. */
    public int cancel() {
        if (state == IDLE) {
            return -1;
        }
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        report(VoiceRecordState.Canceling);
        report(VoiceRecordState.Canceled);
        return 0;
    }

    /** Drops any recording and the listener; init is needed again. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        initialised = false;
        listener = null;
    }

    private void endRecording() {
        if (state != RECORDING) {
            return;
        }
        state = RECOGNISING;
        report(VoiceRecordState.Complete);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != RECOGNISING) {
                    return;
                }
                state = IDLE;
                String text = fed.poll();
                VoiceRecognizerListener l = listener;
                if (l == null) {
                    return;
                }
                if (text == null) {
                    l.onGetError(ERROR_NO_RECORD);
                } else {
                    VoiceRecognizerResult result = new VoiceRecognizerResult();
                    result.words.add(new VoiceRecognizerResult.Word(text));
                    l.onGetResult(result);
                }
            }
        });
    }

    private void report(final VoiceRecordState recordState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VoiceRecognizerListener l = listener;
                if (l != null) {
                    l.onGetVoiceRecordState(recordState);
                }
            }
        });
    }
}
