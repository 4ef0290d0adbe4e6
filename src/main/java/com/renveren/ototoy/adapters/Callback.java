/*
 * Declares one method with no arguments and no result, for implementers to run.
 */
package com.renveren.ototoy.adapters;

public interface Callback {
    void onAction();
}
