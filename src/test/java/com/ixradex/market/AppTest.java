package com.ixradex.market;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.user.UserManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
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

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(activityClass)
                : Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the app's own service, as the login screen does. */
    protected static UserInfo login(String email, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        UserInfo user = RetrofitManager.getHttpService().loginByEmail(body).blockingFirst();
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }
}
