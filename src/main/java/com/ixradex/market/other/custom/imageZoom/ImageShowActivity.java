/*
 * Full-screen image viewer: reads the image strings imageList and the start index position from
 * the intent, pages through them with a ViewPager and closes on a tap. Each page is a plain
 * ImageView created when the pager asks for it, loaded with Glide, and removed again when the
 * pager drops it.
 */
package com.ixradex.market.other.custom.imageZoom;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.velviro.idea.function.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片全屏浏览：左右滑动浏览 imageList 中的图片，从 position 那张开始，点击图片关闭。
 */
public class ImageShowActivity extends BaseActivity {

    private ViewPager mViewPager;
    private List<String> mImageList;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_image_show;
    }

    @Override
    protected void setStatusBar() {
        // Overrides the base status bar colour with black.
        StatusBarUtils.setColor(this, Color.BLACK);
    }

    @Override
    protected void findViewById() {
        mViewPager = $(R.id.image_show_viewPager);
    }

    @Override
    protected void initView() {
        mImageList = getIntent().getStringArrayListExtra("imageList");
        // A missing extra gives an empty pager, so getCount never reads a null list.
        if (mImageList == null) {
            mImageList = new ArrayList<>();
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are the ImageViews themselves, so the key returned by instantiateItem is
                // the view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageShowActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping any image closes the viewer.
                imageView.setOnClickListener(v -> finish());
                Glide.with(ImageShowActivity.this).load(mImageList.get(position)).into(imageView);
                // The view must be added to the container here; the pager does not add it.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // No smooth scroll, so the viewer opens directly on the chosen image.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }
}
