/*
 * Holds one String, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenEditColor {
    public String message;

    public NotifyWhenEditColor(String message) {
        this.message = message;
    }
}
