// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.widget.provider.FileInputProvider), written
// from the app's callers; the IM cloud service itself is not rebuilt.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * The file button of the conversation input bar.
 */
public class FileInputProvider extends InputProvider.ExtendProvider {

    public FileInputProvider(RongContext context) {
        super(context);
    }
}
