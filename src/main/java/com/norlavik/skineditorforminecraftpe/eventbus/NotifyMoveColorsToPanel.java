/*
 * Holds a list of Integer colours, as given to the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

import java.util.ArrayList;

public class NotifyMoveColorsToPanel {
    public ArrayList<Integer> colors;

    public NotifyMoveColorsToPanel(ArrayList<Integer> colors) {
        this.colors = colors;
    }
}
