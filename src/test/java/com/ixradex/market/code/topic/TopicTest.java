/*
 * Exercises the topic tab of the main screen against the test server. It covers paging and
 * refreshing the latest and following feeds, row actions (follow, collect, opening pictures and a
 * profile), behaviour when logged out or after the session is lost, row binding in the list
 * adapter, and sharing a topic as an image. Each test waits for asynchronous loads by polling the
 * lists' topic ids, and returns activity results by hand with receiveResult where a screen was
 * started for a result. Rows are found by topic id rather than by position, so the assertions do
 * not depend on where a row sits on screen.
 */
package com.ixradex.market.code.topic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.topic.adapter.TopicListAdapter;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.widget.TopicFragment;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.widget.OthersProfileActivity;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.custom.imageZoom.ImageShowActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicTest extends AppTest {

    /** the latest feed pages to its end; following shows the followed authors; a pull and a repeat tab tap refresh */
    @Test
    public void feedsPageAndRefresh() {
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        TopicFragment tab = topicTab(main);
        RecyclerView latest = list(tab, 0);
        // The first page holds ten topics, newest first, with 301 at the top.
        waitFor(() -> ids(latest).size() == 10);
        assertEquals("301", ids(latest).get(0));
        scrollToEnd(latest);
        // The second page adds two, for twelve in total.
        waitFor(() -> ids(latest).size() == 12);
        scrollToEnd(latest);
        // A third load is started and must finish. Its empty result is what stops further paging.
        waitFor(() -> !refreshLayout(latest).isLoading());
        scrollToEnd(latest); // the empty third page ended paging
        // Had paging not ended, this scroll would have started another load.
        assertFalse(refreshLayout(latest).isLoading());

        RecyclerView following = list(tab, 1);
        // The following feed holds only topics by followed users, seven of them, all by users 2
        // and 3.
        waitFor(() -> ids(following).size() == 7);
        for (Topic t : topics(following)) {
            assertTrue(t.getCreateBy().getId() == 2 || t.getCreateBy().getId() == 3);
        }
        // User 4 is followed through the service, not the UI, so only the pull refresh can bring
        // that author's two topics in, taking the list from seven to nine.
        Map<String, Integer> friend = new HashMap<>();
        friend.put("friendId", 4);
        service().followWithId(friend).blockingFirst();
        pull(refreshLayout(following), 400);
        waitFor(() -> ids(following).size() == 9);

        // The topic is published away from the feed, so it can appear first only if the second
        // topicTab call reloads the latest list.
        list(tab, 0);
        Topic mine = publish("repeat tap");
        topicTab(main);
        waitFor(() -> mine.getId().equals(ids(latest).get(0)));
    }

    /** follow and unfollow an author from a row, collect, pictures full screen, a follow made in the profile */
    @Test
    public void rowActions() {
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        TopicFragment tab = topicTab(main);
        RecyclerView latest = list(tab, 0);
        waitFor(() -> ids(latest).size() == 10);
        // Follow labels are read from resources, so the assertions follow the app's own strings.
        String follow = main.getString(R.string.text_has_follow);
        String notFollow = main.getString(R.string.text_not_follow);
        assertEquals(View.GONE, row(latest, "303", R.id.item_topic_follow_button).getVisibility()); // her own

        // Dave (304 and 309): follow from one row, both rows follow; unfollow from the other
        click(row(latest, "304", R.id.item_topic_follow_button));
        // A follow from row 304 must update every row by the same author. Row 309 is awaited
        // because it changes only when the request is answered.
        waitFor(() -> follow.equals(text(latest, "309", R.id.item_topic_follow_button)));
        assertEquals(follow, text(latest, "304", R.id.item_topic_follow_button));
        assertTrue(followsDave());
        click(row(latest, "309", R.id.item_topic_follow_button));
        waitFor(() -> notFollow.equals(text(latest, "304", R.id.item_topic_follow_button)));
        assertFalse(followsDave());

        // collect 302 (no collects yet), then take it back
        click(row(latest, "302", R.id.item_topic_collect_img));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> serverTopic("302").getIsCollected() == 1);
        assertEquals("1", text(latest, "302", R.id.item_topic_collect_count));
        assertTrue(row(latest, "302", R.id.item_topic_collect_img).isSelected());
        assertEquals(1, serverTopic("302").getCollectCount());
        // Position 1 is topic 302. Wait until its collect request ends before tapping again.
        waitFor(() -> !topics(latest).get(1).isCollecting());
        click(row(latest, "302", R.id.item_topic_collect_img));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> serverTopic("302").getIsCollected() == 0);
        assertEquals("0", text(latest, "302", R.id.item_topic_collect_count));
        assertFalse(row(latest, "302", R.id.item_topic_collect_img).isSelected());

        // the second picture of 301 opens full screen there
        RecyclerView pics = (RecyclerView) row(latest, "301", R.id.item_topic_pics_recyclerView);
        // The second picture of the grid is tapped, so the viewer must open at index 1 with the
        // whole list of two.
        click(pics.findViewHolderForAdapterPosition(1).itemView);
        Intent show = nextStarted(main);
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getStringArrayListExtra("imageList").size());
        ImageShowActivity shown = open(ImageShowActivity.class, show);
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.image_show_viewPager)).getCurrentItem());

        // Dave's avatar opens his profile; a follow there shows back in the feed
        click(row(latest, "304", R.id.item_topic_faceimg));
        // The avatar starts the profile for a result, which is how a follow made there returns to
        // the feed.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OthersProfileActivity.class.getName(), forResult.intent.getComponent().getClassName());
        OthersProfileActivity profile = open(OthersProfileActivity.class, forResult.intent);
        TextView fans = profile.findViewById(R.id.mine_my_fans_count);
        // The topic count reaching 2 shows the profile has loaded, so the follow tap acts on
        // loaded data.
        waitFor(() -> "2".equals(text(profile, R.id.mine_my_topic_count))); // loaded
        click(profile.findViewById(R.id.mine_follow_button));
        waitFor(() -> "1".equals(fans.getText().toString()));
        // The profile reports with FROM_TOPIC_FACE as the result code. Main is given that result
        // by hand and, after idling, both rows by that author read as followed.
        assertEquals(MyRequestCode.FROM_TOPIC_FACE, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(forResult.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(follow, text(latest, "304", R.id.item_topic_follow_button));
        assertEquals(follow, text(latest, "309", R.id.item_topic_follow_button));
    }

    /** Logged out: following shows the empty view, a row action opens login, a login loads it; an expired session: error view, retry */
    @Test
    public void followingNeedsLoginAndRetriesAfterAnError() throws Exception {
        // There is no login in this test, so the following feed has nothing to load and shows the
        // adapter's empty view.
        MainActivity main = open(MainActivity.class, null);
        TopicFragment tab = topicTab(main);
        RecyclerView latest = list(tab, 0);
        waitFor(() -> ids(latest).size() == 10);
        RecyclerView following = list(tab, 1);
        assertEquals(0, ids(following).size());
        View empty = ((TopicListAdapter) following.getAdapter()).getEmptyView();
        // The empty view's message sits in the first child of its first child.
        assertEquals("暂无数据", ((TextView) ((ViewGroup) ((ViewGroup) empty).getChildAt(0)).getChildAt(0)).getText().toString());
        list(tab, 0);
        // A follow tap while logged out starts the login screen instead of making a request.
        click(row(latest, "304", R.id.item_topic_follow_button));
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // after a login there, following shown again: the followed authors' topics
        loginOnScreen(toLogin, "alice@example.com", "alice123");
        list(tab, 1);
        waitFor(() -> ids(following).size() == 7);

        sServer.reset(); // the token is gone
        MainActivity again = open(MainActivity.class, null);
        RecyclerView friends = list(topicTab(again), 1);
        // With the session gone, the following request fails, and the adapter shows an error view
        // with a retry button where the empty message was.
        waitFor(() -> ((TopicListAdapter) friends.getAdapter()).getEmptyView().findViewById(R.id.retry_button) != null);
        assertEquals(0, ids(friends).size());
        pull(refreshLayout(friends), 400); // fails again: the pull ends
        waitFor(() -> !refreshLayout(friends).isRefreshing());
        // A fresh login gives a working session, so the retry button now loads the seven topics.
        login("alice@example.com", "alice123");
        click(((TopicListAdapter) friends.getAdapter()).getEmptyView().findViewById(R.id.retry_button));
        waitFor(() -> ids(friends).size() == 7);
    }

    /** rows bound ahead of their layout keep their own picture grid; a topic without text shows none */
    @Test
    public void rowsKeepTheirOwnPicturesAndText() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView latest = list(topicTab(main), 0);
        waitFor(() -> ids(latest).size() == 10);
        TopicListAdapter adapter = (TopicListAdapter) latest.getAdapter();
        // Two holders are created and bound outside the list's own layout, 302 first and then 301,
        // before 302's holder is laid out. The check is that 302's single tile still takes its own
        // grid's width after another row was bound in between.
        BaseViewHolder one = adapter.createViewHolder(latest, adapter.getItemViewType(1));
        adapter.bindViewHolder(one, 1); // 302, one picture
        adapter.bindViewHolder(adapter.createViewHolder(latest, adapter.getItemViewType(0)), 0); // 301, two
        layout(one.itemView, 1920);
        RecyclerView pics = one.itemView.findViewById(R.id.item_topic_pics_recyclerView);
        // A one-picture row gives its only tile the full width of the grid.
        assertEquals(pics.getLayoutParams().width, pics.getChildAt(0).findViewById(R.id.item_topic_pics_img).getLayoutParams().width);

        assertEquals("今天下了三盘棋，赢了两盘。", text(latest, "303", R.id.item_topic_content));
        // Position 2 is 303. Emptying its content and rebinding must clear the text view rather
        // than leave the earlier text.
        topics(latest).get(2).setContent("");
        adapter.notifyItemChanged(2);
        assertEquals("", text(latest, "303", R.id.item_topic_content));
    }

    /** the answer to a follow comes for a row scrolled out of sight */
    @Test
    public void followAnsweredAfterTheRowScrolledAway() {
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView latest = list(topicTab(main), 0);
        waitFor(() -> ids(latest).size() == 10);
        // The tap is followed at once by a scroll to the end, so row 304 is off screen before its
        // follow request is answered.
        row(latest, "304", R.id.item_topic_follow_button).performClick();
        latest.scrollToPosition(9);
        layout(latest, 300);
        // Position 3, topic 304, no longer has a view holder.
        assertEquals(null, latest.findViewHolderForAdapterPosition(3));
        waitForRequest(); // its callbacks ran with the row out of sight
        // When the answer arrives, rows by the same author that are still on screen, such as 309,
        // must update.
        waitFor(() -> main.getString(R.string.text_has_follow).equals(text(latest, "309", R.id.item_topic_follow_button)));
        assertTrue(followsDave());
    }

    /** share a topic as a picture to a WeChat friend and to moments, and save the picture */
    @Test
    public void shareTopicAsPicture() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView latest = list(topicTab(main), 0);
        waitFor(() -> ids(latest).size() == 10);
        // Sharing opens a dialog that renders the topic. Idling the looper lets it fill in the
        // author name and content.
        click(row(latest, "301", R.id.item_topic_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", text(content, R.id.share_topic_pic_username));
        assertEquals("商店新版上线了，大家试试！", text(content, R.id.share_topic_pic_content));

        // Requests sent through the WeChat API are captured into this list.
        List<SendMessageToWX.Req> sent = captureWeChat();
        click(content.findViewById(R.id.dialog_share_weChat_friend));
        click(content.findViewById(R.id.dialog_share_weChat_moment));
        assertEquals(2, sent.size());
        // Scene 0 is the friend share (WXSceneSession) and scene 1 is moments (WXSceneTimeline).
        // Both send image bytes with a thumbnail no larger than 32 KB.
        for (int scene = 0; scene < 2; scene++) {
            SendMessageToWX.Req req = sent.get(scene);
            assertEquals(scene, req.scene);
            assertTrue(req.message.mediaObject instanceof WXImageObject);
            assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
            assertTrue(req.message.thumbData.length <= 32 * 1024);
        }

        click(content.findViewById(R.id.dialog_share_save_pic));
        // The toast reports the saved path after a fixed prefix. The path is cut out of the toast
        // to check that a non-empty file was written to the app's folder in external storage.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存至:"));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("已保存至:".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BCMarket"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    // ---------------------------------------------------------------- helpers

    private static SmartRefreshLayout refreshLayout(RecyclerView rv) {
        // The feed's RecyclerView sits directly inside its SmartRefreshLayout, which handles the
        // pull refresh and load-more.
        return (SmartRefreshLayout) rv.getParent();
    }

    private static String text(RecyclerView rv, String topicId, int viewId) {
        return ((TextView) row(rv, topicId, viewId)).getText().toString();
    }

    private static boolean followsDave() {
        // The follow state for user 4 is read from the server's list for user id 1, the logged-in
        // test user, rather than from the UI. Only page 1 is checked.
        for (UserInfo u : service().getFollowersWithUserId("1", 1).blockingFirst().getList()) {
            if (u.getId() == 4) {
                return true;
            }
        }
        return false;
    }
}
