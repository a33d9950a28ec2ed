// Stand-in for RongCloud IMLib 2.x (io.rong.message.TextMessage), written from the app's callers; the
// IM cloud service itself is not rebuilt.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * A text message; its extra text is not kept.
 */
public class TextMessage extends MessageContent {

    public void setExtra(String extra) {
    }
}
