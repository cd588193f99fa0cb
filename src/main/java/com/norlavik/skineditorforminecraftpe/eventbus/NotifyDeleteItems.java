/*
 * Holds a list position and the modelSkins2 item, both set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

import com.norlavik.skineditorforminecraftpe.model.modelSkins2;

public class NotifyDeleteItems {
    public int pos;
    public modelSkins2 item;

    public NotifyDeleteItems(int pos, modelSkins2 item) {
        this.pos = pos;
        this.item = item;
    }
}
