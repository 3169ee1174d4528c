/*
 * Stand-in for com.luck.picture.lib (not served by any registry): only the members this app calls.
 */
package com.luck.picture.lib.entity;

/**
 * A picked picture as a local file. This stand-in does not compress pictures, so isCompressed()
 * is always false and getPath() is the file to use.
 */
public class LocalMedia {

    private final String mPath;

    public LocalMedia(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /** No compressed copy is made: always null. */
    public String getCompressPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }
}
