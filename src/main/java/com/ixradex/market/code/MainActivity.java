/*
 * Home screen with four bottom tabs, each mapped to one fragment in R.id.main_content whose tag is
 * the tab's view id as a string. Selecting a tab highlights its label, shows the fragment with
 * that tag and hides every other fragment, creating and adding the fragment on first use.
 * Selecting the tab that is already shown asks its fragment to refresh. The back key needs two
 * presses within two seconds to finish.
 */
package com.ixradex.market.code;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.market.widget.MarketFragment;
import com.ixradex.market.code.mine.widget.MineFragment;
import com.ixradex.market.code.news.widget.NewsFragment;
import com.ixradex.market.code.topic.widget.TopicFragment;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.velviro.idea.utils.ToastUtils;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout mLlMarket, mLlTopic, mLlNews, mLlMine;
    private TextView mTvMarket, mTvTopic, mTvNews, mTvMine;
    /**
     * mNowTag is the tab just requested, and mTempTag is the tab shown before it; comparing the
     * two detects a repeated tap. Both start empty, so the first selection never counts as a
     * repeat.
     */
    private String mNowTag = "";
    private String mTempTag = "";
    private Fragment mNowFragment;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent and switches it to light mode, replacing the base
        // class's white status bar colour.
        StatusBarUtils.setTranslucentForImageViewInFragment(this, null);
        StatusBarUtils.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    protected void findViewById() {
        mLlMarket = $(R.id.main_bottom_market);
        mLlTopic = $(R.id.main_bottom_topic);
        mLlNews = $(R.id.main_bottom_news);
        mLlMine = $(R.id.main_bottom_mine);

        mTvMarket = $(R.id.main_bottom_market_text);
        mTvTopic = $(R.id.main_bottom_topic_text);
        mTvNews = $(R.id.main_bottom_news_text);
        mTvMine = $(R.id.main_bottom_mine_text);

    }

    @Override
    protected void setListener() {
        mLlMarket.setOnClickListener(this);
        mLlTopic.setOnClickListener(this);
        mLlNews.setOnClickListener(this);
        mLlMine.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Opening on the market tab creates and shows its fragment and sets mTempTag, so a later
        // tap on market triggers a refresh.
        showHideFragment(R.id.main_bottom_market);

    }

    @Override
    public void onClick(View v) {
        showHideFragment(v.getId());
    }

    /**
     * All four labels are cleared first so that at most one is selected; an id outside the four
     * leaves none selected.
     */
    private void setSelected(int id) {
        mTvMarket.setSelected(false);
        mTvTopic.setSelected(false);
        mTvNews.setSelected(false);
        mTvMine.setSelected(false);
        switch (id) {
            case R.id.main_bottom_market:
                mTvMarket.setSelected(true);
                break;
            case R.id.main_bottom_topic:
                mTvTopic.setSelected(true);
                break;
            case R.id.main_bottom_news:
                mTvNews.setSelected(true);
                break;
            case R.id.main_bottom_mine:
                mTvMine.setSelected(true);
                break;
        }
    }

    private void showHideFragment(int id) {
        mNowTag = String.valueOf(id);
        setSelected(id);
        boolean hasFragment = false;
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> list = manager.getFragments();
        FragmentTransaction transaction = manager.beginTransaction();

        // Every existing fragment is visited. Only the one whose tag matches the id is shown, and
        // all the others are hidden in the same transaction.
        if (list != null && list.size() > 0) {
            for (Fragment fragment : list) {
                String tag = String.valueOf(id);
                if (tag.equals(fragment.getTag())) {
                    hasFragment = true;
                    mNowFragment = fragment;
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }
        if (!hasFragment) {
            showHideFragment(id, transaction);
        } else {
            transaction.commit();
            // Example: market is shown, so mTempTag equals its id. Tapping market again finds the
            // fragment and commits, and because mTempTag equals mNowTag it calls clickRefresh.
            // Each cast matches the tab id because the fragment was created for that id; the mine
            // tab has no refresh.
            if (mTempTag.equals(mNowTag)) {
                switch (Integer.parseInt(mNowTag)) {
                    case R.id.main_bottom_market:
                        ((MarketFragment) mNowFragment).clickRefresh();
                        break;
                    case R.id.main_bottom_topic:
                        ((TopicFragment) mNowFragment).clickRefresh();
                        break;
                    case R.id.main_bottom_news:
                        ((NewsFragment) mNowFragment).clickRefresh();
                        break;
                    case R.id.main_bottom_mine:
                        break;
                }
            }
        }

        if (!mTempTag.equals(mNowTag)) {
            mTempTag = mNowTag;
        }
    }


    /**
     * Adds a new fragment for the tab into the transaction that has already hidden the others. An
     * id outside the four adds nothing, and the transaction is left uncommitted.
     */
    private void showHideFragment(int id, FragmentTransaction transaction) {
        Fragment fragment = null;
        switch (id) {
            case R.id.main_bottom_market:
                fragment = new MarketFragment();
                break;
            case R.id.main_bottom_topic:
                fragment = new TopicFragment();
                break;
            case R.id.main_bottom_news:
                fragment = new NewsFragment();
                break;
            case R.id.main_bottom_mine:
                fragment = new MineFragment();
                break;
        }

        if (fragment != null) {
            transaction.add(R.id.main_content, fragment, String.valueOf(id));
            transaction.commit();
        }
    }

    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mExitTime starts at 0, so the first press always shows the toast. A second press within
        // 2000 ms finishes the activity, and a later one starts a new window. Returning true
        // consumes the key so the default back action does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            if((System.currentTimeMillis()-mExitTime) > 2000){
                ToastUtils.showToast("再按一次退出"+this.getString(R.string.app_name)+"!");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
