/*
 * Static screen that shows the wallet address layout with a back button and a fixed title; it
 * loads no data itself.
 */
package com.ixradex.market.code.wallet.widget;

import android.os.Bundle;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;

/**
 * 我的钱包地址
 */
public class WalletAddressActivity extends BaseActivity {
    @Override
    protected int setLayoutResId() {
        return R.layout.activity_wallet_address;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle("我的钱包地址");
    }

}
