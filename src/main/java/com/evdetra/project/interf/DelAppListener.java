/*
 * Single-method callback that receives the id of an app to delete.
 */
package com.evdetra.project.interf;

public interface DelAppListener {
    void delApp(String appId);
}
