// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.RongIMClient), written from the app's callers;
// the IM cloud service itself is not rebuilt. Only the callback types are used by the app.
package io.rong.imlib;

/**
 * Holder of the IM client's callback types.
 */
public final class RongIMClient {

    private RongIMClient() {
    }

    /** Why an IM call failed. */
    public enum ErrorCode {
        /** An argument was empty or wrong (e.g. connect with an empty token). */
        PARAMETER_ERROR("parameter error"),
        /** The call needs a connection and connect has not succeeded. */
        NOT_CONNECTED("not connected");

        /**
         * The real ErrorCode has many more values, each also carrying a numeric code.
         */
        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Result of an asynchronous IM call, delivered on the main thread. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Result of connect: onSuccess gets the user id of the token. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token was refused; the app should fetch a new one. */
        public abstract void onTokenIncorrect();
    }
}
