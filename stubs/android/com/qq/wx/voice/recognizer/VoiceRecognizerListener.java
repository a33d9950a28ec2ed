// Stand-in for the WeChat voice recogniser (com.qq.wx.voice.recognizer.VoiceRecognizerListener),
// written from WXVoiceActivity.
package com.qq.wx.voice.recognizer;

/**
 * Receives the recogniser's reports, on the main thread.
 */
public interface VoiceRecognizerListener {

    void onGetResult(VoiceRecognizerResult result);

    void onVolumeChanged(int volume);

    void onGetError(int errorId);

    void onGetVoiceRecordState(VoiceRecordState state);
}
