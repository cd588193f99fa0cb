/*
 * Holds one public int, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyAds {
    public int message;

    public NotifyAds(int message) {
        this.message = message;
    }
}
