/*
 * Holds a Long id, a name and a hash, all three set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenMakeSomeNoise {
    public Long id;
    public String name;
    public String hash;

    public NotifyWhenMakeSomeNoise(Long id, String name, String hash) {
        this.id = id;
        this.name = name;
        this.hash = hash;
    }
}
