// Stand-in for Apache Cordova Android 2.x (org.apache.cordova.PluginResult), written from the
// app's plugins: a status plus the message handed to the page.
package org.apache.cordova;

import org.json.JSONObject;

/**
 * The outcome of a plugin call. The message is kept already written as a JavaScript value.
 */
public class PluginResult {

    /** Outcome kinds; every one but OK reaches the page's failure callback. */
    public enum Status {
        OK("OK"),
        ERROR("error"),
        INVALID_ACTION("invalid action"),
        /**
         * Cordova calls this CLASS_NOT_FOUND_EXCEPTION and has more statuses, among them NO_RESULT
         * and IO_EXCEPTION.
         */
        CLASS_NOT_FOUND("class not found"),
        JSON_EXCEPTION("JSON error");

        final String text;

        Status(String text) {
            this.text = text;
        }
    }

    private final Status status;
    private final String jsMessage;

    /** A result whose message is the status' own text. */
    public PluginResult(Status status) {
        this(status, status.text);
    }

    /** A result carrying a string (null is sent as JavaScript null). */
    public PluginResult(Status status, String message) {
        this.status = status;
        this.jsMessage = message == null ? "null" : JSONObject.quote(message);
    }

    /** A result carrying a number. */
    public PluginResult(Status status, int message) {
        this.status = status;
        this.jsMessage = String.valueOf(message);
    }

    public Status getStatus() {
        return status;
    }

    /** The message as a JavaScript literal. */
    public String getMessageAsJs() {
        return jsMessage;
    }
}
