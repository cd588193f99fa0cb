/*
 * Holds one entry of the top search queries as a single string.
 */
package com.norlavik.skineditorforminecraftpe.fragments.search;

public class SearchTopQuery {
    public String queries;
}
