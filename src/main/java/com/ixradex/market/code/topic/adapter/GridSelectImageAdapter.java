/*
 * Shows the pictures picked for a new topic in a grid of square cells, with one trailing add cell
 * until 9 pictures are picked. getItemCount adds the add slot, and getItemViewType tags it
 * TYPE_CAMERA so that convert draws the add icon there and wires it to the listener. Picture cells
 * get a delete button that removes the picture from the adapter's data. After a removal the count
 * is recomputed, so the add cell returns once fewer than 9 pictures remain.
 */
package com.ixradex.market.code.topic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixradex.market.R;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.velviro.idea.utils.DensityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;

/**
 * 话题发布 图片选择 列表 适配器
 */
public class GridSelectImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {
    /**
     * Cap on picked pictures; at this size getItemCount stops adding the extra add slot.
     */
    public static final int mSelectMax = 9;
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    private Context mContext;
    private onAddPicClickListener mOnAddPicClickListener;
    /**
     * Screen width and side margin in pixels, read once in the constructor and used to size every
     * cell.
     */
    private int mScreenWidth, mMargin;


    public GridSelectImageAdapter(Context mContext, onAddPicClickListener mOnAddPicClickListener) {
        super(R.layout.item_select_image);
        this.mContext = mContext;
        this.mOnAddPicClickListener = mOnAddPicClickListener;
        mScreenWidth = DensityUtils.getScreenW(mContext);
        mMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_lr_to_parent);
    }

    @Override
    public int getItemCount() {
        // With 3 pictures this returns 4, and position 3 is the add cell; with 9 it returns 9 and
        // there is no add cell.
        return getData().size() < mSelectMax ? getData().size() + 1 : getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowAddItem(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    private boolean isShowAddItem(int position) {
        // The add cell is the position just past the data, which is 0 when nothing is picked.
        return position == (getData().size() == 0 ? 0 : getData().size());
    }

    @Override
    protected void convert(final BaseViewHolder helper, LocalMedia item) {
        final ImageView image = helper.getView(R.id.item_select_image_img);
        ImageView imgDelete = helper.getView(R.id.item_select_image_delete);
        //加载图片，设置margin
        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        // Four cells fit a row: with a 1080 px screen and a 30 px margin, (1080 - 105) / 4 gives
        // 243 px per side.
        imageParams.width = (int) ((mScreenWidth - (mMargin * 3.5)) / 4);
        imageParams.height = imageParams.width;
        // Positions 3, 7, … end a row of four and drop the 10 px right gap; every cell keeps a 10
        // px bottom gap.
        if (((helper.getAdapterPosition() + 1) % 4) == 0) {
            imageParams.setMargins(0, 0, 0, 10);
        } else {
            imageParams.setMargins(0, 0, 10, 10);
        }
        image.setLayoutParams(imageParams);

        if (getItemViewType(helper.getAdapterPosition()) == TYPE_CAMERA) {
            imgDelete.setVisibility(View.INVISIBLE);
            image.setImageResource(R.mipmap.ic_add_pic);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });

        } else {
            imgDelete.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(mContext, item.getPath(), image);
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because earlier removals shift it;
                    // NO_POSITION means the row is already leaving the list.
                    int index = helper.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        remove(index);
                    }
                }
            });
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }
}
