/*
 * Drives the topic publish screen against the test server inherited from AppTest. It picks
 * pictures through a content-picker result, removes one from the grid, enters text and publishes,
 * then checks the server copy and the main feed. Activity results are not passed between
 * activities on their own here, so the publish screen's result is handed back to main with
 * receiveResult before the feed is checked. Other tests cover the refusals (no login, empty text,
 * failed upload) and the user's own topics page, where deleting or collecting a topic must also
 * show in the main feed.
 */
package com.ixradex.market.code.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.topic.adapter.GridSelectImageAdapter;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.widget.MyTopicActivity;
import com.ixradex.market.code.topic.widget.TopicPublishActivity;
import com.ixradex.market.code.user.widget.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TopicPublishTest extends AppTest {

    /** A 1x1 PNG */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** pick three pictures, remove one, publish; the topic with the two kept pictures heads the latest feed */
    @Test
    public void publishTopicWithPictures() throws IOException {
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView latest = list(topicTab(main), 0);
        // Wait for the first page of ten, so that checking position 0 later compares against a
        // loaded list rather than an empty one.
        waitFor(() -> ids(latest).size() == 10);
        click(main.findViewById(R.id.to_publish_topic));
        // The publish screen is started for a result, and this intent is kept so that the publish
        // result can later be delivered to main against it.
        ShadowActivity.IntentForResult toPublish = shadowOf(main).getNextStartedActivityForResult();
        TopicPublishActivity publish = open(TopicPublishActivity.class, toPublish.intent);

        RecyclerView grid = publish.findViewById(R.id.publish_burst_select_pics);
        // With no pictures chosen yet, tapping the first tile's image starts a content picker for
        // a result.
        click(tile(grid, 0, R.id.item_select_image_img));
        Intent pick = nextStartedForResult(publish);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Three file Uris come back as ClipData items, the multi-select form of a GET_CONTENT
        // result, so the grid then holds three pictures.
        ClipData picked = ClipData.newRawUri("pictures", picture(publish, "a.png"));
        picked.addItem(new ClipData.Item(picture(publish, "b.png")));
        picked.addItem(new ClipData.Item(picture(publish, "c.png")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(3, ((GridSelectImageAdapter) grid.getAdapter()).getData().size());
        // Deleting the tile at position 1 removes b.png, so the two kept pictures are a.png and
        // c.png in that order, as the server checks below expect.
        click(tile(grid, 1, R.id.item_select_image_delete));
        assertEquals(2, ((GridSelectImageAdapter) grid.getAdapter()).getData().size());

        ((EditText) publish.findViewById(R.id.publish_burst_content)).setText("两张图");
        click(publish.findViewById(R.id.publish_burst_button));
        // Publishing is asynchronous, and the screen finishes only once the upload is done.
        waitFor(publish::isFinishing);
        // Success is reported with PUBLISH_TOPIC as the result code, not RESULT_OK, and the
        // created Topic travels in the "topic" extra.
        assertEquals(MyRequestCode.PUBLISH_TOPIC, shadowOf(publish).getResultCode());
        Topic published = (Topic) shadowOf(publish).getResultIntent().getSerializableExtra("topic");
        // The topic is read back from the server by id, so order and file names are checked on
        // what was stored, not on the returned object.
        Topic onServer = serverTopic(published.getId());
        assertEquals("两张图", onServer.getContent());
        assertEquals(2, onServer.getPostFiles().size());
        assertEquals("a.png", onServer.getPostFiles().get(0).getFileName());
        assertEquals("c.png", onServer.getPostFiles().get(1).getFileName());

        // The result is handed to main by hand. Idling the looper then lets main put the new topic
        // at the head of the latest list.
        shadowOf(main).receiveResult(toPublish.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(published.getId(), ids(latest).get(0));
    }

    /** Publishing needs a login; empty text is refused without a request; a failed upload keeps the screen */
    @Test
    public void publishRefusals() throws IOException {
        // No login yet, so the publish button starts the login screen for a result instead of the
        // publish screen.
        MainActivity main = open(MainActivity.class, null);
        topicTab(main);
        click(main.findViewById(R.id.to_publish_topic));
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        login("alice@example.com", "alice123");
        TopicPublishActivity publish = open(TopicPublishActivity.class, null);
        // With no text entered, the button only shows a toast and the screen stays open.
        click(publish.findViewById(R.id.publish_burst_button));
        assertEquals("发布的内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        RecyclerView grid = publish.findViewById(R.id.publish_burst_select_pics);
        click(tile(grid, 0, R.id.item_select_image_img));
        Intent pick = nextStartedForResult(publish);
        // A single picture comes back as the intent's data Uri rather than as ClipData, the other
        // form a picker result can take.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(publish, "a.png")));
        ((EditText) publish.findViewById(R.id.publish_burst_content)).setText("会话过期");
        // After the reset the session the client holds no longer works, so the upload fails and
        // the error toast appears.
        sServer.reset();
        click(publish.findViewById(R.id.publish_burst_button));
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        // The latest feed still starts with 301, the head of the seeded list, so nothing was
        // published.
        assertEquals("301", service().getTopicList(1, 0).blockingFirst().getList().get(0).getId());
    }

    /** my topics page; a delete after the confirm leaves the latest feed too; a collect there shows in the feed */
    @Test
    public void myTopicsPageDeleteAndCollect() {
        login("alice@example.com", "alice123");
        // Eight more topics by the logged-in user push the user's own list past one page of ten.
        for (int i = 1; i <= 8; i++) {
            publish("第 " + i + " 条");
        }
        MainActivity main = open(MainActivity.class, null);
        RecyclerView latest = list(topicTab(main), 0);
        waitFor(() -> ids(latest).size() == 10);
        // The two newest topics in the latest feed are the user's own, so both also appear on the
        // user's page with delete and collect buttons.
        String deleted = ids(latest).get(0);
        String collected = ids(latest).get(1);

        MyTopicActivity mine = open(MyTopicActivity.class, null);
        RecyclerView rv = mine.findViewById(R.id.recyclerView);
        waitFor(() -> ids(rv).size() == 10);
        // Scrolling to the end loads the second page, which holds the eleventh topic, 311.
        scrollToEnd(rv);
        waitFor(() -> ids(rv).size() == 11);
        assertEquals("311", ids(rv).get(10));

        click(row(rv, deleted, R.id.item_topic_delete));
        // The negative button cancels the confirm dialog, so the topic must still exist on the
        // server.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(deleted, serverTopic(deleted).getId()); // cancelled: kept
        click(row(rv, deleted, R.id.item_topic_delete));
        // Confirming deletes the topic on the server and removes it both from this list and from
        // the latest list of the main activity still alive behind.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> !ids(rv).contains(deleted));
        assertNull(serverTopic(deleted));
        assertFalse(ids(latest).contains(deleted));

        click(row(rv, collected, R.id.item_topic_collect_img));
        // Advance the main looper by one second so that any work the tap posted with a delay runs
        // before the server is polled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> serverTopic(collected).getIsCollected() == 1);
        // With the deleted topic gone, the collected one is at position 0 of the latest feed,
        // where its local flag and count must follow the change.
        waitFor(() -> topics(latest).get(0).getLocalCollected() == 1);
        assertEquals(1, topics(latest).get(0).getCollectCount());
        // Wait until the row's collect request has finished, so the second tap is not made while
        // the first is still in flight.
        waitFor(() -> !topics(rv).get(ids(rv).indexOf(collected)).isCollecting());
        click(row(rv, collected, R.id.item_topic_collect_img));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> topics(latest).get(0).getLocalCollected() == 0);
        assertEquals(0, serverTopic(collected).getIsCollected());
        // The count shown in the main feed's row drops back to zero after the uncollect.
        assertEquals("0", ((TextView) row(latest, collected, R.id.item_topic_collect_count)).getText().toString());
    }

    /** A tile of the picture grid, laid out */
    private static View tile(RecyclerView grid, int position, int viewId) {
        // The grid may not have been laid out in the test, so it is measured at a fixed 1080-pixel
        // width and laid out first. Without this, findViewHolderForAdapterPosition could return
        // null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** A small PNG file in the cache dir, as a file: Uri */
    private static Uri picture(Activity activity, String name) throws IOException {
        // Every call writes the same PNG bytes under the given name and overwrites any earlier
        // file with that name, so the pictures differ only by name.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return Uri.fromFile(file);
    }
}
