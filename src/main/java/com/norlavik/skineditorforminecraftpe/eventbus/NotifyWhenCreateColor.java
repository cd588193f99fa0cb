/*
 * Holds one String, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenCreateColor {
    public String message;

    public NotifyWhenCreateColor(String message) {
        this.message = message;
    }
}
