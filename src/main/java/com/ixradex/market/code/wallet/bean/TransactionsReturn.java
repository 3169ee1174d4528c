/*
 * Response model for one page of transactions: the item list plus the fields inherited from
 * BaseListBean.
 */
package com.ixradex.market.code.wallet.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

public class TransactionsReturn extends BaseListBean {
    private List<TransactionsBean> list;

    public List<TransactionsBean> getList() {
        return list;
    }

    public void setList(List<TransactionsBean> list) {
        this.list = list;
    }

}
