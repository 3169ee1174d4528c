/*
 * Tests of the splash screen's two exits: tapping skip, and letting the countdown run out. Both
 * tests expect the splash to finish and start MainActivity. The skip test then opens that intent
 * and checks that the market tab loads its banner and category pager.
 */
package com.ixradex.market.code;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.code.splash.widget.SplashActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashCountsDownAndSkipOpensTheMarketTab() {
        SplashActivity splash = open(SplashActivity.class, null);
        ImageView welcome = splash.findViewById(R.id.splash_advertisement);
        // The shadow records which resource the drawable was created from, so the welcome image
        // can be compared by id.
        assertEquals(R.drawable.page_welcome, shadowOf(welcome.getDrawable()).getCreatedFromResId());
        TextView time = splash.findViewById(R.id.splash_count_down_time);
        // The countdown text gets its seconds suffix only once the timer has ticked.
        waitFor(() -> time.getText().toString().endsWith("s"));

        click(splash.findViewById(R.id.splash_skip_layout));
        assertTrue(splash.isFinishing());
        // The main screen is built from the exact intent the splash started.
        MainActivity main = open(MainActivity.class, nextStarted(splash));
        assertTrue(main.findViewById(R.id.main_bottom_market_text).isSelected());
        assertNotNull(tab(main, R.id.main_bottom_market));

        Banner banner = main.findViewById(R.id.home_banner);
        ViewPager tabs = main.findViewById(R.id.home_viewPager);
        waitFor(() -> banner.getVisibility() == View.VISIBLE && tabs.getAdapter() != null);
        // The home pager has three category pages, with the first title checked literally.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("游戏", tabs.getAdapter().getPageTitle(0));
    }

    @Test
    public void splashOpensTheMainScreenWhenTheCountdownEnds() {
        SplashActivity splash = open(SplashActivity.class, null);
        // Advances the main looper's clock by four seconds so the countdown's delayed work runs
        // without real waiting.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // nextStarted consumes each started intent, so null here means the splash launched the
        // main screen only once.
        assertNull(nextStarted(splash));
    }
}
