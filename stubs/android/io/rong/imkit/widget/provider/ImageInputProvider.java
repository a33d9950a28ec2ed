// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider.ImageInputProvider), written
// from the app's callers; the IM cloud service itself is not rebuilt.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * The image button of the conversation input bar.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
