package com.ixradex.market.code.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixradex.market.R;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Binds one user row of the fans list; clicks on the follow button go to the adapter's child click
 * listener.
 */
public class FansAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {


	private Context mContext;


	public FansAdapter(Context context) {
		super(R.layout.item_fans_followers_list);
		this.mContext = context;
	}

	@Override
	protected void convert(BaseViewHolder helper, UserInfo item) {
		ImageView faceImg = helper.getView(R.id.item_ff_faceImg);
		Button button = helper.getView(R.id.item_ff_button);
		// The avatar URL is kept as a tag on the image view, so a recycled row that already shows
		// this URL skips the reload. A null avatar shows the default face.
		if (item.getAvatarFile() != null && !item.getAvatarFile().getUrl().equals(faceImg.getTag(R.id.item_ff_faceImg))) {
			GlideUtils.loadCircleImage(mContext, item.getAvatarFile().getUrl(), faceImg);
			faceImg.setTag(R.id.item_ff_faceImg, item.getAvatarFile().getUrl());
		} else if (item.getAvatarFile() == null) {
			faceImg.setImageResource(R.mipmap.ic_default_faceimg);
			faceImg.setTag(R.id.item_ff_faceImg, null);
		}
		// A user with an empty name is shown by numeric id.
		helper.setText(R.id.item_ff_name, TextUtils.isEmpty(item.getName()) ? "" + item.getId() : item.getName()) //用户昵称
			  .setText(R.id.item_ff_count, item.getFollowersCount() + "个" + mContext.getString(R.string.text_fans) + " " + item.getFriendsCount() + "个" + mContext.getString(R.string.text_followers));  //用户关注、粉丝数
		// Only 1 counts as followed; any other value shows the follow label.
		if (item.getIsFollowing() == 1) {
			button.setSelected(true);
			button.setText(mContext.getString(R.string.text_has_follow));
		} else {
			button.setSelected(false);
			button.setText(mContext.getString(R.string.text_not_follow));
		}
		//隐藏自己的关注按钮
		if (UserManager.getInstance().getUserInfo() != null && UserManager.getInstance().getUserInfo().getId() == item.getId()) {
			// The signed-in user's own row has no button. With nobody signed in, every row shows
			// it.
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		// A follow answered while this row was out of sight may have left its recycled button disabled.
		button.setEnabled(true);
		// Registered on every bind, since rows are recycled.
		helper.addOnClickListener(R.id.item_ff_button);
	}
}
