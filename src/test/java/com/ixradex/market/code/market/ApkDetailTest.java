/*
 * Tests of the app detail screen and of the download button on a market list row, run against the
 * local test server. They cover showing an app, error and retry, downloading with pause and
 * resume, and the install request through FileProvider with and without the unknown-sources grant.
 * They also cover opening an installed app and sharing to WeChat. Holding the sServer monitor
 * keeps the server's file answers waiting, so a download can be caught in its started state. The
 * @Before and @After hooks clear state that lives for the whole process: FileProvider's root cache
 * and the downloader's tasks.
 */
package com.ixradex.market.code.market;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.widget.ApkDetailActivity;
import com.ixradex.market.code.market.widget.ApkListFragment;
import com.ixradex.market.other.custom.imageZoom.ImageShowActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApkDetailTest extends AppTest {

    /**
     * The log tag the WeChat SDK writes under; the share tests read it to see how sendReq ended.
     */
    private static final String WX_TAG = "MicroMsg.SDK.WXApiImplV10";

    /**
     * FileProvider keeps the roots it read in a static map, but each test has its own external
     * storage directory.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is read by reflection. If its name ever differed,
        // getDeclaredField would throw and every test here would fail in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The downloader is one per process: the tasks of a test must not reach the next one. */
    @After
    public void forgetDownloads() {
        DownloadManager manager = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
        // Only the two APKs these tests download are cleared.
        for (String file : new String[]{"chess-master-2.0.1.apk", "road-runner-1.0.0.apk"}) {
            String url = "http://127.0.0.1:" + sServer.getPort() + "/static/apk/" + file;
            // Each task is looked up by the hashCode of its download URL. A missing task comes
            // back null and is skipped.
            DownloadInfo info = manager.getDownloadById(url.hashCode());
            if (info != null) {
                manager.remove(info);
            }
        }
    }

    private static ApkDetailActivity openDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkDetailActivity.class);
        intent.putExtra("id", id);
        return open(ApkDetailActivity.class, intent);
    }

    /** Puts a launchable app of that package on the phone. */
    private static void installApp(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        // A MAIN/LAUNCHER activity makes the package launchable, which is what the open status and
        // launch intent need.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static File downloaded(String fileName) {
        // External storage, then the BCMarket folder, is the same path the FileProvider content
        // URIs below end with.
        return new File(new File(Environment.getExternalStorageDirectory(), "BCMarket"), fileName);
    }

    @Test
    public void detailByIdShowsTheAppAndOpensScreenshotsAndRecommendations() {
        ApkDetailActivity detail = openDetail("101");
        View root = detail.getWindow().getDecorView();
        // The detail arrives asynchronously; the name appearing marks the load as done.
        waitFor(() -> text(root, R.id.apk_detail_name).equals("Star Runner"));
        assertEquals("Star Runner", text(root, R.id.toolbar_title));
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.apk_detail_star)).getRating(), 0.01f);
        assertEquals("4.00KB", text(root, R.id.apk_detail_size));
        assertEquals("星际跑酷游戏", text(root, R.id.apk_detail_title));
        assertEquals("在星球之间奔跑、跳跃，收集能量。", text(root, R.id.apk_detail_description));
        assertEquals("1.2.0", text(root, R.id.apk_detail_version_name));
        assertEquals("中文", text(root, R.id.apk_detail_version_language));
        assertEquals("4.00KB", text(root, R.id.apk_detail_version_size));
        assertEquals("下载", text(root, R.id.apk_detail_status));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.apk_detail_icon)).getDrawable() != null);

        // the arrow expands the description, and a second tap collapses it
        View full = detail.findViewById(R.id.apk_detail_description_layout);
        View brief = detail.findViewById(R.id.apk_detail_show_description_text);
        click(detail.findViewById(R.id.apk_detail_show_description_arrow));
        // Advancing the looper by 300 ms lets the expand animation finish before visibilities are
        // read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, brief.getVisibility());
        click(detail.findViewById(R.id.apk_detail_show_description_arrow));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, brief.getVisibility());

        // a screenshot opens the viewer at that picture
        RecyclerView shots = detail.findViewById(R.id.apk_detail_screenImage_recyclerView);
        assertEquals(2, shots.getAdapter().getItemCount());
        click(row(shots, 1));
        Intent viewer = nextStarted(detail);
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the second screenshot passes position 1 along with the full list of two image
        // URLs.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(2, viewer.getStringArrayListExtra("imageList").size());
        assertTrue(viewer.getStringArrayListExtra("imageList").get(1).endsWith("/static/img/app101-2.png"));

        // a recommendation opens its detail with the app passed in, shown without a fetch
        RecyclerView recommend = detail.findViewById(R.id.apk_detail_recommend_recyclerView);
        // The recommendation adapter is set only after its own fetch, so both the adapter and its
        // size are polled.
        waitFor(() -> recommend.getAdapter() != null && recommend.getAdapter().getItemCount() == 3);
        click(row(recommend, 1).findViewById(R.id.item_recommend_toDetail));
        Intent next = nextStarted(detail);
        // The recommended app travels as a serializable "data" extra. The new screen shows its
        // name in the toolbar at once, and the later wait covers the remaining fields.
        Apk passed = (Apk) next.getSerializableExtra("data");
        assertEquals("Chat Room", passed.getName());
        ApkDetailActivity other = open(ApkDetailActivity.class, next);
        assertEquals("Chat Room", text(other, R.id.toolbar_title));
        waitFor(() -> text(other, R.id.apk_detail_name).equals("Chat Room"));
        assertEquals("6.00KB", text(other, R.id.apk_detail_size));
        assertEquals("6.0.0", text(other, R.id.apk_detail_version_name));
    }

    @Test
    public void detailErrorShowsTheErrorViewAndRetryLoads() throws Exception {
        // Id 999 does not exist on the server; the toast shows the server's own message.
        ApkDetailActivity unknown = openDetail("999");
        waitFor(() -> shown(unknown.getWindow().getDecorView(), R.id.retry_button));
        assertEquals("应用不存在", ShadowToast.getTextOfLatestToast());

        ApkDetailActivity detail = withServerDown(() -> {
            ApkDetailActivity opened = openDetail("102");
            waitFor(() -> shown(opened.getWindow().getDecorView(), R.id.retry_button));
            // While the error view is up, the detail content is not shown.
            assertFalse(opened.findViewById(R.id.apk_detail_name).isShown());
            return opened;
        });
        click(detail.findViewById(R.id.retry_button));
        waitFor(() -> text(detail, R.id.apk_detail_name).equals("Chess Master"));
        assertTrue(detail.findViewById(R.id.apk_detail_name).isShown());
    }

    @Test
    public void detailDownloadsPausesResumesAndAsksToInstall() throws Exception {
        ApkDetailActivity detail = openDetail("102");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.apk_detail_name).equals("Chess Master"));
        ProgressBar button = detail.findViewById(R.id.apk_detail_progressBar);
        assertEquals("下载", text(root, R.id.apk_detail_status));

        // the server's file answers wait while the test holds it, so the download stays started
        synchronized (sServer) {
            // The first tap starts the download and shows 0%. The second tap pauses it before any
            // bytes arrive, since the server is held.
            click(button);
            assertEquals("0%", text(root, R.id.apk_detail_status));
            click(button);
        }
        assertEquals("暂停", text(root, R.id.apk_detail_status));
        // Once the server is released, this tap resumes the download, which then runs to the
        // install status.
        click(button);
        waitFor(() -> text(root, R.id.apk_detail_status).equals("安装"));
        assertEquals(100, button.getProgress());
        File apk = downloaded("chess-master-2.0.1.apk");
        // 3072 bytes is the full size of this file on the server.
        assertEquals(3072, apk.length());

        // without the grant to install unknown apps, the settings page opens instead
        click(button);
        assertEquals("缺少允许安装未知来源权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted(detail).getAction());

        // With the grant, the same tap now sends the install request instead of the settings page.
        shadowOf(detail.getPackageManager()).setCanRequestPackageInstalls(true);
        click(button);
        Intent install = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.ixradex.market.fileProvider/BCMarket/chess-master-2.0.1.apk",
                install.getData().toString());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadResumesOnceTheServerIsBack() throws Exception {
        ApkDetailActivity detail = openDetail("102");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.apk_detail_name).equals("Chess Master"));
        ProgressBar button = detail.findViewById(R.id.apk_detail_progressBar);
        withServerDown(() -> {
            // With the server down, the download fails and the button falls back to the pause
            // status, from which the tap below resumes it.
            click(button);
            waitFor(() -> text(root, R.id.apk_detail_status).equals("暂停"));
            return null;
        });
        click(button);
        waitFor(() -> text(root, R.id.apk_detail_status).equals("安装"));
        assertEquals(3072, downloaded("chess-master-2.0.1.apk").length());
    }

    @Test
    public void detailOfAnInstalledAppOpensIt() throws Exception {
        // The package is installed before the screen opens, so the status computed at load is the
        // open status.
        installApp("com.example.starrunner");
        ApkDetailActivity detail = openDetail("101");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.apk_detail_name).equals("Star Runner"));
        assertEquals("打开", text(root, R.id.apk_detail_status));
        click(detail.findViewById(R.id.apk_detail_progressBar));
        Intent launch = nextStarted(detail);
        assertEquals("com.example.starrunner", launch.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }

    @Test
    public void listRowDownloadsPausesResumesInstallsAndOpens() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ViewPager pager = main.findViewById(R.id.home_viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // getItem(0) must return the fragment already attached to the pager, since its view is
        // read next.
        ApkListFragment tab = (ApkListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView rv = tab.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Row 2 of the first category is Road Runner.
        View row = row(rv, 2);
        assertEquals("Road Runner", text(row, R.id.item_apk_name));
        assertEquals("2.00KB", text(row, R.id.item_apk_size));
        TextView status = row.findViewById(R.id.item_apk_status);
        View button = row.findViewById(R.id.item_apk_download);
        assertEquals("下载", status.getText().toString());
        // Granting install permission first lets a finished download go straight to the installer.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);

        synchronized (sServer) {
            click(button);
            assertEquals("0%", status.getText().toString());
            click(button);
        }
        assertEquals("暂停", status.getText().toString());
        click(button);
        // once finished the row asks to install the file
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.ixradex.market.fileProvider/BCMarket/road-runner-1.0.0.apk",
                install.getData().toString());
        assertEquals(2048, downloaded("road-runner-1.0.0.apk").length());
        // the finished task is then removed and the row offers the download again, which starts anew
        waitFor(() -> status.getText().toString().equals("下载"));
        // The restarted download runs to its end and asks to install again.
        click(button);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());

        // back from the installer, the row offers to install the file, and once installed to open
        // the app
        screen.pause().resume();
        row = row(rv, 2);
        assertEquals("安装", text(row, R.id.item_apk_status));
        click(row.findViewById(R.id.item_apk_download));
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());

        installApp("com.example.roadrunner");
        // After the package is installed, the next resume gives the row the open status.
        screen.pause().resume();
        row = row(rv, 2);
        assertEquals("打开", text(row, R.id.item_apk_status));
        click(row.findViewById(R.id.item_apk_download));
        assertEquals("com.example.roadrunner", nextStarted(main).getComponent().getPackageName());
    }

    @Test
    public void shareFromTheToolbarBuildsTheLinkForWeChat() {
        ApkDetailActivity detail = openDetail("101");
        // The share button appears only once the app has loaded.
        waitFor(() -> detail.findViewById(R.id.toolbar_share).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.toolbar_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // an app is shared as a link: no picture to save
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_share_save_pic_layout).getVisibility());

        // Sharing to QQ friends is not built yet and only shows a toast.
        click(dialog.findViewById(R.id.dialog_share_qq_friend));
        assertEquals(detail.getString(R.string.text_is_developing), ShadowToast.getTextOfLatestToast());

        // friend, then moments: the icon is fetched for the thumbnail, the link message is built
        // and handed to the WeChat SDK, whose sendReq refuses it here since WeChat isn't installed
        for (int id : Arrays.asList(R.id.dialog_share_weChat_friend, R.id.dialog_share_weChat_moment)) {
            // Clearing the log means a matching line can only come from this click.
            ShadowLog.clear();
            click(dialog.findViewById(id));
            waitFor(() -> ShadowLog.getLogsForTag(WX_TAG).stream()
                    .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
        }
        // The latest toast still has the QQ text, so neither WeChat tap left a different toast.
        assertEquals(detail.getString(R.string.text_is_developing), ShadowToast.getTextOfLatestToast());

        click(dialog.findViewById(R.id.share_dialog_close));
        assertFalse(dialog.isShowing());
        // Closing the dialog starts no activity.
        assertNull(nextStarted(detail));
    }

    /** friend, then moments tapped before the first share has gone out: both reach WeChat */
    @Test
    public void twoSharesInQuickSuccessionBothReachWeChat() throws Exception {
        ApkDetailActivity detail = openDetail("101");
        waitFor(() -> detail.findViewById(R.id.toolbar_share).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.toolbar_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requests handed to the WeChat SDK are collected in this list.
        List<SendMessageToWX.Req> sent = captureWeChat();

        // the first share has its icon and waits for the main thread when moments is tapped (its
        // loading thread has ended); the second icon waits while the test holds the server
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        dialog.findViewById(R.id.dialog_share_weChat_friend).performClick();
        for (Thread loading : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(loading) && loading.getName().startsWith("Thread-")) {
                loading.join(5000);
            }
        }
        // Holding the server stalls the second icon fetch while moments is tapped; it completes
        // once the block exits.
        synchronized (sServer) {
            click(dialog.findViewById(R.id.dialog_share_weChat_moment));
        }
        waitFor(() -> sent.size() == 2);
        for (int scene = 0; scene < 2; scene++) {
            // The first request carries scene 0 and the second scene 1, the SDK's values for
            // friend chat and moments; each needs a non-empty thumbnail.
            assertEquals(scene, sent.get(scene).scene);
            assertTrue(sent.get(scene).message.thumbData.length > 0);
        }
    }
}
