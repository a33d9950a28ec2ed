// Stand-in for RongCloud IMLib 2.x (io.rong.message.GroupNotificationMessage), written from the
// app's callers; the IM cloud service itself is not rebuilt.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * A notice about a group (member joined, renamed...), registered as a message type.
 */
public class GroupNotificationMessage extends MessageContent {
}
