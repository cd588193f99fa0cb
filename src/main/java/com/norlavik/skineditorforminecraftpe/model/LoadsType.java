/*
 * Holds a name and a date, both as plain strings.
 */
package com.norlavik.skineditorforminecraftpe.model;

public class LoadsType {

    public String name;
    public String date;

    public LoadsType(String name, String date) {
        this.name = name;
        this.date = date;
    }
}
