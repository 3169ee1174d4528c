package com.ixradex.market;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixradex.market.base.adapter.MyPagerAdapter;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.topic.adapter.TopicListAdapter;
import com.ixradex.market.code.topic.bean.PublishJsonBody;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.widget.TopicFragment;
import com.ixradex.market.code.topic.widget.TopicListFragment;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.widget.login.EmailLoginFragment;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.net.common.HttpService;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.user.UserManager;
import com.ixradex.market.wxapi.utils.WXApi;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one stand-in API server per JVM, whose data is laid
 * anew before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer sServer;

    @Before
    public void startServer() throws Exception {
        if (sServer == null) {
            sServer = new ApiServer();
            sServer.start(0);
            System.setProperty("market.api.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        } else {
            sServer.reset();
        }
    }

    /** Runs the main looper until the condition holds, while requests come back on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Builds the activity through its lifecycle to a resumed, visible screen. */
    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(activityClass)
                : Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view and runs what the tap posted. */
    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the app's own service, as the login screen does. */
    protected static UserInfo login(String email, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        UserInfo user = service().loginByEmail(body).blockingFirst();
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }

    /** Opens the login screen the intent names and logs in on its email tab, as a user does; gives it finished. */
    protected static LoginActivity loginOnScreen(Intent intent, String email, String password) {
        LoginActivity login = open(LoginActivity.class, intent);
        View tab = tab(login, EmailLoginFragment.class);
        ((EditText) tab.findViewById(R.id.login_email_editText)).setText(email);
        ((EditText) tab.findViewById(R.id.login_password_editText)).setText(password);
        click(tab.findViewById(R.id.login_button));
        waitFor(login::isFinishing);
        return login;
    }

    /** The view of the login screen's tab of that class. */
    protected static View tab(LoginActivity login, Class<? extends Fragment> tabClass) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(tabClass.getSimpleName() + " not added");
    }

    /** The app's own service, as its screens call it. */
    protected static HttpService service() {
        return RetrofitManager.getHttpService();
    }

    /** Runs the steps with the stand-in server stopped, then starts it again on its port. */
    protected static <T> T withServerDown(Callable<T> steps) throws Exception {
        int port = sServer.getPort();
        sServer.stop();
        try {
            return steps.call();
        } finally {
            sServer.start(port);
        }
    }

    /** Runs the main looper until the wait dialog of a request is gone, which is after its callbacks ran. */
    protected static void waitForRequest() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Measures and lays the view out 1080 wide and that high, as a layout pass does. */
    protected static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The row at that position, scrolled to and laid out at a screen's size. */
    protected static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(position);
        layout(list, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out short and scrolls it to its end, as a finger does, which asks for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        layout(list, 300);
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
    }

    /** Drags a finger dy over the refresh layout: down (dy > 0) refreshes, up (dy < 0) loads more. */
    protected static void pull(View layout, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        float[] ys = {y, y + dy / 10f, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of that TextView under the root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of that TextView of the activity. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether that view is under the root and shown. */
    protected static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /** The intent the given activity started last for a result. */
    protected static Intent nextStartedForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The fragment of that bottom tab of the main screen. */
    protected static Fragment tab(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** Taps the topic tab and gives its fragment. */
    protected static TopicFragment topicTab(MainActivity main) {
        click(main.findViewById(R.id.main_bottom_topic));
        return (TopicFragment) tab(main, R.id.main_bottom_topic);
    }

    /** The list of that topic tab page (0 latest, 1 following), made the current one. */
    protected static RecyclerView list(TopicFragment tab, int index) {
        ViewPager pager = tab.getView().findViewById(R.id.topic_viewpager);
        pager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        TopicListFragment page = (TopicListFragment) ((MyPagerAdapter) pager.getAdapter()).getItem(index);
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** The topics a topic list holds. */
    protected static List<Topic> topics(RecyclerView list) {
        return ((TopicListAdapter) list.getAdapter()).getData();
    }

    /** The ids of the topics a topic list holds. */
    protected static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Topic t : topics(list)) {
            ids.add(t.getId());
        }
        return ids;
    }

    /** A view of the row of that topic, scrolled into sight. */
    protected static View row(RecyclerView list, String topicId, int viewId) {
        return row(list, ids(list).indexOf(topicId)).findViewById(viewId);
    }

    /** That topic as the server's first page of the latest feed holds it, or null. */
    protected static Topic serverTopic(String id) {
        for (Topic t : service().getTopicList(1, 0).blockingFirst().getList()) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Publishes a topic without pictures as the user logged in. */
    protected static Topic publish(String content) {
        PublishJsonBody body = new PublishJsonBody();
        body.setContent(content);
        body.setFileIds(new ArrayList<>());
        return service().publishTopic(body).blockingFirst();
    }

    private Field mWxApiField;
    private Object mWxApi;

    /** Keeps the requests the app sends to WeChat: WXApi's IWXAPI is swapped for one that records them. */
    protected List<SendMessageToWX.Req> captureWeChat() throws Exception {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        mWxApiField = WXApi.class.getDeclaredField("mWxApi");
        mWxApiField.setAccessible(true);
        mWxApi = mWxApiField.get(null);
        mWxApiField.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((SendMessageToWX.Req) args[0]);
                return true;
            }
            return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
        }));
        return sent;
    }

    /** Gives WXApi back the IWXAPI that captureWeChat took. */
    @After
    public void restoreWeChat() throws Exception {
        if (mWxApiField != null) {
            mWxApiField.set(null, mWxApi);
        }
    }
}
