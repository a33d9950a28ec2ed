// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.MessageContent), written from the app's
// callers; the IM cloud service itself is not rebuilt.
package io.rong.imlib.model;

/**
 * The body of a message, with the sender's info attached when there is one.
 */
public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
