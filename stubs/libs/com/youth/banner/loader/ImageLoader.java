/*
 * Stand-in for com.youth.banner (not served by any registry): only the members this app calls.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Shows one banner item in the ImageView the Banner made for its page. */
public abstract class ImageLoader {

    /** path: the item from the list given to Banner.setImages. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
