package com.zenronix.tim.callback;

/**
 * Body of an AsyncLoopThread. run is called again after getResult() seconds while getResult
 * returns a non-negative number; a negative or null result means run once. execute runs the
 * body once on the caller's thread and returns its result.
 */
public abstract class RunnableCallback implements Runnable, Callback, Shutdownable {

    @Override
    public abstract void run();

    @SuppressWarnings("unchecked")
    @Override
    public <T> Object execute(T... params) {
        // params are ignored. The body runs synchronously on the caller's thread.
        run();
        return getResult();
    }

    @Override
    public void shutdown() {
    }

    /**
     * The default null makes AsyncLoopThread run the body once. Return seconds to repeat.
     */
    public Object getResult() {
        return null;
    }
}
