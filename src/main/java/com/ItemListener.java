package com;

/**
 * Reports the start, updates and finish of a range thumb's move, by thumb index and value.
 */
public interface ItemListener {
    void onItemStart(int index, float value);

    void onItemUpdate(int index, float value);

    void onItemFinish(int index, float value);
}
