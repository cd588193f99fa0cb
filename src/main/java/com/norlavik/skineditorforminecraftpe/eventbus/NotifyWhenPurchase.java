package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenPurchase {
    public int message;

    public NotifyWhenPurchase(int message) {
        this.message = message;
    }
}
