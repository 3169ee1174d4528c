/*
 * Shows the signed-in user's holdings as a short list, rebuilt from a fresh user-profile request
 * on each refresh. initData shows the loading view and calls onRefresh, which runs getProfile. On
 * success, addUserInfo caches the profile, rebuilds the rows through refreshView and ends the
 * refresh. On failure, failure shows the error view only if nothing has loaded yet. Tapping a row,
 * or the invite button, opens a detail or web screen.
 */
package com.ixradex.market.code.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.user.bean.Property;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.wallet.widget.IntegralDetailActivity;
import com.ixradex.market.other.net.common.Constants;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.SpUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyPropertyActivity extends BaseActivity implements OnRefreshListener {

    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;
    private BaseQuickAdapter<Property, BaseViewHolder> mAdapter;

    private TextView mTvIntegral;
    private Button mBtnInviteFriend;

    /**
     * Set true after the first successful profile load; after that, a failed refresh only stops
     * the spinner and keeps the old list instead of showing the error view.
     */
    private boolean mHasLoadOnce;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_my_property;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        // Requires the launching Intent to carry extras with a "page_title" string, because
        // getExtras() returns null when no extras were put.
        setTitle(getIntent().getExtras().getString("page_title"));
    }

    @Override
    protected void findViewById() {
        mRefreshLayout = $(R.id.smart_refresh_layout);
        mRecyclerView = $(R.id.recyclerView);
        mTvIntegral = $(R.id.property_integral);
        mBtnInviteFriend = $(R.id.property_invite_friend);
    }

    @Override
    protected void setListener() {
        mBtnInviteFriend.setOnClickListener(v -> {
            Intent intent = new Intent(MyPropertyActivity.this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("page_title", "邀请有礼");
            bundle.putString("page_url", Constants.INVITE_FRIEND);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    @Override
    protected void initView() {
        initLoadingLayout(mRefreshLayout);
        // Only pull-to-refresh is offered, since the whole list comes from one profile call and
        // there is nothing to page.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        initRecyclerView();
    }

    /**
     * Builds at most two rows. The token row is always first, with num 1 if the user has any
     * badges and 0 otherwise. The integral row is added only when a point object exists, and its
     * value also fills the header; e.g. 2 badges and 30 points give rows token(1) and
     * integral(30), with header "30".
     */
    private void refreshView (UserInfo data) {
        List<Property> list = new ArrayList<>();
        list.add(new Property(R.mipmap.ic_property_token,
                getString(R.string.text_token_cn)
                        +"("+getString(R.string.text_token_en)+")",
                "", data.getBadges() != null && data.getBadges().size() > 0 ? 1 : 0));
        if (data.getPoint() != null) {
            mTvIntegral.setText(data.getPoint().getPoint()+"");
            list.add(new Property(R.mipmap.ic_property_integral,
                    getString(R.string.text_integral_cn)
                            +"("+getString(R.string.text_integral_en)+")",
                    "", data.getPoint().getPoint()));
        }
        // setNewData replaces the previous rows, so repeated refreshes never stack duplicates.
        mAdapter.setNewData(list);
    }

    @Override
    protected void initData() {
        showLoading();
        // The first load reuses the refresh path; the loading view stays until addUserInfo or
        // failure swaps it out.
        onRefresh(mRefreshLayout);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        mAdapter = new BaseQuickAdapter<Property, BaseViewHolder>(R.layout.item_property) {

            @Override
            protected void convert(BaseViewHolder helper, Property item) {
                helper.setImageResource(R.id.item_property_img, item.getResId())
                        .setText(R.id.item_property_name, item.getName())
                        .setText(R.id.item_property_num, TextUtils.isEmpty(item.getTips()) ? item.getNum()+"" : item.getTips());
            }
        };
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Rows carry no type field, so clicks are routed by checking whether the row name
            // contains the localized name resource that refreshView used to build it; a row
            // matching neither string does nothing.
            if (mAdapter.getItem(position).getName().contains(getString(R.string.text_integral_cn))) {
                startActivity(new Intent(MyPropertyActivity.this, IntegralDetailActivity.class));
            } else if (mAdapter.getItem(position).getName().contains(getString(R.string.text_token_cn))) {
                Intent intent = new Intent(MyPropertyActivity.this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("page_title", getString(R.string.text_token_cn));
                bundle.putString("page_url", "https://www.market-shop.example/about/ptt");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getProfile();
    }

    private void addUserInfo (UserInfo userInfo) {
        // Stores the fresh profile in UserManager and tells SpUtils that no refresh is pending,
        // since the data was just fetched.
        UserManager.getInstance().saveUserInfo(userInfo);
        SpUtils.setNeedToRefresh(false);
        refreshView(userInfo);
        showContent();
        mHasLoadOnce = true;
        mRefreshLayout.finishRefresh();
    }

    private void failure (Throwable throwable) {
        if (!mHasLoadOnce) showError();
        mRefreshLayout.finishRefresh();
    }

    private void getProfile() {
        RetrofitManager.getInstance().with(this)
                .setObservable(RetrofitManager.getHttpService().getUserInfo(), false)
                .subscribe(new DefaultObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        addUserInfo(data);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Lets DefaultObserver run its own error handling first, then updates this
                        // screen's view state.
                        super.onError(throwable);
                        failure(throwable);
                    }
                });
    }
}
