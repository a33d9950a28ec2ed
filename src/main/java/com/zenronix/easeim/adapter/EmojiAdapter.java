/*
 * Binds emoji entries to cells laid out by chat_item_emoji through the KJAdapter base, which calls
 * convert for each cell it shows. A cell whose emoji text is the delete marker gets the delete
 * drawable, and every other cell shows the entry's own icon resource.
 */
package com.zenronix.easeim.adapter;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.easeim.R;
import com.zenronix.easeim.emoji.EmojiIcon_;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 表情Adapter
 * 
 */
public class EmojiAdapter extends KJAdapter<EmojiIcon_> {
    private Typeface emojitf;

    public EmojiAdapter(AbsListView view, Collection<EmojiIcon_> mDatas) {
        super(view, mDatas, R.layout.chat_item_emoji);
        // The emoji font is loaded from assets on every device except the one manufacturer this
        // check names. A failed load is swallowed and leaves emojitf null.
        if (!"smartisan".equals(Build.MANUFACTURER)) {
            try {
                emojitf = Typeface.createFromAsset(view.getContext()
                        .getAssets(), "fonts/emoji.ttf");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void convert(AdapterHolder adapterHolder, EmojiIcon_ emojIcon_, boolean b) {
        TextView face = adapterHolder.getView(R.id.itemEmoji_tv);
        ImageView iv = adapterHolder.getView(R.id.itemEmoji_iv);
        if (emojIcon_.getEmojiText().equals("em_delete_delete_expression")) {
            iv.setImageResource(R.drawable.ease_delete_expression);
        } else {
            iv.setImageResource(emojIcon_.getIcon());
        }
    }
}
