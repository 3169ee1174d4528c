/*
 * One page of followed users, each a full UserInfo; pagination gives the total count.
 */
package com.ixradex.market.code.user.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

/**
 * 一页关注的人
 */
public class FollowersListReturn extends BaseListBean {

    private List<UserInfo> list;

    public List<UserInfo> getList() {
        return list;
    }
}
