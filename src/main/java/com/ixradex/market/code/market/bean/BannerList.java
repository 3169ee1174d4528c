/*
 * Wraps the banner entries of one reply; the list can be replaced after parsing.
 */
package com.ixradex.market.code.market.bean;

import java.util.List;

/**
 * 轮播图列表；为空时界面换成本地默认图，所以可以 setList
 */
public class BannerList {

    private List<BannerBean> list;

    public List<BannerBean> getList() {
        return list;
    }

    public void setList(List<BannerBean> list) {
        this.list = list;
    }
}
