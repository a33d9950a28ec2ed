// Stand-in for RongCloud IMLib 2.x (io.rong.message.VoiceMessage), written from the app's callers; the
// IM cloud service itself is not rebuilt.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * A voice message, plus an extra text.
 */
public class VoiceMessage extends MessageContent {

    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
