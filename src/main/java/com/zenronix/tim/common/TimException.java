/*
 * Checked exception for this library's errors, thrown with or without a message.
 */
package com.zenronix.tim.common;

public class TimException extends Exception {
    private static final long serialVersionUID = -1646487852921119824L;

    public TimException() {
        super();
    }

    public TimException(String message) {
        super(message);
    }
}
