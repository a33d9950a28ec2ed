// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider.InputProvider), written from
// the app's callers; the IM cloud service itself is not rebuilt.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * A part of the conversation input bar.
 */
public abstract class InputProvider {

    protected InputProvider(RongContext context) {
    }

    /** An extension button of the input bar (image, file, ...). */
    public abstract static class ExtendProvider extends InputProvider {

        protected ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
