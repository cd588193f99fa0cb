package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyShowAdsInMainActivity {
    public int message;

    public NotifyShowAdsInMainActivity(int message) {
        this.message = message;
    }
}
