// Stand-in for RongCloud IMLib 2.x (io.rong.message.FileMessage), written from the app's callers; the
// IM cloud service itself is not rebuilt.
package io.rong.message;

/**
 * A file message.
 */
public class FileMessage extends MediaMessageContent {
}
