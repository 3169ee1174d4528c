/*
 * Robolectric tests of the user screens: another user's profile reached from the feed, the fans
 * and following lists, and the project party switch. Each test sets up accounts and data through
 * the inherited helpers (login, publish, service()) and opens activities. It waits for
 * asynchronous loads with waitFor, then checks views and the server state read back through the
 * service. The helpers in this class post topics, create following accounts, and read rows and
 * faces. Some of them change which account is logged in, so tests log in again after calling them.
 */
package com.ixradex.market.code.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.user.bean.CreateBy;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.widget.FansActivity;
import com.ixradex.market.code.user.widget.FollowersActivity;
import com.ixradex.market.code.user.widget.OthersProfileActivity;
import com.ixradex.market.code.user.widget.SetProjectPartyActivity;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.utils.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Logs in as the given account and posts count topics named "topic 0" up to "topic count-1",
     * so they become the newest in the feed. The session stays on that account afterwards, which
     * is why callers log in again.
     */
    private static void publishAs(String email, String password, int count) {
        login(email, password);
        for (int i = 0; i < count; i++) {
            publish("topic " + i);
        }
    }

    /** A new account that follows the user. */
    private static void newFanOf(int userId, String email) {
        // Registers with a fixed password, logs in as the new account and follows userId. The
        // session is left on the new fan, so later requests in the calling test run as that fan.
        Map<String, String> account = new HashMap<>();
        account.put("email", email);
        account.put("password", "secret1");
        service().register(account).blockingFirst();
        login(email, "secret1");
        service().followWithId(Collections.singletonMap("friendId", userId)).blockingFirst();
    }

    private static RecyclerView latestFeed(MainActivity main) {
        // Tab 0 of the topic screen is read as the latest feed. Waiting for at least 10 rows means
        // its first page has arrived, so rows 0 to 9 can be read.
        RecyclerView feed = list(topicTab(main), 0);
        waitFor(() -> feed.getAdapter().getItemCount() >= 10);
        return feed;
    }

    /** a feed avatar opens the profile: header, paged topics, unfollow goes back to the feed, fans and following. */
    @Test
    public void profileFromTheFeedShowsHeaderPagesTopicsAndFollowsBack() {
        // Carol posts 8 topics, so the newest feed row, row 0, is hers and the profile opened from
        // its avatar is Carol's.
        publishAs("carol@example.com", "carol123", 8);
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView feed = latestFeed(main);
        row(feed, 0).findViewById(R.id.item_topic_faceimg).performClick();
        // The avatar starts the profile for a result, so the test takes that intent from the
        // shadow and opens the profile with it. The same intent is used later to hand the result
        // back to the feed.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        OthersProfileActivity profile = open(OthersProfileActivity.class, started.intent);

        Button follow = profile.findViewById(R.id.mine_follow_button);
        TextView fans = profile.findViewById(R.id.mine_my_fans_count);
        // The follow button turns visible once the profile data has arrived, so it serves as the
        // signal that the header is filled in.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("Carol", text(profile, R.id.mine_username));
        assertEquals(profile.getString(R.string.text_mine_no_introduction), text(profile, R.id.mine_introduction));
        ImageView badge = profile.findViewById(R.id.mine_identityImg);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.mipmap.ic_token, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // The test expects 11 topics for Carol (the 8 posted above among them), 1 fan and 2
        // followed users. The button shows "已关注" because Alice already follows Carol.
        assertEquals("11", text(profile, R.id.mine_my_topic_count));
        assertEquals("1", fans.getText().toString());
        assertEquals("2", text(profile, R.id.mine_my_follower_count));
        assertEquals("已关注", follow.getText().toString());

        RecyclerView topics = profile.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = profile.findViewById(R.id.smart_refresh_layout);
        // Topics come in pages of 10. The first page holds 10 rows, one load-more pull (a negative
        // offset) brings the 11th, and later pulls finish without adding rows, as the final checks
        // confirm.
        waitFor(() -> topics.getAdapter().getItemCount() == 10);
        pull(refresh, -400);
        waitFor(() -> topics.getAdapter().getItemCount() == 11 && !refresh.isLoading());
        pull(refresh, -400);
        waitFor(() -> !refresh.isLoading());
        pull(refresh, -400);
        assertFalse(refresh.isLoading());
        assertEquals(11, topics.getAdapter().getItemCount());

        // Clicking while followed unfollows: the label switches and the fan count drops from 1 to
        // 0. The profile also sets FROM_TOPIC_FACE with the updated UserInfo, whose isFollowing is
        // 0, as its result.
        click(follow);
        waitFor(() -> follow.getText().toString().equals("+ 关注"));
        assertEquals("0", fans.getText().toString());
        assertEquals(MyRequestCode.FROM_TOPIC_FACE, shadowOf(profile).getResultCode());
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals(0, ((UserInfo) result.getSerializableExtra("info")).getIsFollowing());
        // Handing that result to the feed activity must update the feed row's own follow button
        // without reloading the feed.
        shadowOf(main).receiveResult(started.intent, shadowOf(profile).getResultCode(), result);
        assertEquals("+ 关注", text(row(feed, 0), R.id.item_topic_follow_button));
        // Following again restores the "已关注" label and the fan count of 1.
        click(follow);
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertEquals("1", fans.getText().toString());

        // Carol's fans page lists only Alice. Her following page lists Bob, then Alice, matching
        // the count of 2 in the header.
        click(profile.findViewById(R.id.mine_to_fans));
        FansActivity fansOf = open(FansActivity.class, nextStarted(profile));
        RecyclerView fanList = fansOf.findViewById(R.id.recyclerView);
        waitFor(() -> fanList.getAdapter().getItemCount() == 1);
        assertEquals("Alice", text(row(fanList, 0), R.id.item_ff_name));
        click(profile.findViewById(R.id.mine_to_followers));
        FollowersActivity followingOf = open(FollowersActivity.class, nextStarted(profile));
        RecyclerView followingList = followingOf.findViewById(R.id.recyclerView);
        waitFor(() -> followingList.getAdapter().getItemCount() == 2);
        assertEquals("Bob", text(row(followingList, 0), R.id.item_ff_name));
        assertEquals("Alice", text(row(followingList, 1), R.id.item_ff_name));
    }

    /** on one's own profile there is no follow button; logged out the button opens login. */
    @Test
    public void followButtonHiddenOnOwnProfileAndOpensLoginWhenLoggedOut() {
        // The CreateBy extra with id 1 names Alice herself. The topic count of 3 shows her data
        // has loaded, and the follow button must then stay hidden.
        login("alice@example.com", "alice123");
        CreateBy alice = new CreateBy();
        alice.setId(1);
        alice.setName("Alice");
        Intent own = new Intent().putExtra("createBy", alice);
        OthersProfileActivity mine = open(OthersProfileActivity.class, own);
        waitFor(() -> text(mine, R.id.mine_my_topic_count).equals("3"));
        assertEquals(View.GONE, mine.findViewById(R.id.mine_follow_button).getVisibility());

        // After the stored user is cleared, the same intent shows the follow button unfollowed,
        // and clicking it starts login instead of sending a request.
        UserManager.getInstance().clearUserInfo();
        OthersProfileActivity loggedOut = open(OthersProfileActivity.class, own);
        Button follow = loggedOut.findViewById(R.id.mine_follow_button);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("+ 关注", follow.getText().toString());
        click(follow);
        assertEquals(LoginActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());
    }

    /** fans page by page, the own row without a button, a row's follow reaches the server; following unfollows. */
    @Test
    public void fansAndFollowingPageAndFollowFromTheirRows() {
        // Nine new accounts follow user 2; with the fans already there the list reaches 11, one
        // more than a page.
        for (int i = 0; i < 9; i++) {
            newFanOf(2, "fan" + i + "@example.com");
        }
        // Alice must log in again here because newFanOf leaves the session on the last fan.
        login("alice@example.com", "alice123");
        FansActivity fans = open(FansActivity.class, new Intent().putExtra("userId", 2));
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = fans.findViewById(R.id.smart_refresh_layout);
        // The newest fans come first: fan8 is at row 0 with "+ 关注" since Alice does not follow it,
        // and Carol is at row 9, already followed.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        Button fan0 = row(list, 0).findViewById(R.id.item_ff_button);
        assertEquals("+ 关注", fan0.getText().toString());
        assertEquals("Carol", text(row(list, 9), R.id.item_ff_name));
        assertEquals("已关注", text(row(list, 9), R.id.item_ff_button));
        // The load-more pull brings the 11th row, Alice, whose own row hides its button; further
        // pulls add nothing.
        pull(refresh, -400);
        waitFor(() -> list.getAdapter().getItemCount() == 11 && !refresh.isLoading());
        assertEquals("Alice", text(row(list, 10), R.id.item_ff_name));
        assertEquals(View.GONE, row(list, 10).findViewById(R.id.item_ff_button).getVisibility());
        pull(refresh, -400);
        waitFor(() -> !refresh.isLoading());
        pull(refresh, -400);
        assertFalse(refresh.isLoading());

        // Following from row 0 changes its label, the name check ties that row to fan8, and the
        // service confirms the server now reports user "13" as followed.
        click(row(list, 0).findViewById(R.id.item_ff_button));
        waitFor(() -> text(row(list, 0), R.id.item_ff_button).equals("已关注"));
        assertEquals("fan8", text(row(list, 0), R.id.item_ff_name));
        assertEquals(1, service().getUserWithId("13").blockingFirst().getIsFollowing());

        // Alice's following list now starts with fan8, just followed, and has Bob at row 2.
        // Clicking Bob's button unfollows user 2 on the server.
        FollowersActivity following = open(FollowersActivity.class, new Intent().putExtra("userId", 1));
        RecyclerView followed = following.findViewById(R.id.recyclerView);
        waitFor(() -> followed.getAdapter().getItemCount() == 3);
        assertEquals("fan8", text(row(followed, 0), R.id.item_ff_name));
        assertEquals("Bob", text(row(followed, 2), R.id.item_ff_name));
        click(row(followed, 2).findViewById(R.id.item_ff_button));
        waitFor(() -> text(row(followed, 2), R.id.item_ff_button).equals("+ 关注"));
        assertEquals(0, service().getUserWithId("2").blockingFirst().getIsFollowing());
    }

    /** a user without fans shows the empty view; logged out, a row's follow button opens login. */
    @Test
    public void noFansShowsEmptyAndLoggedOutFollowOpensLogin() {
        // No user is logged in here. For user 4 the fans page hides the refresh layout, and the
        // absent retry button shows this is the empty view rather than the error view.
        FansActivity fans = open(FansActivity.class, new Intent().putExtra("userId", 4));
        View refresh = fans.findViewById(R.id.smart_refresh_layout);
        waitFor(() -> refresh.getVisibility() == View.GONE);
        assertNull(fans.findViewById(R.id.retry_button));

        // User 4 follows one user. While logged out, that row still shows a follow button, and
        // clicking it starts login.
        FollowersActivity following = open(FollowersActivity.class, new Intent().putExtra("userId", 4));
        RecyclerView list = following.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Button follow = row(list, 0).findViewById(R.id.item_ff_button);
        assertEquals(View.VISIBLE, follow.getVisibility());
        click(follow);
        assertEquals(LoginActivity.class.getName(), nextStarted(following).getComponent().getClassName());
    }

    /** a refreshed row shows the default face for a user without one; on a short screen a follow is answered after its row scrolled away */
    @Test
    @Config(qualifiers = "h160dp")
    public void rowsShowTheirOwnFaceAndFollowAnsweredOutOfSight() {
        // The h160dp qualifier makes the screen short, so only the first rows are laid out and a
        // row can be scrolled out of sight.
        login("alice@example.com", "alice123");
        FollowersActivity following = open(FollowersActivity.class, new Intent().putExtra("userId", 1));
        RecyclerView followed = following.findViewById(R.id.recyclerView);
        waitFor(() -> count(followed) == 2); // Carol, Bob
        // A face other than 0 and other than the default means Carol's picture has loaded into row
        // 0. After the refresh below, that row must show the new user's own face rather than keep
        // the old drawable.
        waitFor(() -> face(row(followed, 0)) != 0 && face(row(followed, 0)) != R.mipmap.ic_default_faceimg);
        // Alice follows user 4 through the service, and a pull-down refresh (positive offset)
        // reloads the list, putting Dave first with the default face.
        service().followWithId(Collections.singletonMap("friendId", 4)).blockingFirst();
        pull(following.findViewById(R.id.smart_refresh_layout), 400);
        waitFor(() -> count(followed) == 3);
        assertEquals(R.mipmap.ic_default_faceimg, face(row(followed, 0))); // Dave
        // Row 2 is Bob, so the tap unfollows. The answer arrives while the row is off screen, yet
        // once bound again the row must show "+ 关注", have an enabled button, and match the
        // unfollow stored on the server.
        followOutOfSight(followed, 2);
        waitFor(() -> "+ 关注".equals(text(row(followed, 2), R.id.item_ff_button)));
        assertTrue(row(followed, 2).findViewById(R.id.item_ff_button).isEnabled());
        assertEquals(0, service().getUserWithId("2").blockingFirst().getIsFollowing());

        FansActivity fans = open(FansActivity.class, new Intent().putExtra("userId", 3));
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1); // Alice
        waitFor(() -> face(row(list, 0)) != 0 && face(row(list, 0)) != R.mipmap.ic_default_faceimg);
        // From here the new fan is the logged-in account. The follow tapped on row 1 (Alice) is
        // therefore sent as that fan, and reading user 1 back reflects that fan's view.
        newFanOf(3, "fan@example.com");
        pull(fans.findViewById(R.id.smart_refresh_layout), 400);
        waitFor(() -> count(list) == 2);
        assertEquals(R.mipmap.ic_default_faceimg, face(row(list, 0)));
        followOutOfSight(list, 1);
        waitFor(() -> "已关注".equals(text(row(list, 1), R.id.item_ff_button)));
        assertTrue(row(list, 1).findViewById(R.id.item_ff_button).isEnabled());
        assertEquals(1, service().getUserWithId("1").blockingFirst().getIsFollowing());
    }

    /**
     * Counts the adapter's data list rather than getItemCount, because BaseQuickAdapter's item
     * count also includes header, footer and load-more views.
     */
    private static int count(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** The resource the row's face was made from, 0 while it loads, another number for a loaded picture */
    private static int face(View row) {
        Drawable face = ((ImageView) row.findViewById(R.id.item_ff_faceImg)).getDrawable();
        return face == null ? 0 : shadowOf(face).getCreatedFromResId();
    }

    /** Taps the follow button of the row and shows only the first row until the answer is handled. */
    private static void followOutOfSight(RecyclerView list, int position) {
        // The click sends the request first. Scrolling to the top and laying the list out again
        // leaves the tapped row unbound, which the null view holder check proves before
        // waitForRequest lets the answer be handled.
        row(list, position).findViewById(R.id.item_ff_button).performClick();
        list.scrollToPosition(0);
        layout(list, 50);
        assertNull(list.findViewHolderForAdapterPosition(position));
        waitForRequest();
    }

    /** the project party switch sets verified; the badge shows in the mine tab and on the user's feed rows. */
    @Test
    public void projectPartySwitchShowsTheBadgeInMineAndTheFeed() {
        // Alice's topic sits at feed row 2, and at first neither that row nor the mine tab shows
        // an identity badge.
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView feed = latestFeed(main);
        assertEquals("Alice", text(row(feed, 2), R.id.item_topic_name));
        assertEquals(View.GONE, row(feed, 2).findViewById(R.id.item_topic_identityImg).getVisibility());
        click(main.findViewById(R.id.main_bottom_mine));
        ImageView mineBadge = main.findViewById(R.id.mine_identityImg);
        assertEquals(View.GONE, mineBadge.getVisibility());
        RecyclerView rows = main.findViewById(R.id.mine_recyclerView);
        // Row 2 of the mine tab starts the project party screen, opened here from the recorded
        // intent.
        click(row(rows, 2));

        SetProjectPartyActivity party = open(SetProjectPartyActivity.class, nextStarted(main));
        ToggleButton toggle = party.findViewById(R.id.set_project_party_button);
        assertFalse(toggle.isChecked());
        // Toggling sends the change, and the stored user's verified flag turning 1 marks the
        // answer as handled. The back button must then finish the screen.
        click(toggle);
        waitFor(() -> UserManager.getInstance().getUserInfo().getVerified() == 1);
        click(party.findViewById(R.id.toolbar_back));
        assertTrue(party.isFinishing());

        // Without reopening anything, the mine header and Alice's feed row both now show the
        // official badge and identity name, and the server reports verified as 1.
        assertEquals(View.VISIBLE, mineBadge.getVisibility());
        assertEquals(R.mipmap.ic_official, shadowOf(mineBadge.getDrawable()).getCreatedFromResId());
        View aliceRow = row(feed, 2);
        ImageView rowBadge = aliceRow.findViewById(R.id.item_topic_identityImg);
        assertEquals(View.VISIBLE, rowBadge.getVisibility());
        assertEquals(R.mipmap.ic_official, shadowOf(rowBadge.getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.text_identity_official), text(aliceRow, R.id.item_topic_identityName));
        assertEquals(1, service().getUserInfo().blockingFirst().getVerified());
    }

    /** logged out, the switch opens login and sends nothing. */
    @Test
    public void projectPartySwitchLoggedOutOpensLogin() {
        // Logged out, toggling starts login. Logging in afterwards and reading the user from the
        // server shows verified still at 0, so no change was sent.
        SetProjectPartyActivity party = open(SetProjectPartyActivity.class, new Intent().putExtra("page_title", "项目方设置"));
        click(party.findViewById(R.id.set_project_party_button));
        assertEquals(LoginActivity.class.getName(), nextStarted(party).getComponent().getClassName());
        login("alice@example.com", "alice123");
        assertEquals(0, service().getUserInfo().blockingFirst().getVerified());
    }
}
