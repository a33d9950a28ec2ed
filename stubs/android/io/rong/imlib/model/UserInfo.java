// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.UserInfo), written from the app's
// callers; the IM cloud service itself is not rebuilt.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A user as shown in conversations: id and display name.
 */
public class UserInfo {

    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        // the stand-in shows no portraits and looks up no users, so only the name is kept
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
