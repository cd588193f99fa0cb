/*
 * Holds one int; LoadsFragment posts it with 1 after an import.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyLoadsSkins {
    public int message;

    public NotifyLoadsSkins(int message) {
        this.message = message;
    }
}
