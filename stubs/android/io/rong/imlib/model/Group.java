// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Group), written from the app's callers;
// the IM cloud service itself is not rebuilt.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A group as shown in conversations: id and name.
 */
public class Group {

    private final String id;
    private final String name;

    public Group(String id, String name, Uri portraitUri) {
        // the stand-in shows no portraits, so the portrait is not kept
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
