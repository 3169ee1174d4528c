/*
 * Tests of the comment list screen for topics and news, run against the test server's fixed data.
 * They cover liking and unliking and posting through the input dialog, including a blank post that
 * is refused. They also cover the replies sheet, paging with a load-more footer, error and retry,
 * and comments whose author is missing. After each change, service() queries the same server so
 * the tests check the stored state as well as the rows. The screen is reached from the topic or
 * news feed or opened directly with an intent.
 */
package com.ixradex.market.code.comment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.bean.CommentType;
import com.ixradex.market.code.comment.widget.CommentListActivity;
import com.ixradex.market.code.news.adapter.NewsListAdapter;
import com.ixradex.market.code.user.bean.CreateBy;
import com.ixradex.market.code.user.widget.OthersProfileActivity;
import com.ixradex.market.other.net.common.HttpService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentListTest extends AppTest {

    private static List<Comment> data(RecyclerView list) {
        // The adapter is cast without a check; every list read here holds Comment items.
        return ((BaseQuickAdapter<Comment, ?>) list.getAdapter()).getData();
    }

    /** Types into a CommentInputDialog just opened and sends */
    private static void typeAndSend(String content) {
        // getLatestDialog returns the most recently created dialog, so this must run right after
        // the tap that opens the input dialog.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_comment_content)).setText(content);
        click(input.findViewById(R.id.dialog_comment_send));
    }

    private static CommentListActivity openNewsComments(String newsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("TYPE", CommentType.NEWS);
        intent.putExtra("NEWS_ID", newsId);
        // COUNT 2 matches the two comments news 201 holds on the server when these tests open it.
        intent.putExtra("COUNT", 2);
        return open(CommentListActivity.class, intent);
    }

    @Test
    public void topicCommentsListPostLikeRepliesAndProfile() {
        login("alice@example.com", "alice123");
        MainActivity main = open(MainActivity.class, null);
        // The topic tab's first list, i.e. its first page, holds the topic feed.
        RecyclerView feed = list(topicTab(main), 0);
        waitFor(() -> topics(feed).size() > 0);
        // topic 301 heads the feed; its comment count opens its comments
        click(row(feed, 0).findViewById(R.id.item_topic_comment_count));
        // The tap started CommentListActivity, which is built here from that intent.
        CommentListActivity comments = open(CommentListActivity.class, nextStarted(main));
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        TextView title = comments.findViewById(R.id.first_comment_list_count);
        waitFor(() -> data(list).size() == 2);
        assertEquals("全部评论(2)", title.getText().toString());
        assertEquals("下载速度快了", text(row(list, 0), R.id.item_comment_list_content));
        assertEquals("Carol", text(row(list, 0), R.id.item_comment_list_name));

        // like, then unlike
        click(row(list, 0).findViewById(R.id.item_comment_list_praise));
        waitFor(() -> data(list).get(0).getIsLiked() == 1);
        assertEquals("1", text(row(list, 0), R.id.item_comment_list_praiseCount));
        assertEquals(R.mipmap.ic_comment_praise, shadowOf(((ImageView) row(list, 0).findViewById(R.id.item_comment_list_praiseImg)).getDrawable()).getCreatedFromResId());
        HttpService http = service();
        // Reading the count back from the server shows the like was stored, not just drawn in the
        // row.
        assertEquals(1, http.getTopicComments("301", 1).blockingFirst().getList().get(0).getLikeCount());
        click(row(list, 0).findViewById(R.id.item_comment_list_praise));
        // A second tap on the same row toggles the like back.
        waitFor(() -> data(list).get(0).getIsLiked() == 0);
        assertEquals("0", text(row(list, 0), R.id.item_comment_list_praiseCount));

        // post: empty content refused, then a comment heads the list and the count goes up
        click(comments.findViewById(R.id.comment_content));
        // Two spaces count as empty, so nothing is sent. The next call finds the input dialog
        // again through getLatestDialog, since no other dialog was opened.
        typeAndSend("  ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        typeAndSend("我也来说两句");
        // The new comment is inserted at index 0, so the list grows from 2 to 3 and the older rows
        // shift down by one.
        waitFor(() -> data(list).size() == 3);
        assertEquals("全部评论(3)", title.getText().toString());
        assertEquals("我也来说两句", text(row(list, 0), R.id.item_comment_list_content));
        assertEquals("Alice", text(row(list, 0), R.id.item_comment_list_name));
        // The server's pagination count also reaches 3, matching the title.
        assertEquals(3, http.getTopicComments("301", 1).blockingFirst().getPagination().getCount());

        // the replies sheet of comment 401: read, like a reply, reply
        View withReplies = row(list, 2);
        assertEquals("查看全部2条评论 >", text(withReplies, R.id.item_comment_list_toChild));
        click(withReplies.findViewById(R.id.item_comment_list_toChild));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView replies = sheet.findViewById(R.id.recyclerView);
        // The reply count is looked up on the sheet's decor view, since it sits in the dialog's
        // own window.
        assertEquals("2条回复", text(sheet.getWindow().getDecorView(), R.id.two_level_count));
        // Row positions in the sheet run one ahead of data indices: row 1 is data(replies).get(0),
        // which the like check below relies on.
        assertEquals("同感", text(row(replies, 1), R.id.item_comment_list_content));
        assertEquals("谢谢支持", text(row(replies, 2), R.id.item_comment_list_content));
        click(row(replies, 1).findViewById(R.id.item_comment_list_praise));
        waitFor(() -> data(replies).get(0).getIsLiked() == 1);
        assertEquals("1", text(row(replies, 1), R.id.item_comment_list_praiseCount));
        click(sheet.findViewById(R.id.comment_content));
        typeAndSend("同意楼上");
        // The new reply is added to the sheet's data, growing it from 2 to 3, and appears first
        // among the replies at row 1.
        waitFor(() -> data(replies).size() == 3);
        assertEquals("3条回复", text(sheet.getWindow().getDecorView(), R.id.two_level_count));
        assertEquals("同意楼上", text(row(replies, 1), R.id.item_comment_list_content));
        // On the server's first page, index 2 is comment 401, because the new top-level comment
        // now heads the list.
        Comment held = http.getTopicComments("301", 1).blockingFirst().getList().get(2);
        assertEquals(3, held.getReplyList().size());
        sheet.dismiss();

        // an avatar opens that user's profile
        click(row(list, 1).findViewById(R.id.item_comment_list_faceImg));
        Intent profile = nextStarted(comments);
        assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The avatar's intent carries the author of row 1 as a serializable CreateBy, here with id
        // 3.
        assertEquals(3, ((CreateBy) profile.getSerializableExtra("createBy")).getId());
    }

    @Test
    public void newsCommentsFromTheNewsRowPageCountUnlikeAndPost() {
        login("alice@example.com", "alice123");
        // 9 more comments on news 201: 11 top-level comments, two pages
        for (int i = 1; i <= 9; i++) {
            Map<String, String> body = new HashMap<>();
            body.put("content", "评论" + i);
            body.put("level", "level_one");
            // blockingFirst stores each comment before the next, so all nine exist when the screen
            // opens.
            service().commentNews("201", body).blockingFirst();
        }
        // news 201, the news tab's second row, shows its count, which opens its comments
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_news));
        // The news tab's list is read straight from its fragment's view.
        RecyclerView news = tab(main, R.id.main_bottom_news).getView().findViewById(R.id.recyclerView);
        waitFor(() -> ((NewsListAdapter) news.getAdapter()).getData().size() == 10);
        // 11 is the 2 seeded comments plus the 9 posted above.
        assertEquals("11", text(row(news, 1), R.id.item_news_comment_count));
        click(row(news, 1).findViewById(R.id.item_news_comment_count));
        // The fragment's startActivityForResult goes through the support FragmentActivity, which
        // packs the fragment's index above the low 16 bits of the request code.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyRequestCode.COMMENT, forResult.requestCode & 0xffff); // the low bits: the fragment's own code
        CommentListActivity comments = open(CommentListActivity.class, forResult.intent);
        TextView title = comments.findViewById(R.id.first_comment_list_count);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        // The first page shows 10 of the 11 comments.
        waitFor(() -> data(list).size() == 10);
        assertEquals("全部评论(11)", title.getText().toString());
        // the footer asks for page 2 when it shows, then an empty page 3 ends paging: no footer
        row(list, 10);
        waitFor(() -> data(list).size() == 11);
        // Page 2 holds the one remaining comment, making 11.
        assertEquals("终于更新了", data(list).get(10).getContent());
        row(list, 11);
        // After the empty page 3, the item count stays at 11, which leaves no footer row.
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // comment 406 is liked by alice: unlike
        int liked = 10;
        assertEquals(1, data(list).get(liked).getIsLiked());
        click(row(list, liked).findViewById(R.id.item_comment_list_praise));
        waitFor(() -> data(list).get(liked).getIsLiked() == 0);
        assertEquals("0", text(row(list, liked), R.id.item_comment_list_praiseCount));
        // That comment is first on the server's page 2, where its like count is now 0.
        assertEquals(0, service().getNewsComments("201", 2).blockingFirst().getList().get(0).getLikeCount());

        // post one: it heads the list and the count goes up
        click(comments.findViewById(R.id.comment_content));
        typeAndSend("看完了");
        // The title reaching 12 (11 plus the new comment) is the signal the post has finished.
        waitFor(() -> "全部评论(12)".equals(title.getText().toString()));
        assertEquals("看完了", data(list).get(0).getContent());
        assertEquals("看完了", service().getNewsComments("201", 1).blockingFirst().getList().get(0).getContent());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryLoads() throws Exception {
        // withServerDown runs the block while the server is unreachable and returns what the block
        // returns; the retry below runs with the server back.
        CommentListActivity comments = withServerDown(() -> {
            CommentListActivity opened = openNewsComments("201");
            // The retry button exists in the view tree only once the error view is in place, so a
            // non-null lookup is the signal.
            waitFor(() -> opened.findViewById(R.id.retry_button) != null);
            return opened;
        });
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        click(comments.findViewById(R.id.retry_button));
        waitFor(() -> data(list).size() == 2);
        assertEquals("全部评论(2)", text(comments, R.id.first_comment_list_count));
        assertNotNull(row(list, 0));
        // The second comment of news 201 comes with one reply.
        assertEquals(1, data(list).get(1).getReplyList().size());
    }

    /** a comment that comes without its author shows no name and the default face, whose tap opens nothing */
    @Test
    public void aCommentWithoutItsAuthor() {
        CommentListActivity comments = openNewsComments("201");
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        waitFor(() -> data(list).size() == 2);
        // The author is cleared on the adapter's own data object, and notifyItemChanged rebinds
        // row 0 with it.
        data(list).get(0).setCreateBy(null);
        list.getAdapter().notifyItemChanged(0);
        View row = row(list, 0);
        assertEquals("", text(row, R.id.item_comment_list_name));
        ImageView face = row.findViewById(R.id.item_comment_list_faceImg);
        assertEquals(R.mipmap.ic_default_faceimg, shadowOf(face.getDrawable()).getCreatedFromResId());
        click(face);
        // No started intent means the tap on the default face launched nothing.
        assertNull(nextStarted(comments));
    }

    /** the replies sheet of a comment whose author, and whose reply's author, the data leaves out */
    @Test
    public void theRepliesSheetShowsACommentAndAReplyWithoutAuthor() {
        CommentListActivity comments = openNewsComments("201");
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        waitFor(() -> data(list).size() == 2);
        View withReply = row(list, 1);
        data(list).get(1).setCreateBy(null);
        // Both the comment's and its first reply's authors are cleared before the sheet opens.
        data(list).get(1).getReplyList().get(0).setCreateBy(null);

        click(withReply.findViewById(R.id.item_comment_list_toChild));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView replies = sheet.findViewById(R.id.recyclerView);
        // Row 0 of the sheet shows the parent comment and row 1 its reply, which now has an empty
        // name.
        assertEquals("终于更新了", text(row(replies, 0), R.id.item_comment_list_content));
        assertEquals("欢迎反馈问题", text(row(replies, 1), R.id.item_comment_list_content));
        assertEquals("", text(row(replies, 1), R.id.item_comment_list_name));
        click(row(replies, 1).findViewById(R.id.item_comment_list_faceImg));
        click(row(replies, 0).findViewById(R.id.item_comment_list_faceImg));
        // Neither face tap, on the reply or on the parent, started an activity.
        assertNull(nextStarted(comments));
    }
}
