/*
 * Draws a vertical timeline in a 60-pixel strip kept free to the left of each RecyclerView item.
 * Each item gets a filled dot inside a lighter ring near its top and a line from the dot down to
 * its bottom. It also gets a line up to the dot when its top meets the bottom of the child drawn
 * before it. mChildBottom carries that bottom from one pass of the loop to the next.
 */
package com.ixradex.market.other.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixradex.market.R;

public class TimeLineDecoration extends RecyclerView.ItemDecoration {

    //itemView左部偏移大小
    private int itemView_leftinterval = 60;
    /**
     * Vertical distance in pixels from an item's top to the centre of its dots.
     */
    private int itemView_topinterval = 40;
    //画线的画笔
    private Paint mPaint;
    //画内小圆的画笔
    private Paint mInsideCirclePaint;
    //画外大圆的画笔
    private Paint mOuterCirclePaint;
    //圆形图标
    private Bitmap mIcon;
    //内小圆的半径
    private int inside_circle_radius = 5;
    //外大圆的半径
    private int outer_circle_radius = 10;
    //通过RecyclerView的childView的bottom的值来判断
    private float mChildBottom;

    public TimeLineDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.themeColor));
        mPaint.setStrokeWidth(2.5f);

        mInsideCirclePaint = new Paint();
        mInsideCirclePaint.setColor(ContextCompat.getColor(context, R.color.themeColor));

        mOuterCirclePaint = new Paint();
        mOuterCirclePaint.setColor(Color.parseColor("#EBF0FE"));

        mIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the left edge is inset, by itemView_leftinterval; the other three sides stay 0.
        outRect.set(itemView_leftinterval, 0, 0, 0); //单位是像素

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // Integer division gives 60 / 3 = 20, so the dots sit 20 px left of the item; a top of
            // 100 puts the centre at y 140.
            float centerx = child.getLeft() - itemView_leftinterval / 3;
            float centery = child.getTop() + itemView_topinterval;
            //画外圆
            c.drawCircle(centerx, centery, outer_circle_radius, mOuterCirclePaint);
            //画内圆
            c.drawCircle(centerx, centery, inside_circle_radius, mInsideCirclePaint);

            //画上方的线：当前childView的top与上一个childView的bottom相等时绘制
            if (child.getTop() == mChildBottom) {
                // For a top of 100, this runs from y 60 to y 135, the top edge of the inner dot.
                c.drawLine(centerx, child.getTop() - itemView_topinterval, centerx, centery - inside_circle_radius, mPaint);
            }
            //记录当前childView的bottom，以便进行比较
            mChildBottom = child.getBottom();
            //画下方的线
            c.drawLine(centerx, centery + inside_circle_radius, centerx, child.getBottom(), mPaint);
        }
    }


}
