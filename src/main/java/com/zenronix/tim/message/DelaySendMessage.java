package com.zenronix.tim.message;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Timeout entry for a sent chat message in a DelayQueue: it expires delayMs after creation.
 * Equality is by message id, so an entry can be removed with a fresh instance for the same id.
 */
public class DelaySendMessage implements Delayed {

    private final String messageId;
    private final long expireAt;

    public DelaySendMessage(String messageId, long delayMs) {
        this.messageId = messageId;
        // Fixed from the wall clock at construction, so a clock change moves the expiry.
        this.expireAt = System.currentTimeMillis() + delayMs;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Becomes zero or negative once expired, which is when a DelayQueue hands the entry out.
        return unit.convert(expireAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        if (other == this) {
            return 0;
        }
        // Orders by time left so the soonest expiry is at the head. Ids play no part, so 0 here
        // does not mean equal.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DelaySendMessage)) {
            return false;
        }
        String id = ((DelaySendMessage) o).messageId;
        // Expiry is ignored, so two entries with one id are equal whatever their delays.
        return messageId == null ? id == null : messageId.equals(id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals; a null id hashes to 0.
        return messageId == null ? 0 : messageId.hashCode();
    }
}
