/*
 * Stand-in for com.luck.picture.lib (not served by any registry): only the members this app calls.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** selectionMode: one picture only. */
    public static final int SINGLE = 1;

    /** A request code for forResult. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
