/*
 * Drives the market screens through Robolectric against a local ApiServer: the home banner, the
 * top-apps strip, the classify tabs with their paging and pull-to-refresh, the error and retry
 * views, and the search screen with its history. Most tests open MainActivity through openMarket.
 * They then take adapters out of RecyclerViews and check rows and the intents that taps start.
 * Failed requests come either from running a block inside withServerDown or from swapping the
 * static HttpService in RetrofitManager for a proxy, which is put back in a finally block so later
 * tests see the real service.
 */
package com.ixradex.market.code.market;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.base.adapter.MyPagerAdapter;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.market.adapter.ApkListAdapter;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.widget.ApkDetailActivity;
import com.ixradex.market.code.market.widget.ApkListFragment;
import com.ixradex.market.code.market.widget.SearchActivity;
import com.ixradex.market.other.net.common.HttpService;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import io.reactivex.Observable;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MarketTest extends AppTest {

    /**
     * Reads the page fragment from the home pager's own MyPagerAdapter; the tests use position 0
     * as the games list and 1 as the tools list.
     */
    private static ApkListFragment classifyTab(MainActivity main, int position) {
        ViewPager tabs = main.findViewById(R.id.home_viewPager);
        return (ApkListFragment) ((MyPagerAdapter) tabs.getAdapter()).getItem(position);
    }

    /**
     * Needs the fragment's view to exist already: getView() is null before the fragment creates
     * it, and this line then throws NullPointerException.
     */
    private static ApkListAdapter apps(ApkListFragment tab) {
        return (ApkListAdapter) ((RecyclerView) tab.getView().findViewById(R.id.recyclerView)).getAdapter();
    }

    /**
     * Checks only the first names.length rows, in order; rows after them are not looked at, so a
     * longer list still passes.
     */
    private static void assertNames(ApkListAdapter apps, String... names) {
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], apps.getData(i).getName());
        }
    }

    /** Taps the banner page at position. */
    private static void tapBanner(Banner banner, int position) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Jumps to the page without smooth scrolling so it is current at once, then lays the
        // banner out so the pager's children get their positions.
        pager.setCurrentItem(position, false);
        layout(banner, 400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, one pager width each, so the wanted page is the child whose
            // left edge is position times the width; for a pager 1080 wide, page 2 starts at 2160.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                click(pager.getChildAt(i));
                return;
            }
        }
        // Reached only when no laid-out child has that left edge.
        fail("no banner page " + position);
    }

    /**
     * Returns only once the pager has an adapter and the banner is visible, so callers can read
     * both without waiting again.
     */
    private static MainActivity openMarket() {
        MainActivity main = open(MainActivity.class, null);
        ViewPager tabs = main.findViewById(R.id.home_viewPager);
        Banner banner = main.findViewById(R.id.home_banner);
        waitFor(() -> tabs.getAdapter() != null && banner.getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void bannersFromTheServerOpenAnAppOrAPage() {
        MainActivity main = openMarket();
        Banner banner = main.findViewById(R.id.home_banner);
        // The server data gives three banner pages.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        tapBanner(banner, 0);
        // The first banner passes only an id string, 101, to the app detail screen.
        Intent detail = nextStarted(main);
        assertEquals(ApkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("id"));

        // The third banner carries a page link on the running server's port, so it opens the web
        // screen instead of a detail.
        tapBanner(banner, 2);
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + sServer.getPort() + "/page/event", web.getStringExtra("page_url"));
    }

    @Test
    public void withNoBannersTheBundledTwoShow() throws Exception {
        // A second server on the same port, whose data has no banners
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Copies the shared data file with an empty banners array into a temp file and points the
        // stub.data property at it while a second ApiServer is built.
        data.add("banners", new JsonArray());
        Path file = Files.createTempFile("no-banners", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is cleared and the file deleted right after construction and before start,
        // so this relies on ApiServer reading its data when built; clearing it keeps later servers
        // on the default data.
        System.setProperty("stub.data", file.toString());
        ApiServer noBanners = new ApiServer();
        System.clearProperty("stub.data");
        Files.delete(file);
        // The port is taken from the main server so the replacement listens where the app already
        // sends its requests.
        int port = sServer.getPort();
        withServerDown(() -> {
            noBanners.start(port);
            try {
                MainActivity main = openMarket();
                Banner banner = main.findViewById(R.id.home_banner);
                // With no banners from the server, two bundled banners are shown.
                assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
                // A bundled banner links nowhere
                tapBanner(banner, 1);
                // Null means the tap started no activity.
                assertNull(nextStarted(main));
            } finally {
                // Stopped in finally so a failed assertion does not leave it holding the port
                // after the main server comes back.
                noBanners.stop();
            }
            // withServerDown needs a return value, and nothing is needed after this block.
            return null;
        });
    }

    @Test
    public void topAppsStripOpensTheirDetail() {
        MainActivity main = openMarket();
        RecyclerView strip = main.findViewById(R.id.home_top_recyclerView);
        // Waits for the strip's container to become visible before its adapter data is read.
        waitFor(() -> main.findViewById(R.id.home_top_layout).getVisibility() == View.VISIBLE);
        BaseQuickAdapter<?, ?> top = (BaseQuickAdapter<?, ?>) strip.getAdapter();
        assertEquals(4, top.getData().size());

        // Rows 1 and 3 are both checked, so opening the wrong row, for instance always row 0,
        // would fail.
        for (int i : new int[]{1, 3}) {
            click(row(strip, i).findViewById(R.id.item_recommend_toDetail));
            Intent detail = nextStarted(main);
            assertEquals(ApkDetailActivity.class.getName(), detail.getComponent().getClassName());
            // Unlike a banner, a strip row hands over the whole Apk as a serializable extra named
            // data.
            assertEquals(((Apk) top.getData().get(i)).getId(), ((Apk) detail.getSerializableExtra("data")).getId());
        }
    }

    @Test
    public void classifyTabPagesByDownloadCountAndRefreshes() {
        MainActivity main = openMarket();
        ApkListFragment games = classifyTab(main, 0);
        ApkListAdapter apps = apps(games);
        // The first page holds ten apps; the first three and the tenth are checked for their
        // order.
        waitFor(() -> apps.getItemCount() == 10);
        assertNames(apps, "Star Runner", "Chess Master", "Road Runner");
        assertEquals("Fruit Cut", apps.getData(9).getName());

        RecyclerView rv = games.getView().findViewById(R.id.recyclerView);
        SmartRefreshLayout more = games.getView().findViewById(R.id.smart_refresh_layout);
        // Scrolling to the end starts load-more at once, so isLoading is already true before the
        // request answers.
        scrollToEnd(rv);
        assertTrue(more.isLoading());
        // Page 2 adds one app, for eleven in all.
        waitFor(() -> apps.getItemCount() == 11 && !more.isLoading());
        assertEquals("Tiny Golf", apps.getData(10).getName());

        // Page 3 is empty: paging ends
        scrollToEnd(rv);
        assertTrue(more.isLoading());
        // The empty page 3 finishes without adding rows, and after it another scroll to the end
        // starts no load, so the count stays at 11.
        waitFor(() -> !more.isLoading());
        scrollToEnd(rv);
        assertFalse(more.isLoading());
        assertEquals(11, apps.getItemCount());

        // Pull-to-refresh on the market screen brings page 1 back, and paging again
        SmartRefreshLayout refresh = tab(main, R.id.main_bottom_market).getView().findViewById(R.id.smart_refresh_layout);
        // autoRefresh runs a pull without a gesture. The layout used belongs to the market tab,
        // not the classify fragment, yet the inner list still reloads.
        refresh.autoRefresh();
        // Back to ten rows from page 1; the next scroll loading page 2 shows that paging was reset
        // after it had ended.
        waitFor(() -> apps.getItemCount() == 10 && !refresh.isRefreshing());
        scrollToEnd(rv);
        assertTrue(more.isLoading());
        waitFor(() -> apps.getItemCount() == 11);
    }

    @Test
    public void serverDownShowsTheErrorViewAndRetryLoads() throws Exception {
        // The activity is opened during the outage so its first loads fail, and the block returns
        // it for use once the server is back.
        MainActivity main = withServerDown(() -> {
            MainActivity opened = open(MainActivity.class, null);
            View marketView = tab(opened, R.id.main_bottom_market).getView();
            waitFor(() -> shown(marketView, R.id.retry_button));
            return opened;
        });
        click(tab(main, R.id.main_bottom_market).getView().findViewById(R.id.retry_button));
        ViewPager tabs = main.findViewById(R.id.home_viewPager);
        // The adapter check comes first, so classifyTab is not called before the pager is filled.
        waitFor(() -> tabs.getAdapter() != null && apps(classifyTab(main, 0)).getItemCount() == 10);
        assertFalse(shown(tab(main, R.id.main_bottom_market).getView(), R.id.retry_button));

        // A tab first opened while the server is down shows its own error view
        ApkListFragment tools = classifyTab(main, 1);
        withServerDown(() -> {
            // Switching to tab 1 and laying the pager out creates the tools list during the
            // outage, so its first request fails.
            tabs.setCurrentItem(1);
            layout(tabs, 1000);
            waitFor(() -> shown(tools.getView(), R.id.retry_button));
            return null;
        });
        click(tools.getView().findViewById(R.id.retry_button));
        // The tools list holds two apps.
        waitFor(() -> apps(tools).getItemCount() == 2);
        assertNames(apps(tools), "Quick Notes", "File Box");
        assertFalse(shown(tools.getView(), R.id.retry_button));
    }

    @Test
    public void bannerAndClassifyFailingShowTheErrorViewThoughTheTopListLoads() throws Exception {
        // Only the banner and classify requests fail
        Field field = RetrofitManager.class.getDeclaredField("mHttpService");
        // mHttpService is static, so it is read and set with a null target; the real service is
        // kept both for delegating and for restoring.
        field.setAccessible(true);
        HttpService real = service();
        // A dynamic proxy over HttpService answers getBanner and getClassifies with an Observable
        // that fails with ConnectException and passes every other call to the real service, so the
        // top list still loads.
        field.set(null, Proxy.newProxyInstance(HttpService.class.getClassLoader(), new Class[]{HttpService.class},
                (proxy, method, args) -> method.getName().equals("getBanner") || method.getName().equals("getClassifies")
                        ? Observable.error(new ConnectException()) : method.invoke(real, args)));
        try {
            MainActivity main = open(MainActivity.class, null);
            View market = tab(main, R.id.main_bottom_market).getView();
            waitFor(() -> shown(market, R.id.retry_button));
            // A retry asks for those two only, and they fail again
            click(market.findViewById(R.id.retry_button));
            waitFor(() -> shown(market, R.id.retry_button));
        } finally {
            // Restored in finally because the field is static and the failing proxy would
            // otherwise reach later tests.
            field.set(null, real);
        }
    }

    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<String, ?> history(SearchActivity s) {
        return (BaseQuickAdapter<String, ?>) ((RecyclerView) s.findViewById(R.id.search_history_recyclerView)).getAdapter();
    }

    private static ApkListAdapter results(SearchActivity s) {
        return (ApkListAdapter) ((RecyclerView) s.findViewById(R.id.search_content_recyclerView)).getAdapter();
    }

    /** Types the word and taps search; waits until the answer put it at the head of the history. */
    private static void search(SearchActivity s, String word) {
        ((EditText) s.findViewById(R.id.search_input)).setText(word);
        click(s.findViewById(R.id.search));
        // Waiting on the head of the history rather than on the results also works for a search
        // that finds nothing, since that word is still recorded.
        waitFor(() -> word.equals(history(s).getItem(0)));
    }

    @Test
    public void searchPagesAndKeepsAHistory() throws Exception {
        SearchActivity s = open(SearchActivity.class, null);
        EditText input = s.findViewById(R.id.search_input);
        assertTrue(history(s).getData().isEmpty());

        search(s, "Runner");
        // Only two apps match Runner.
        assertEquals(2, results(s).getItemCount());
        assertNames(results(s), "Star Runner", "Road Runner");
        assertTrue(s.findViewById(R.id.smart_refresh_layout).isShown());
        // Showing results hides the history panel.
        assertFalse(s.findViewById(R.id.search_history_layout).isShown());

        // The keyboard's send key searches too; the results page on
        input.setText("游戏");
        // IME_ACTION_SEND starts a search just as the search button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // This word returns a full page of ten, so its results can page further.
        waitFor(() -> "游戏".equals(history(s).getItem(0)) && results(s).getItemCount() == 10);
        // A search that fails leaves the list paging on its own query
        withServerDown(() -> {
            input.setText("Runner");
            click(s.findViewById(R.id.search));
            // The failure shows only as a toast; the list keeps the previous word's results.
            waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        RecyclerView list = s.findViewById(R.id.search_content_recyclerView);
        scrollToEnd(list);
        // Load-more after the failure fetches page 2 of the previous word and brings the 11th row,
        // so the failed search did not change the list's query.
        waitFor(() -> results(s).getItemCount() == 11);
        assertEquals("Tiny Golf", results(s).getData(10).getName());

        // Clearing the box shows the history, newest first
        input.setText("");
        // Emptying the box brings the history panel back at once, without a search.
        assertTrue(s.findViewById(R.id.search_history_layout).isShown());
        // The failed Runner search did not move Runner to the head, so a word is recorded only
        // once the server answers.
        assertEquals(Arrays.asList("游戏", "Runner"), history(s).getData());

        // On a freshly opened screen, with the box untouched, a history tap searches that again
        SearchActivity fresh = open(SearchActivity.class, null);
        // Row 1 is Runner, the older word; tapping it fills the box and searches, which moves it
        // to the head.
        click(row(fresh.findViewById(R.id.search_history_recyclerView), 1));
        assertEquals("Runner", text(fresh, R.id.search_input));
        waitFor(() -> "Runner".equals(history(fresh).getItem(0)) && results(fresh).getItemCount() == 2);
        // Runner is moved rather than added twice, so the history still has two words.
        assertEquals(Arrays.asList("Runner", "游戏"), history(fresh).getData());

        click(fresh.findViewById(R.id.search_delete_all_history));
        assertEquals(Collections.emptyList(), history(fresh).getData());
    }

    @Test
    public void emptyAndFruitlessSearchesAndTheHistoryLimit() {
        SearchActivity s = open(SearchActivity.class, null);
        // A search with an empty box still loads a page of ten results.
        click(s.findViewById(R.id.search));
        waitFor(() -> results(s).getItemCount() == 10);
        // An empty search is not kept
        assertTrue(history(s).getData().isEmpty());

        // No result: a toast, the list stays, the word is kept
        search(s, "zzz");
        // Nothing matches zzz: a toast appears, the earlier ten results stay, and search()
        // returning means zzz now heads the history.
        assertEquals("查无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(10, results(s).getItemCount());

        // Twenty-one more words on top of zzz leave only the 20 newest: zzz and w1 drop out, w21
        // is first and w2 is last at index 19.
        for (int i = 1; i <= 21; i++) {
            search(s, "w" + i);
        }
        assertEquals(20, history(s).getData().size());
        assertEquals("w21", history(s).getItem(0));
        assertEquals("w2", history(s).getItem(19));
    }
}
