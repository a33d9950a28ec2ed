// Stand-in for AndBase (com.ab), written for this app: work of an AbTaskItem.
package com.ab.task;

/** get() runs on a background thread, then update() on the main thread. */
public class AbTaskListener {

    public void get() {
    }

    public void update() {
    }
}
