/*
 * One ledger row from the server: time, description text and signed point change, e.g. -20 for
 * spending.
 */
package com.ixradex.market.code.wallet.bean;

/**
 * 一条积分明细：正数为收入，负数为支出
 */
public class TransactionsBean {

    private String createdAt;
    private String detail;
    private int number;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDetail() {
        return detail;
    }

    public int getNumber() {
        return number;
    }
}
