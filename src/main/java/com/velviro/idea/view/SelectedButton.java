/*
 * Darkens the button's background while a finger is down and restores it on release or cancel, by
 * tinting the background drawable from its own touch listener.
 */
package com.velviro.idea.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SelectedButton extends AppCompatButton implements View.OnTouchListener {
    public SelectedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable drawable = getBackground();
        switch (event.getAction()) {
            // Cancel shares the release branch so the tint is also cleared when the gesture is
            // taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                drawable.clearColorFilter();
                break;
            case MotionEvent.ACTION_DOWN:
                drawable.setColorFilter(0xffececec, PorterDuff.Mode.MULTIPLY);
                setBackgroundDrawable(drawable);
                break;
        }
        // Not consuming the event keeps the button's normal press and click handling running.
        return false;
    }
}
