/*
 * Tests the news tab: the timeline list with day headers, times, expanding text, paging and
 * pull-to-refresh, the error view and retry, votes that need a login, the share card sent to
 * WeChat and saved as a file, and the classifies NewsFragment loads. openNewsTab fills the mMain,
 * mList and mAdapter fields that the tests share, so it must run before any of them is used. Times
 * are compared through local(), which formats a UTC instant in the JVM's default zone, so the
 * checks hold in whatever zone the tests run.
 */
package com.ixradex.market.code.news;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.news.adapter.NewsListAdapter;
import com.ixradex.market.code.news.bean.News;
import com.ixradex.market.code.news.bean.NewsClassify;
import com.ixradex.market.code.news.widget.NewsFragment;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.custom.ExpandableTextView;
import com.ixradex.market.other.utils.MyFileUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

    /**
     * Set by openNewsTab and null until it runs; JUnit makes a new instance for each test, so they
     * do not carry over between tests.
     */
    private MainActivity mMain;
    private RecyclerView mList;
    private NewsListAdapter mAdapter;

    /** Opens the news tab and waits for its first page */
    private void openNewsTab() {
        mMain = open(MainActivity.class, null);
        click(mMain.findViewById(R.id.main_bottom_news));
        // The list is looked up in the news fragment's view after the click has shown the tab.
        mList = tab(mMain, R.id.main_bottom_news).getView().findViewById(R.id.recyclerView);
        mAdapter = (NewsListAdapter) mList.getAdapter();
    }

    private static String local(String utc, String pattern) {
        // Uses the default locale; the weekday check passes Locale.CHINA instead.
        return local(utc, pattern, Locale.getDefault());
    }

    private static String local(String utc, String pattern, Locale locale) {
        // Parses an ISO-8601 instant and formats it in the system zone; an instant at 09:30 UTC
        // gives 17:30 with HH:mm in a UTC+8 zone.
        return DateTimeFormatter.ofPattern(pattern, locale).withZone(ZoneId.systemDefault()).format(Instant.parse(utc));
    }

    @Test
    public void timelineShowsDayHeadersTimesPagesRefreshesAndExpands() {
        openNewsTab();
        // The first page holds ten items.
        waitFor(() -> mAdapter.getData().size() == 10);
        // newest first: the item dated today, then 2024-05-12 09:30 and 06:10 (UTC)
        News today = mAdapter.getItem(0);
        assertEquals("今日快讯", today.getTitle());
        String now = Instant.now().toString();
        // The header for today joins three parts with tabs: the word for today, month and day,
        // then the weekday in Chinese; older days get a full year, month and day tag.
        assertEquals("今天\t" + local(now, "MM月dd日") + "\t" + local(now, "EEEE", Locale.CHINA), today.getSuspensionTag());
        assertEquals(local("2024-05-12T09:30:00Z", "yyyy年MM月dd日"), mAdapter.getItem(1).getSuspensionTag());
        View second = row(mList, 1);
        assertEquals(local("2024-05-12T09:30:00Z", "HH:mm"), text(second, R.id.item_news_create_date));
        assertEquals("新版应用商店上线", text(second, R.id.item_news_title));
        // a header above the first item of each day only
        RecyclerView.LayoutManager manager = mList.getLayoutManager();
        // Rows 0 and 1 each begin a new day, so both get a top decoration; row 2 gets none exactly
        // when its day tag equals row 1's.
        assertTrue(manager.getTopDecorationHeight(row(mList, 0)) > 0);
        assertTrue(manager.getTopDecorationHeight(row(mList, 1)) > 0);
        assertEquals(mAdapter.getItem(1).getSuspensionTag().equals(mAdapter.getItem(2).getSuspensionTag()),
                manager.getTopDecorationHeight(row(mList, 2)) == 0);

        // the detail expands and collapses
        ExpandableTextView detail = row(mList, 1).findViewById(R.id.item_news_expandable_textView);
        // Collapsed to three lines; one click lifts the limit to Integer.MAX_VALUE and a second
        // restores it.
        assertEquals(3, detail.getMaxLines());
        click(detail);
        assertEquals(Integer.MAX_VALUE, detail.getMaxLines());
        click(detail);
        assertEquals(3, detail.getMaxLines());

        // scrolled to the end: page 2 brings the 11th item, then an empty page ends paging
        scrollToEnd(mList);
        waitFor(() -> mAdapter.getData().size() == 11);
        // The list's direct parent is its SmartRefreshLayout.
        SmartRefreshLayout refresh = (SmartRefreshLayout) mList.getParent();
        scrollToEnd(mList);
        waitFor(() -> !refresh.isLoading());
        assertEquals(11, mAdapter.getData().size());

        // pulled down at the top: page 1 again
        row(mList, 0);
        mList.scrollToPosition(0);
        // Pulling the layout down with the list at the top reloads page 1, dropping the 11th item.
        pull(refresh, 400);
        waitFor(() -> mAdapter.getData().size() == 10 && !refresh.isRefreshing());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewOrKeepsThePageAndRetryLoads() throws Exception {
        // Opened during the outage, so the first page fails and the error view shows over an empty
        // adapter.
        withServerDown(() -> {
            openNewsTab();
            View root = tab(mMain, R.id.main_bottom_news).getView();
            waitFor(() -> shown(root, R.id.retry_button));
            assertEquals(0, mAdapter.getData().size());
            return null;
        });
        click(tab(mMain, R.id.main_bottom_news).getView().findViewById(R.id.retry_button));
        // After retry the list itself must be shown again, not only filled.
        waitFor(() -> mAdapter.getData().size() == 10 && mList.isShown());

        // a failed load-more keeps the list and asks for the same page next time
        SmartRefreshLayout refresh = (SmartRefreshLayout) mList.getParent();
        withServerDown(() -> {
            scrollToEnd(mList);
            assertTrue(refresh.isLoading());
            waitFor(() -> !refresh.isLoading());
            return null;
        });
        assertEquals(10, mAdapter.getData().size());
        scrollToEnd(mList);
        waitFor(() -> mAdapter.getData().size() == 11);
        // Id 210 is the first item of page 2, so the failed load-more did not skip a page.
        assertEquals("210", mAdapter.getItem(10).getId());
    }

    @Test
    public void votesAndCommentsOpenLoginWhenLoggedOutAndTheListRefreshesAfterLogin() {
        openNewsTab();
        waitFor(() -> mAdapter.getData().size() == 10);
        // news 204 (row 4) carries a bearish vote of alice, which a logged-out viewer doesn't see
        assertEquals("204", mAdapter.getItem(4).getId());
        // A vote type of -1 means no vote from the viewer, as the cancel at the end also shows.
        assertEquals(-1, mAdapter.getItem(4).getVoteType());
        // Logged out, both the comment count and the bullish button start LoginActivity for a
        // result; the second intent is kept to hand the login result back.
        click(row(mList, 0).findViewById(R.id.item_news_comment_count));
        assertEquals(LoginActivity.class.getName(), nextStartedForResult(mMain).getComponent().getClassName());
        click(row(mList, 0).findViewById(R.id.item_news_see_more));
        ShadowActivity.IntentForResult forResult = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // The login screen finishes with MyRequestCode.LOGIN as its result code.
        LoginActivity login = loginOnScreen(forResult.intent, "alice@example.com", "alice123");
        assertEquals(MyRequestCode.LOGIN, shadowOf(login).getResultCode());
        // Handing that result to MainActivity refreshes the list, after which item 4 shows the
        // user's bearish vote, type 0, as a selected bearish button.
        shadowOf(mMain).receiveResult(forResult.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(() -> mAdapter.getItem(4).getVoteType() == 0);
        assertTrue(row(mList, 4).findViewById(R.id.item_news_see_empty).isSelected());

        // logged in: bullish, bearish (the vote moves), then cancel, on the item dated today
        TextView more = row(mList, 0).findViewById(R.id.item_news_see_more);
        click(more);
        waitFor(() -> mAdapter.getItem(0).getBullishCount() == 1);
        // Rows are bound again after each vote, so views are looked up again instead of reusing
        // older references.
        more = row(mList, 0).findViewById(R.id.item_news_see_more);
        assertEquals("看涨 1", more.getText().toString());
        assertTrue(more.isSelected());
        click(row(mList, 0).findViewById(R.id.item_news_see_empty));
        // Moving the vote to bearish takes it off bullish: one bearish and zero bullish.
        waitFor(() -> mAdapter.getItem(0).getBearishCount() == 1);
        TextView empty = row(mList, 0).findViewById(R.id.item_news_see_empty);
        assertEquals("看跌 1", empty.getText().toString());
        assertTrue(empty.isSelected());
        assertEquals("看涨 0", text(row(mList, 0), R.id.item_news_see_more));
        assertFalse(row(mList, 0).findViewById(R.id.item_news_see_more).isSelected());
        // Reading page 1 straight from the server confirms the vote was stored, not only shown.
        News held = service().getNews("", 1).blockingFirst().getList().get(0);
        assertEquals(0, held.getVoteType());
        assertEquals(1, held.getBearishCount());

        // Tapping the selected bearish button again cancels the vote: type back to -1 and both
        // counts zero.
        click(empty);
        waitFor(() -> mAdapter.getItem(0).getVoteType() == -1);
        empty = row(mList, 0).findViewById(R.id.item_news_see_empty);
        assertEquals("看跌 0", empty.getText().toString());
        assertFalse(empty.isSelected());
        held = service().getNews("", 1).blockingFirst().getList().get(0);
        assertEquals(-1, held.getVoteType());
        assertEquals(0, held.getBullishCount() + held.getBearishCount());
    }

    @Test
    public void shareDrawsTheCardSendsItToWeChatAndSavesIt() throws Exception {
        openNewsTab();
        waitFor(() -> mAdapter.getData().size() == 10);
        News item = mAdapter.getItem(1);
        click(row(mList, 1).findViewById(R.id.item_news_share_count));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(item.getTitle(), ((TextView) dialog.findViewById(R.id.news_share_title)).getText().toString());
        assertEquals(item.getDetail(), ((TextView) dialog.findViewById(R.id.news_share_content)).getText().toString());
        assertEquals(5f, ((RatingBar) dialog.findViewById(R.id.news_share_ratingBar)).getRating(), 0f);
        // Only the end of the card date is checked, the item's time as yyyy-MM-dd HH:mm in the
        // local zone.
        assertTrue(((TextView) dialog.findViewById(R.id.news_share_date)).getText().toString()
                .endsWith(local(item.getCreatedAt(), "yyyy-MM-dd HH:mm")));
        // Moves the main looper on by 100 ms before the share buttons are tapped.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // WeChat can't be had here: the requests are kept where the app calls sendReq
        List<SendMessageToWX.Req> sent = captureWeChat();
        click(dialog.findViewById(R.id.dialog_share_weChat_friend));
        click(dialog.findViewById(R.id.dialog_share_weChat_moment));
        // The friend button sends to a chat session and the moment button to the timeline; the
        // first request carries non-empty image bytes and a thumbnail.
        assertEquals(2, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        WXImageObject image = (WXImageObject) sent.get(0).message.mediaObject;
        assertTrue(image.imageData.length > 0);
        assertTrue(sent.get(0).message.thumbData.length > 0);

        View save = dialog.findViewById(R.id.dialog_share_save_pic);
        click(save);
        // The test treats the button being enabled again as the sign that saving has ended and the
        // toast is set.
        waitFor(save::isEnabled);
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = "已保存至:" + MyFileUtils.getCommonPath() + "/";
        // The toast gives the saved path after its prefix; it must be a .png under the common
        // folder, and the file must not be empty.
        assertTrue(toast, toast.startsWith(prefix) && toast.endsWith(".png"));
        assertTrue(MyFileUtils.getCommonPath().endsWith("/BCMarket"));
        assertTrue(new File(toast.substring("已保存至:".length())).length() > 0);
    }

    @Test
    public void theNewsTabGetsTheServersClassifies() throws Exception {
        openNewsTab();
        // mNewsClassifies is private in NewsFragment and read by reflection; the test waits while
        // it is still null.
        Field field = NewsFragment.class.getDeclaredField("mNewsClassifies");
        field.setAccessible(true);
        Fragment news = tab(mMain, R.id.main_bottom_news);
        waitFor(() -> field.get(news) != null);
        List<NewsClassify> classifies = (List<NewsClassify>) field.get(news);
        // Two classifies come from the server, checked by id and name.
        assertEquals(2, classifies.size());
        assertEquals("1", classifies.get(0).getId());
        assertEquals("快讯", classifies.get(0).getName());
        assertEquals("行业", classifies.get(1).getName());
    }
}
