/*
 * Holds a list of colour strings, as given to the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

import java.util.ArrayList;

public class NotifyColorsFromPalette {
    public ArrayList<String> message;

    public NotifyColorsFromPalette(ArrayList<String> message) {
        this.message = message;
    }
}
