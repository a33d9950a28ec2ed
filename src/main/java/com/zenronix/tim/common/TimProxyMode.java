/*
 * Proxy transport modes whose toString returns their numeric code, so TCP prints as "1".
 */
package com.zenronix.tim.common;

public enum TimProxyMode {
    HTTP(0),
    TCP(1);

    private int nCode;
    private TimProxyMode(int _nCode) {
        this.nCode = _nCode;
    }

    @Override
    public String toString() {
        return String.valueOf(this.nCode);
    }
}
