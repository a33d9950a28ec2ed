/*
 * Client platform kinds whose toString returns their numeric code, so PC prints as "0".
 */
package com.zenronix.tim.common;

public enum TimPlatForm {

    PC(0),
    MOBILE(1);


    private int nCode;
    private TimPlatForm(int _nCode) {
        this.nCode = _nCode;
    }

    @Override
    public String toString() {
        return String.valueOf(this.nCode);
    }

}
