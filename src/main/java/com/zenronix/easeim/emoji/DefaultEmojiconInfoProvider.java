/*
 * Fills a fixed table from emoji text to EmojiIcon_ once, in the constructor, and serves single
 * lookups and the whole table from it.
 */
package com.zenronix.easeim.emoji;

import com.zenronix.easeim.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用自带的表情：消息中代表表情的文字及其图片，按表情面板中的顺序排列。
 */
public class DefaultEmojiconInfoProvider implements EmojiconProvider.EmojiconInfoProvider {

    private final Map<String, Object> mapping = new LinkedHashMap<String, Object>();

    public DefaultEmojiconInfoProvider() {
        add("[微笑]", R.drawable.emoji_smile);
        add("[大笑]", R.drawable.emoji_laugh);
        add("[流泪]", R.drawable.emoji_cry);
        add("[发怒]", R.drawable.emoji_angry);
        add("[惊讶]", R.drawable.emoji_surprise);
        add("[害羞]", R.drawable.emoji_shy);
        add("[再见]", R.drawable.emoji_bye);
        add("[赞]", R.drawable.emoji_good);
    }

    private void add(String text, int icon) {
        // Each value is an EmojiIcon_ stored as Object, so getEmojiconInfo's cast holds for the
        // entries added here; unknown text returns null.
        mapping.put(text, new EmojiIcon_(icon, text));
    }

    @Override
    public EmojiIcon_ getEmojiconInfo(String emojiconId) {
        return (EmojiIcon_) mapping.get(emojiconId);
    }

    @Override
    public Map<String, Object> getTextEmojiconMapping() {
        return mapping;
    }
}
