/*
 * Darkens its image while pressed by applying a tint, and removes the tint when the press ends.
 */
package com.velviro.idea.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 按下时图片变暗的 ImageView
 */
public class ImageFilterView extends AppCompatImageView {

    public ImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // MULTIPLY with 0xcc in each channel scales every color to 0xcc/0xff of its value,
            // about 80 percent.
            setColorFilter(0xffcccccc, PorterDuff.Mode.MULTIPLY);
        } else {
            // Clearing also removes any color filter that was set elsewhere on this view.
            clearColorFilter();
        }
    }
}
