/*
 * Holds one public int, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyChangedSort {
    public int message;

    public NotifyChangedSort(int message) {
        this.message = message;
    }
}
