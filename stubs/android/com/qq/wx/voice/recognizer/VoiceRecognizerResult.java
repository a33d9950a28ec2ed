// Stand-in for the WeChat voice recogniser (com.qq.wx.voice.recognizer.VoiceRecognizerResult),
// written from WXVoiceActivity.
package com.qq.wx.voice.recognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * The recognised text, as a list of words.
 */
public class VoiceRecognizerResult {

    /** One recognised piece of text. */
    public static class Word {
        public String text;

        Word(String text) {
            this.text = text;
        }
    }

    public List<Word> words = new ArrayList<Word>();
}
