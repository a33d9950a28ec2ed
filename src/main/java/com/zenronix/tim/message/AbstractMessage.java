package com.zenronix.tim.message;

/**
 * Base of every frame body: headerType is the type byte the encoder writes in front of the JSON
 * body (see OperationConstants); each subclass presets its own type.
 */
public abstract class AbstractMessage {

    private int headerType;

    protected AbstractMessage(int headerType) {
        this.headerType = headerType;
    }

    public int getHeaderType() {
        return headerType;
    }

    /**
     * Changing this changes the type byte the encoder writes for the message.
     */
    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }
}
