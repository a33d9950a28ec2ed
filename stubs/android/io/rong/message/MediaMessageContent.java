// Stand-in for RongCloud IMLib 2.x (io.rong.message.MediaMessageContent), written from the app's
// callers; the IM cloud service itself is not rebuilt.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Content that carries a media file (image, file...); its extra text is not kept.
 */
public abstract class MediaMessageContent extends MessageContent {

    public void setExtra(String extra) {
    }
}
