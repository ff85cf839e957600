package com;

/**
 * Reports the start, updates and finish of an item, by index and time.
 */
public interface ItemListener {
    void onItemStart(int index, float time);

    void onItemUpdate(int index, float time);

    void onItemFinish(int index, float time);
}
