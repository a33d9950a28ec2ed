/*
 * Lazily created, process-wide holder for an app-supplied EmojiconInfoProvider. That provider
 * resolves emojicon ids to EmojiIcon_ entries and supplies a text-to-emojicon mapping. Callers set
 * it once and read it back through the shared instance.
 */
package com.zenronix.easeim.emoji;

import java.util.Map;

public class EmojiconProvider {

    private static EmojiconProvider instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the same object.
     */
    public static synchronized EmojiconProvider getInstance() {
        if (instance == null) {
            instance = new EmojiconProvider();
        }
        return instance;
    }

    /**
     * Stays null until setEmojiconInfoProvider is called, so readers must handle a missing
     * provider.
     */
    private EmojiconInfoProvider emojiconInfoProvider;

    public EmojiconInfoProvider getEmojiconInfoProvider() {
        return emojiconInfoProvider;
    }

    public void setEmojiconInfoProvider(EmojiconInfoProvider emojiconInfoProvider) {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }

    /**
     * the interface for app provide emojicon image location and text
     */
    public interface EmojiconInfoProvider {
        EmojiIcon_ getEmojiconInfo(String emojiconId);

        Map<String, Object> getTextEmojiconMapping();
    }

}
