/*
 * Carries no data: the constructor drops its int, and MainActivity reacts to the event type alone.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyShowAdsInMainActivity {

    public NotifyShowAdsInMainActivity(int message) {
    }
}
