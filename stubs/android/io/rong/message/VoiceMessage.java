// Stand-in for RongCloud IMLib 2.x (io.rong.message.VoiceMessage), written from the app's callers; the
// IM cloud service itself is not rebuilt.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * A voice message; its extra text is not kept.
 */
public class VoiceMessage extends MessageContent {

    public void setExtra(String extra) {
    }
}
