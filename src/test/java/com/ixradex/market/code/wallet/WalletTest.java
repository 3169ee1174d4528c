/*
 * Robolectric tests of the assets, points ledger and contact screens. Each opens an activity with
 * the extras it reads (page_title, page_url), waits for loads, then checks rows, titles and the
 * intents the screens start. The invite page is also fetched over a real HTTP connection, so that
 * test needs network access.
 */
package com.ixradex.market.code.wallet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.user.widget.MyPropertyActivity;
import com.ixradex.market.code.user.widget.contact.ContactUsActivity;
import com.ixradex.market.code.user.widget.contact.SubmitContactActivity;
import com.ixradex.market.code.wallet.widget.IntegralDetailActivity;
import com.ixradex.market.code.wallet.widget.WalletAddressActivity;
import com.ixradex.market.other.net.common.Constants;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    private static String title(android.app.Activity activity) {
        return text(activity, R.id.toolbar_title);
    }

    /** my assets show the token and points rows; points detail pages the ledger; invite friends opens its page. */
    @Test
    public void myAssetsShowTokenAndPointsAndOpenTheirPages() throws Exception {
        // Alice is expected to hold 105 points and 0 tokens, and the header and the points row
        // must both show 105.
        login("alice@example.com", "alice123");
        MyPropertyActivity assets = open(MyPropertyActivity.class, new Intent().putExtra("page_title", "我的资产"));
        RecyclerView rows = assets.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("我的资产", title(assets));
        assertEquals("105", text(assets, R.id.property_integral));
        assertTrue(text(row(rows, 0), R.id.item_property_name).startsWith("通证"));
        assertEquals("0", text(row(rows, 0), R.id.item_property_num));
        assertTrue(text(row(rows, 1), R.id.item_property_name).startsWith("积分"));
        assertEquals("105", text(row(rows, 1), R.id.item_property_num));

        // The token row starts a web page with a fixed URL in page_url. The points row starts the
        // ledger, which is opened from the recorded intent.
        click(row(rows, 0));
        assertEquals("https://www.market-shop.example/about/ptt", nextStarted(assets).getStringExtra("page_url"));
        click(row(rows, 1));
        IntegralDetailActivity detail = open(IntegralDetailActivity.class, nextStarted(assets));
        RecyclerView ledger = detail.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = detail.findViewById(R.id.smart_refresh_layout);
        // The ledger holds 6 entries, fewer than a page, so load-more pulls finish without adding
        // rows. Earned points show with a plus sign and spent points with a minus.
        waitFor(() -> ledger.getAdapter().getItemCount() == 6);
        assertEquals("每日签到", text(row(ledger, 0), R.id.item_transactions_detail));
        assertEquals("+5", text(row(ledger, 0), R.id.item_transactions_number));
        assertEquals("-30", text(row(ledger, 2), R.id.item_transactions_number));
        pull(refresh, -400);
        waitFor(() -> !refresh.isLoading());
        pull(refresh, -400);
        assertFalse(refresh.isLoading());
        assertEquals(6, ledger.getAdapter().getItemCount());

        // Invite friends passes Constants.INVITE_FRIEND as page_url, and WebActivity must load
        // exactly that URL into its WebView.
        click(assets.findViewById(R.id.property_invite_friend));
        Intent invite = nextStarted(assets);
        assertEquals(Constants.INVITE_FRIEND, invite.getStringExtra("page_url"));
        WebActivity page = open(WebActivity.class, invite);
        assertEquals("邀请有礼", title(page));
        WebView web = page.findViewById(R.id.web_webView);
        assertEquals(Constants.INVITE_FRIEND, shadowOf(web).getLastLoadedUrl());
        // A direct request checks that the URL answers 200 with an HTML page. The \A delimiter
        // makes the Scanner return the whole body as one token.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.INVITE_FRIEND).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
    }

    /** points detail logged out shows the error view; after login retry loads the ledger. */
    @Test
    public void pointsDetailErrorThenRetryAfterLogin() {
        // Opened with nobody logged in, the ledger load fails and the retry button appears. After
        // login, retry must load the 6 entries and make the refresh layout visible again.
        IntegralDetailActivity detail = open(IntegralDetailActivity.class, null);
        waitFor(() -> shown(detail.getWindow().getDecorView(), R.id.retry_button));
        login("alice@example.com", "alice123");
        click(detail.findViewById(R.id.retry_button));
        RecyclerView ledger = detail.findViewById(R.id.recyclerView);
        waitFor(() -> ledger.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.smart_refresh_layout).getVisibility());
    }

    /** each contact row opens its page in WebActivity; the wallet address and submit contact screens open. */
    @Test
    public void contactUsRowsOpenTheirPages() {
        ContactUsActivity contact = open(ContactUsActivity.class, new Intent().putExtra("page_title", "联系我们"));
        assertEquals("联系我们", title(contact));
        // The three arrays are matched by index: the row id, the title it shows, and the URL it
        // must pass to WebActivity.
        int[] ids = {R.id.publish_app, R.id.business_cooperation, R.id.about_us};
        String[] titles = {"发布应用", "商务合作", "关于我们"};
        String[] urls = {"https://www.market.example/about/app-publish", "https://www.market.example/about/contact",
                "https://www.market.example/about"};
        // last keeps the intent from the final row, about us, which is then opened to check that
        // WebActivity loads the same URL.
        Intent last = null;
        for (int i = 0; i < ids.length; i++) {
            View item = contact.findViewById(ids[i]);
            assertEquals(titles[i], text(item, R.id.item_mine_title));
            click(item);
            last = nextStarted(contact);
            assertEquals(WebActivity.class.getName(), last.getComponent().getClassName());
            assertEquals(titles[i], last.getStringExtra("page_title"));
            assertEquals(urls[i], last.getStringExtra("page_url"));
        }
        WebActivity about = open(WebActivity.class, last);
        assertEquals("关于我们", title(about));
        assertEquals(urls[2], shadowOf((WebView) about.findViewById(R.id.web_webView)).getLastLoadedUrl());

        // Both screens open without extras; the submit screen only has to stay open with its
        // window shown.
        WalletAddressActivity wallet = open(WalletAddressActivity.class, null);
        assertEquals("我的钱包地址", title(wallet));
        SubmitContactActivity submit = open(SubmitContactActivity.class, null);
        assertFalse(submit.isFinishing());
        assertTrue(submit.getWindow().getDecorView().isShown());
    }
}
