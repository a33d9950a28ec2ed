package com.zenronix.core.common;

import android.graphics.drawable.Drawable;

/**
 * 列表图片加载的开关与可见范围：列表滚动时 lock()，停下后 setLoadLimit(首, 尾) 再 unlock()。
 * 本应用中没有代码按这些设置去加载图片，所以这里不保存任何状态。
 */
public class SyncImageLoader {

    /** 图片加载结果，t 为列表位置。 */
    public interface OnImageLoadListener {
        void onImageLoad(Integer t, Drawable drawable);

        void onError(Integer t);
    }

    /** 设置允许加载的位置范围 [start, end]。 */
    public void setLoadLimit(int start, int end) {
    }

    /** 暂停加载（列表滚动中）。 */
    public void lock() {
    }

    /** 恢复加载。 */
    public void unlock() {
    }
}
