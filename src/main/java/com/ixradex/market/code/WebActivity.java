/*
 * Opens a web page in a WebView; the title and the address come from intent extras, read during
 * the base activity's setup steps.
 */
package com.ixradex.market.code;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;

/**
 * 网页页面：在 WebView 中打开 page_url，标题为 page_title。
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle(getIntent().getStringExtra("page_title"));
    }

    @Override
    protected void findViewById() {
        mWebView = $(R.id.web_webView);
    }

    @Override
    protected void initView() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are switched on so pages that need scripts and local storage
        // work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("page_url");
        // With no page_url extra nothing is loaded and the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the page closes.
        mWebView.destroy();
        super.onDestroy();
    }
}
