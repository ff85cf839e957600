/*
 * Callback interface that receives a single int value.
 */
package com;

public interface ValueListener {
    void onValue(int i);
}
