/*
 * Holds one list position, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class RefreshPositionMySkins {
    public int pos;

    public RefreshPositionMySkins(int pos) {
        this.pos = pos;
    }
}
