/*
 * Two fixed URL paths: one for address lookup, one for console authorization.
 */
package com.zenronix.tim.common;

public interface ConsoleConstants {
    String addressUrl = "/tim/address";
    String consoleUrl = "/tim/console/authorize.action";
}
