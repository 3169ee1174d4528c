/*
 * Paged list response that adds the Apk items to the fields inherited from BaseListBean.
 */
package com.ixradex.market.code.market.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

public class ApkList extends BaseListBean {

    private List<Apk> list;

    public List<Apk> getList() {
        return list;
    }

    public void setList(List<Apk> list) {
        this.list = list;
    }
}
