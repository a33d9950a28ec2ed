package com.zenronix.tim.callback;

/**
 * Thread-like lifecycle: start, interrupt, join, then cleanup; isSleeping reports idle state as a
 * Boolean.
 */
public interface SmartThread
{
    /**
     * Cleanup method
     *
     */
    void cleanup();

    /**
     * Start Method
     *
     */
    void start();

    /**
     * interrupt
     *
     */
    void interrupt();

    /**
     * join
     *
     * @throws InterruptedException
     */
    void join() throws InterruptedException;

    /**
     * check if the receiving thread is sleep
     *
     * @return the Boolean
     */
    Boolean isSleeping();
}
