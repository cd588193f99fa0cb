/*
 * Holds one int, which starts at 0 since there is no constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenPurchase {
    public int message;
}
