/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.bririlix.huetka.callbacks;

public interface ActionCallback {
    void onDone();
}
