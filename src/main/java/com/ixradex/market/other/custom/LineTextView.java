/*
 * Draws the text centred, then a line on each side in the current text colour: each line sits 8dp
 * from the text, is up to 40dp long and stops at the padding. The dp sizes are converted to pixels
 * with the screen density once in the constructor.
 */
package com.ixradex.market.other.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 两侧带横线的文字：在居中的文字左右各画一条与文字同色的横线，如 "—— 文字 ——"。
 * 控件需比文字宽（如 match_parent），文字水平居中。
 */
public class LineTextView extends AppCompatTextView {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineGap;
    private final float mLineLength;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mLineGap = 8 * density;
        mLineLength = 40 * density;
        // Stroke is one dp thick, e.g. 3px at density 3.
        mLinePaint.setStrokeWidth(density);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measures the whole text as a single line, so the line positions assume one-line text.
        float textWidth = getPaint().measureText(getText().toString());
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getHeight() / 2f;
        float textLeft = centerX - textWidth / 2 - mLineGap;
        float textRight = centerX + textWidth / 2 + mLineGap;
        // Clamped to the padding: with 300px content, density 3 and 150px of text, textLeft is 51
        // and the line runs from 0 to 51 instead of from -69.
        float leftEnd = Math.max(getPaddingLeft(), textLeft - mLineLength);
        float rightEnd = Math.min(getWidth() - getPaddingRight(), textRight + mLineLength);
        mLinePaint.setColor(getCurrentTextColor());
        // Skips a line when the text leaves no room beside it.
        if (textLeft > leftEnd) {
            canvas.drawLine(leftEnd, centerY, textLeft, centerY, mLinePaint);
        }
        if (rightEnd > textRight) {
            canvas.drawLine(textRight, centerY, rightEnd, centerY, mLinePaint);
        }
    }
}
