/*
 * Fills fixed-width cards for a horizontal list of Apk items with a name, an icon and a detail
 * click target, through BaseQuickAdapter's convert callback. The card width is worked out once
 * from the screen width and the column count and is then applied to every bound card.
 */
package com.ixradex.market.code.market.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixradex.market.R;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.velviro.idea.utils.DensityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TopApkListAdapter extends BaseQuickAdapter<Apk, BaseViewHolder> {

    private int mChildWidth;
    private double columnCount;
    private int mScreenWidth;
    private Context mContext;

    public TopApkListAdapter(Context context, double columnCount, int itemResourceId) {
        super(itemResourceId);
        mContext = context;
        this.columnCount = columnCount;
        mScreenWidth = DensityUtils.getScreenW(context);
        // Truncates to an int; for example a 1080-pixel screen with 4.5 columns gives 240 pixels
        // per card.
        mChildWidth = (int) (mScreenWidth / columnCount);
    }

    @Override
    protected void convert(BaseViewHolder helper, Apk item) {
        ImageView imageView = helper.getView(R.id.item_recommend_image);
        RelativeLayout rl = helper.getView(R.id.item_recommend_layout);

        helper.setText(R.id.item_recommend_name, item.getName());
        // Registers the child view for BaseQuickAdapter's child-click callback instead of handling
        // the tap here.
        helper.addOnClickListener(R.id.item_recommend_toDetail);

        ViewGroup.LayoutParams child_lp = rl.getLayoutParams();
        // Overwrites the layout width on each bind so that recycled cards keep the computed width.
        child_lp.width = mChildWidth;
        rl.setLayoutParams(child_lp);

        GlideUtils.loadImage(mContext, item.getIconFile().getUrl(), imageView);
    }
}
