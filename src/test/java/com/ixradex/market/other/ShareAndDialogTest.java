package com.ixradex.market.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.bean.CommentType;
import com.ixradex.market.code.comment.widget.CommentListActivity;
import com.ixradex.market.code.market.widget.ApkDetailActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared dialogs and the WeChat helpers, as the news, market and comment screens use them. */
public class ShareAndDialogTest extends AppTest {

    /**
     * N3: the user taps save, then closes the share dialog before the save has written the file.
     * Native graphics, as on a phone, where a recycled bitmap can't be compressed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSaveStillRunningWhenTheShareDialogClosesSavesThePicture() {
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_news));
        RecyclerView news = tab(main, R.id.main_bottom_news).getView().findViewById(R.id.recyclerView);
        waitFor(() -> news.getAdapter().getItemCount() > 1);
        click(row(news, 1).findViewById(R.id.item_news_share_count));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // the save's background work waits until the test runs it, after the close
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        View save = dialog.findViewById(R.id.dialog_share_save_pic);
        try {
            click(save);
            click(dialog.findViewById(R.id.share_dialog_close));
            assertFalse(dialog.isShowing());
            io.triggerActions();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        waitFor(save::isEnabled);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("已保存至:"));
        assertTrue(new File(toast.substring("已保存至:".length())).length() > 0);
    }

    /** M7: friend, then moments tapped before the first share has gone out: both reach WeChat */
    @Test
    public void twoSharesInQuickSuccessionBothReachWeChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkDetailActivity.class);
        intent.putExtra("id", "101");
        ApkDetailActivity detail = open(ApkDetailActivity.class, intent);
        waitFor(() -> detail.findViewById(R.id.toolbar_share).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.toolbar_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<SendMessageToWX.Req> sent = captureWeChat();

        // the first share has its icon and waits for the main thread when moments is tapped; the
        // second icon waits while the test holds the server
        dialog.findViewById(R.id.dialog_share_weChat_friend).performClick();
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        synchronized (sServer) {
            click(dialog.findViewById(R.id.dialog_share_weChat_moment));
        }
        waitFor(() -> sent.size() == 2);
        for (int scene = 0; scene < 2; scene++) {
            assertEquals(scene, sent.get(scene).scene);
            assertTrue(sent.get(scene).message.thumbData.length > 0);
        }
    }

    /** N4: the replies sheet of a comment whose author, and whose reply's author, the data leaves out */
    @Test
    public void theRepliesSheetShowsACommentAndAReplyWithoutAuthor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("TYPE", CommentType.NEWS);
        intent.putExtra("NEWS_ID", "201");
        intent.putExtra("COUNT", 2);
        CommentListActivity comments = open(CommentListActivity.class, intent);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        List<Comment> data = ((BaseQuickAdapter<Comment, ?>) list.getAdapter()).getData();
        waitFor(() -> data.size() == 2);
        View withReply = row(list, 1);
        // as the server sends a comment of an account that is gone: no createBy
        data.get(1).setCreateBy(null);
        data.get(1).getReplyList().get(0).setCreateBy(null);

        click(withReply.findViewById(R.id.item_comment_list_toChild));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView replies = sheet.findViewById(R.id.recyclerView);
        assertEquals("终于更新了", text(row(replies, 0), R.id.item_comment_list_content));
        assertEquals("欢迎反馈问题", text(row(replies, 1), R.id.item_comment_list_content));
        assertEquals("", text(row(replies, 1), R.id.item_comment_list_name));
    }
}
