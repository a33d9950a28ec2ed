/*
 * getSmiledText copies the text and lays an ImageSpan over every literal occurrence of each
 * mapping key. It loads each key's drawable once through toDrawable and sizes it to 20dp.
 * onEmojiconDeleteEvent is the matching backspace for an input field and removes an emoji span as
 * one unit.
 */
package com.zenronix.easeim.emoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji texts in a message into image spans, using the mapping of the app's
 * EmojiconProvider (text to a drawable resource id, an image file path or an EmojiIcon_). With
 * no provider the text is shown as it is.
 */
public class EmojiUtil {

    private static final int EMOJI_SIZE_DP = 20;

    public static CharSequence getSmiledText(Context context, String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text == null ? "" : text);
        EmojiconProvider.EmojiconInfoProvider provider = EmojiconProvider.getInstance().getEmojiconInfoProvider();
        if (provider == null || provider.getTextEmojiconMapping() == null || spannable.length() == 0) {
            return spannable;
        }
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EMOJI_SIZE_DP,
                context.getResources().getDisplayMetrics());
        for (Map.Entry<String, Object> entry : provider.getTextEmojiconMapping().entrySet()) {
            if (entry.getKey() == null || entry.getKey().length() == 0) {
                continue;
            }
            // Pattern.quote makes the key match literally, since keys such as "[赞]" contain regex
            // brackets.
            Matcher matcher = Pattern.compile(Pattern.quote(entry.getKey())).matcher(spannable);
            Drawable drawable = null;
            while (matcher.find()) {
                // A range already covered by a span from an earlier key is left alone, so
                // overlapping keys never stack images and the earlier key in map order wins.
                if (spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
                    continue;
                }
                // Created on the first uncovered match and shared by all of that key's spans; if
                // no drawable can be made, the key's remaining matches are skipped.
                if (drawable == null) {
                    drawable = toDrawable(context, entry.getValue());
                    if (drawable == null) {
                        break;
                    }
                    drawable.setBounds(0, 0, size, size);
                }
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static Drawable toDrawable(Context context, Object value) {
        if (value instanceof EmojiIcon_) {
            // An EmojiIcon_ is unwrapped to its resource id and then handled like a plain Integer.
            value = ((EmojiIcon_) value).getIcon();
        }
        if (value instanceof Integer) {
            return context.getResources().getDrawable((Integer) value);
        }
        if (value instanceof String) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile((String) value));
        }
        return null;
    }

    /**
     * Backspace of the emoji panel: removes a whole emoji span ending at the cursor, otherwise one
     * character (or the selection).
     */
    public static void onEmojiconDeleteEvent(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection, meaning no cursor, is treated as a cursor at the end of the text.
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (start == 0) {
            return;
        }
        ImageSpan[] spans = text.getSpans(start - 1, start, ImageSpan.class);
        for (ImageSpan span : spans) {
            // Only a span ending exactly at the cursor is removed whole: in "ab[赞]" with the
            // cursor at 5, the span 2..5 goes and "ab" is left.
            if (text.getSpanEnd(span) == start) {
                int spanStart = text.getSpanStart(span);
                text.removeSpan(span);
                text.delete(spanStart, start);
                return;
            }
        }
        // Otherwise one code point is removed, so a surrogate pair is deleted in one step.
        int prev = Character.offsetByCodePoints(text, start, -1);
        text.delete(prev, start);
    }
}
