/*
 * Holds a single modelSkins2 object, as given to the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

import com.norlavik.skineditorforminecraftpe.model.modelSkins2;

public class NotifySavedItems {
    public modelSkins2 message;

    public NotifySavedItems(modelSkins2 message) {
        this.message = message;
    }
}
