package com.norlavik.skineditorforminecraftpe.network;

/** One community skin of a chunk: its numeric id and the file name of its preview. */
public class SkinsData {
    public String id;
    public String preview;
}
