// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider.FileMessageItemProvider),
// written from the app's callers; the IM cloud service itself is not rebuilt.
package io.rong.imkit.widget.provider;

/**
 * The template that shows file messages in a conversation; registered through
 * RongIM.registerMessageTemplate.
 */
public class FileMessageItemProvider {
}
