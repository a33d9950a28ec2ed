// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Conversation), written from the app's
// callers; the IM cloud service itself is not rebuilt. Only the type enum is used.
package io.rong.imlib.model;

/**
 * A conversation; the app uses only its types.
 */
public class Conversation {

    private Conversation() {
    }

    /** Kinds of conversation; the app uses group chats. */
    public enum ConversationType {
        /**
         * Real IMLib has more types, PRIVATE among them.
         */
        GROUP
    }
}
