package com.zenronix.easeim.emoji;

/**
 * One emoji of the input panel: the drawable resource shown for it and the text that stands for
 * it in a message.
 */
public class EmojiIcon_ {

    /**
     * A drawable resource id. EmojiUtil loads it with getResources().getDrawable.
     */
    private Integer icon;
    private String emojiText;

    public EmojiIcon_(Integer icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
