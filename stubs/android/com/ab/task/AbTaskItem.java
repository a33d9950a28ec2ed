// Stand-in for AndBase (com.ab), written for this app: one unit of background work.
package com.ab.task;

/** A task for AbTaskQueue or AbThread; its listener does the work. */
public class AbTaskItem {
    public AbTaskListener listener;
}
