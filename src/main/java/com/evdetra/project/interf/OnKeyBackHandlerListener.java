/*
 * Back-key callback whose boolean result reports whether the press was handled.
 */
package com.evdetra.project.interf;

public interface OnKeyBackHandlerListener {
    boolean onKeyBack();
}
