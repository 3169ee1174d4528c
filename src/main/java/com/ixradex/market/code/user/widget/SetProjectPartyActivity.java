/*
 * Shows whether the logged-in user's verified flag is on and lets them switch it through a server
 * update. initView sets the toggle from the cached UserInfo and then listens for changes. A user
 * who is not logged in is sent to LoginActivity; otherwise updateUserInfo is called with 1 or 0.
 * On success the toggle background follows the new value and the returned UserInfo is cached.
 * mHasChange and mResultVerify record that result so finish() can send the refresh events once
 * when the screen closes.
 */
package com.ixradex.market.code.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.eventbus.EventBusUtils;
import com.ixradex.market.other.utils.user.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 加V 界面（是否开通）
 */
public class SetProjectPartyActivity extends BaseActivity {

    private ToggleButton mTBtnSetProject;

    /**
     * Set only by a successful update and cleared again in finish(); finish checks it together
     * with mResultVerify.
     */
    private boolean mHasChange;
    /**
     * -1 means no successful update yet; otherwise it holds the last value the server accepted, 0
     * or 1.
     */
    private int mResultVerify = -1;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_set_project_party;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle(getIntent().getStringExtra("page_title"));
    }

    @Override
    protected void findViewById() {
        mTBtnSetProject = $(R.id.set_project_party_button);
    }

    @Override
    protected void initView() {
        // With no cached user the toggle keeps the state and background given by the layout.
        if (UserManager.getInstance().getUserInfo() != null) {
            // Only 0 counts as off; any other value shows the toggle as on.
            if (UserManager.getInstance().getUserInfo().getVerified() == 0) {
                mTBtnSetProject.setBackgroundResource(R.mipmap.ic_toggle_off);
                mTBtnSetProject.setChecked(false);
            } else {
                mTBtnSetProject.setBackgroundResource(R.mipmap.ic_toggle_on);
                mTBtnSetProject.setChecked(true);
            }
        }
        // The listener is attached after the setChecked calls above, so setting the initial state
        // never sends an update request.
        mTBtnSetProject.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!UserManager.getInstance().isLogin()) {
                startActivity(new Intent(SetProjectPartyActivity.this, LoginActivity.class));
            } else {
                // The checked state has already flipped at this point, but the background only
                // changes in onSuccess once the server accepts the value.
                if (isChecked) {
                    updateUserInfo(1);
                } else {
                    updateUserInfo(0);
                }
            }
        });
    }

    private void updateUserInfo(int verified) {
        Map<String, Object> map = new HashMap<>();
        // The server is sent a boolean: 1 becomes true and 0 becomes false.
        map.put("verified", verified == 1);
        RetrofitManager.getInstance().with(this)
                .setObservable(RetrofitManager.getHttpService().updateUserInfo(map), true)
                .subscribe(new DefaultObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (verified == 0) {
                            mTBtnSetProject.setBackgroundResource(R.mipmap.ic_toggle_off);
                        } else {
                            mTBtnSetProject.setBackgroundResource(R.mipmap.ic_toggle_on);
                        }
                        mHasChange = true;
                        mResultVerify = verified;
                        // The server's returned UserInfo replaces the cached one, so the later
                        // local refresh reads the updated verified value.
                        UserManager.getInstance().saveUserInfo(userInfo);
                    }
                });
    }

    @Override
    public void finish() {
        // Events are sent only after at least one successful update; mResultVerify carries the
        // last accepted value, e.g. 1 after switching on.
        if (mHasChange && mResultVerify != -1) {
            // 刷新用户的信息（本地）
            EventBusUtils.sendRefreshUserInfoFromLocal();
            // 发送广播  刷新用户的所有话题的认证图标
            EventBusUtils.sendRefreshTopicListVerify(mResultVerify);
            // Resetting both fields means a repeated finish() call does not send the events a
            // second time.
            mHasChange = false;
            mResultVerify = -1;
        }
        super.finish();
    }
}
