/*
 * Marks an object that can be stopped with one shutdown call.
 */
package com.zenronix.tim.callback;

public interface Shutdownable
{
    void shutdown();
}
