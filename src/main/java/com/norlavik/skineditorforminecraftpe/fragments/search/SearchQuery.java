package com.norlavik.skineditorforminecraftpe.fragments.search;

/** One search result: a community skin id and the file name of its preview. */
public class SearchQuery {
    public String id;
    public String preview;
}
