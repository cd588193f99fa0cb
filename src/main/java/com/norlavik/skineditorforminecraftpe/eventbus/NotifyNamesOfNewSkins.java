/*
 * Holds a list of names; with no constructor it starts null.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

import java.util.ArrayList;

public class NotifyNamesOfNewSkins {
    public ArrayList<String> names;
}
