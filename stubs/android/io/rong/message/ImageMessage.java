// Stand-in for RongCloud IMLib 2.x (io.rong.message.ImageMessage), written from the app's callers; the
// IM cloud service itself is not rebuilt.
package io.rong.message;

/**
 * An image message.
 */
public class ImageMessage extends MediaMessageContent {
}
