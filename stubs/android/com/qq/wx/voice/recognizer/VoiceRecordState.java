// Stand-in for the WeChat voice recogniser (com.qq.wx.voice.recognizer.VoiceRecordState),
// written from WXVoiceActivity.
package com.qq.wx.voice.recognizer;

/**
 * States of the recording that VoiceRecognizer reports to its listener.
 */
public enum VoiceRecordState {
    /** Recording started. */
    Start,
    /** Recording ended; recognition follows. */
    Complete,
    /** cancel() was called. */
    Canceling,
    /** Recording dropped; no result follows. */
    Canceled
}
