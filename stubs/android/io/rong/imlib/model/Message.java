// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Message), written from the app's callers;
// the IM cloud service itself is not rebuilt.
package io.rong.imlib.model;

/**
 * A message of a conversation, holding its content.
 */
public class Message {

    private MessageContent content;

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}
