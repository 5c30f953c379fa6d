/*
 * Single-method callback that receives one int value as its result.
 */
package com.bririlix.huetka.callbacks;

public interface IntCallback {
    void onResult(int intValue);
}
