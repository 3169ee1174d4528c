/*
 * Robolectric tests of the main screen's bottom tab bar and its back-key handling. The first test
 * logs in, opens MainActivity and steps through the four tabs. It checks that each tab's fragment
 * is created once and then hidden or shown, never added again. It also checks that a second tap on
 * the topic or news tab, once already selected, reloads that list after the server data has
 * changed. The second test presses back with a gap longer than two seconds, then twice in quick
 * succession.
 */
package com.ixradex.market.code;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.code.market.widget.MarketFragment;
import com.ixradex.market.code.mine.widget.MineFragment;
import com.ixradex.market.code.news.bean.News;
import com.ixradex.market.code.news.widget.NewsFragment;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.widget.TopicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /** The list adapter of a fragment's first recyclerView (in a tab page for the topic tab). */
    private static BaseQuickAdapter<?, ?> adapter(Fragment fragment) {
        Fragment page = fragment;
        // Topic lists live in child page fragments, so the loop picks the child whose "isFriends"
        // argument is 0. If several match, the last in the manager's order wins; if none match,
        // page stays the topic fragment itself.
        if (fragment instanceof TopicFragment) {
            for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("isFriends") == 0) {
                    page = f;
                }
            }
        }
        // getView() is only non-null once the fragment's view exists, so this helper is called
        // only after the tab has been shown.
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    @Test
    public void tabsSwitchAndARepeatTapRefreshesTopicAndNews() {
        // Logging in before the activity opens makes the feeds load as that user.
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        Fragment market = tab(main, R.id.main_bottom_market);
        assertTrue(market instanceof MarketFragment);

        click(main.findViewById(R.id.main_bottom_topic));
        Fragment topic = tab(main, R.id.main_bottom_topic);
        assertTrue(topic instanceof TopicFragment);
        assertTrue(market.isHidden());
        assertFalse(topic.isHidden());
        assertTrue(main.findViewById(R.id.main_bottom_topic_text).isSelected());
        assertFalse(main.findViewById(R.id.main_bottom_market_text).isSelected());
        // The feed loads asynchronously, so the size check is polled rather than asserted at once.
        waitFor(() -> adapter(topic).getData().size() == 10);

        click(main.findViewById(R.id.main_bottom_news));
        Fragment news = tab(main, R.id.main_bottom_news);
        assertTrue(news instanceof NewsFragment);
        assertTrue(topic.isHidden());
        waitFor(() -> adapter(news).getData().size() == 10);

        click(main.findViewById(R.id.main_bottom_mine));
        // The second tap lands on a tab that is already selected; the mine tab must simply stay
        // shown.
        click(main.findViewById(R.id.main_bottom_mine));
        assertTrue(tab(main, R.id.main_bottom_mine) instanceof MineFragment);
        assertFalse(tab(main, R.id.main_bottom_mine).isHidden());
        assertTrue(news.isHidden());

        // Back to market: the same fragment is shown again, nothing is added twice
        click(main.findViewById(R.id.main_bottom_market));
        // assertSame proves the market fragment instance is reused rather than rebuilt.
        assertSame(market, tab(main, R.id.main_bottom_market));
        assertFalse(market.isHidden());
        assertTrue(tab(main, R.id.main_bottom_mine).isHidden());
        // (Glide keeps a fragment of its own there too)
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs += f instanceof MarketFragment || f instanceof TopicFragment || f instanceof NewsFragment
                    || f instanceof MineFragment ? 1 : 0;
        }
        // Only the four tab classes are counted, so any other fragment in the manager is ignored;
        // a fifth tab fragment would mean a tab was added twice.
        assertEquals(4, tabs);

        // The server gets a new topic: the first tap on topic only shows it, a repeat tap refreshes
        publish("fresh topic");
        click(main.findViewById(R.id.main_bottom_topic));
        assertSame(topic, tab(main, R.id.main_bottom_topic));
        assertFalse("fresh topic".equals(((Topic) adapter(topic).getData().get(0)).getContent()));
        click(main.findViewById(R.id.main_bottom_topic));
        waitFor(() -> "fresh topic".equals(((Topic) adapter(topic).getData().get(0)).getContent()));

        // A vote changes the first news item on the server; a repeat tap on news shows it
        News first = (News) adapter(news).getData().get(0);
        // The vote sent is the opposite of the current one: a voteType of 1 sends 0, anything else
        // sends 1. The later check can therefore only pass after the item is fetched again.
        int type = first.getVoteType() == 1 ? 0 : 1;
        // blockingFirst makes the vote reach the server before any tap.
        service().seeNews(first.getId(), Collections.singletonMap("type", type)).blockingFirst();
        click(main.findViewById(R.id.main_bottom_news));
        // The first tap switches away from topic and only shows news; this second tap is the
        // repeat that refreshes.
        click(main.findViewById(R.id.main_bottom_news));
        waitFor(() -> ((News) adapter(news).getData().get(0)).getVoteType() == type);
        // Same id at the head means the list order is kept and only the item's data changed.
        assertEquals(first.getId(), ((News) adapter(news).getData().get(0)).getId());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // One ACTION_DOWN event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出Market!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Too slow: the second press only toasts again
        Thread.sleep(2100);
        // Resetting ensures the next assertion reads a toast from this press, not the earlier one.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出Market!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes right after the one above, inside its two-second window, so the
        // activity finishes.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
