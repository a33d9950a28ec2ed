package com.zenronix.core.common;

import android.graphics.drawable.Drawable;

/**
 * 列表图片加载的开关与可见范围：列表滚动时 lock()，停下后 setLoadLimit(首, 尾) 再 unlock()。
 */
public class SyncImageLoader {

    private volatile boolean allowLoad = true;
    private volatile boolean firstLoad = true;
    private volatile int startLoadLimit = 0;
    private volatile int stopLoadLimit = 0;

    /** 图片加载结果，t 为列表位置。 */
    public interface OnImageLoadListener {
        void onImageLoad(Integer t, Drawable drawable);

        void onError(Integer t);
    }

    /** 设置允许加载的位置范围 [start, end]；end 小于 start 时不加载任何位置。 */
    public void setLoadLimit(int start, int end) {
        startLoadLimit = start;
        stopLoadLimit = end;
    }

    /** 暂停加载（列表滚动中）。 */
    public void lock() {
        allowLoad = false;
        firstLoad = false;
    }

    /** 恢复加载。 */
    public void unlock() {
        allowLoad = true;
    }

    /** @return 当前是否应加载 position 处的图片 */
    public boolean shouldLoad(int position) {
        if (!allowLoad) {
            return false;
        }
        return firstLoad || (position >= startLoadLimit && position <= stopLoadLimit);
    }
}
