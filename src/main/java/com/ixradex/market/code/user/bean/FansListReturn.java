/*
 * One page of fans, each a full UserInfo; pagination gives the total count.
 */
package com.ixradex.market.code.user.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

/**
 * 一页粉丝
 */
public class FansListReturn extends BaseListBean {

    private List<UserInfo> list;

    public List<UserInfo> getList() {
        return list;
    }
}
