/*
 * Stand-in for com.luck.picture.lib (not served by any registry): only the members this app calls.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_IMAGE = 1;

    /** For openGallery: pictures only. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }

    private PictureMimeType() {
    }
}
