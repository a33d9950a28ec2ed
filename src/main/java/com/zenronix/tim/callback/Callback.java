package com.zenronix.tim.callback;

/**
 * Generic callback taking any number of arguments of one type and returning an untyped result.
 */
public interface Callback
{
    /**
     * Execute method
     *
     * @param params
     */
    @SuppressWarnings("unchecked")
    <T> Object execute(T... params);
}
