/*
 * Tests the mine tab of MainActivity and the profile editor against the local server. It covers
 * header fields and badges for several accounts, where the rows lead when logged in and out,
 * logout through its confirm dialog, a header fetch repeated after an outage, and saving profile
 * edits with a picked avatar. Tests log in through the login helper before or after opening the
 * tab. They read results from view text, started intents, Robolectric dialog and toast shadows,
 * and the user kept by UserManager.
 */
package com.ixradex.market.code.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixradex.market.AppTest;
import com.ixradex.market.R;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.widget.MyProfileActivity;
import com.ixradex.market.code.user.widget.MyPropertyActivity;
import com.ixradex.market.code.user.widget.SetProjectPartyActivity;
import com.ixradex.market.code.user.widget.contact.ContactUsActivity;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.net.common.Constants;
import com.ixradex.market.other.utils.user.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTest {

    private static MainActivity openMine() {
        MainActivity main = open(MainActivity.class, null);
        // Clicking the bottom mine button switches to the mine tab; header views are then looked
        // up through main.
        click(main.findViewById(R.id.main_bottom_mine));
        return main;
    }

    /** Taps a row of the mine list and gives the screen it started. */
    private static Intent tapRow(MainActivity main, int position) {
        click(row(main.findViewById(R.id.mine_recyclerView), position));
        return nextStarted(main);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static int identity(MainActivity main) {
        ImageView img = main.findViewById(R.id.mine_identityImg);
        // Gives the resource id the badge drawable was created from, or 0 when the badge is not
        // VISIBLE, so an account without a badge compares equal to 0.
        return img.getVisibility() == View.VISIBLE ? shadowOf(img.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void headerRowsAndLogout() {
        login("alice@example.com", "alice123");
        MainActivity main = openMine();
        // Waiting for the fans count makes sure the fetched header has arrived before the other
        // fields are read.
        waitFor(() -> "3".equals(text(main, R.id.mine_my_fans_count)));
        assertEquals("Alice", text(main, R.id.mine_username));
        assertEquals("喜欢下棋", text(main, R.id.mine_introduction));
        assertEquals("3", text(main, R.id.mine_my_topic_count));
        assertEquals("2", text(main, R.id.mine_my_follower_count));
        assertEquals(0, identity(main));

        // Logged in, rows 0 to 3 open the property screen, the invite page in the web screen, the
        // project party screen and contact us.
        assertEquals(MyPropertyActivity.class.getName(), screen(tapRow(main, 0)));
        Intent invite = tapRow(main, 1);
        assertEquals(WebActivity.class.getName(), screen(invite));
        assertEquals(Constants.INVITE_FRIEND, invite.getStringExtra("page_url"));
        assertEquals(SetProjectPartyActivity.class.getName(), screen(tapRow(main, 2)));
        assertEquals(ContactUsActivity.class.getName(), screen(tapRow(main, 3)));

        click(main.findViewById(R.id.mine_loginOut_button));
        // The latest alert dialog is the confirm that the logout button just opened; its negative
        // button leaves the user logged in.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(UserManager.getInstance().isLogin());
        click(main.findViewById(R.id.mine_loginOut_button));
        // The logout button is tapped again to get a fresh dialog for the positive answer, which
        // logs out.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(UserManager.getInstance().isLogin());
        // The header falls back to the logged-out placeholders and the logout button is hidden.
        assertEquals("暂未登录", text(main, R.id.mine_username));
        assertEquals(main.getString(R.string.text_mine_no_introduction), text(main, R.id.mine_introduction));
        assertEquals("0", text(main, R.id.mine_my_fans_count));
        assertEquals(View.GONE, main.findViewById(R.id.mine_loginOut_button).getVisibility());

        // Logged out: the rows that need a user open the login, the others their page
        assertEquals(LoginActivity.class.getName(), screen(tapRow(main, 0)));
        assertEquals(WebActivity.class.getName(), screen(tapRow(main, 1)));
        assertEquals(LoginActivity.class.getName(), screen(tapRow(main, 2)));
        assertEquals(ContactUsActivity.class.getName(), screen(tapRow(main, 3)));
        // The fans link also needs a user, so it opens the login.
        click(main.findViewById(R.id.mine_to_fans));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Runs the main looper for that long, while requests come back on other threads. */
    private static void idle(long millis) throws InterruptedException {
        // Sleeping 10 ms between passes lets replies from worker threads post to the main looper,
        // which idleMainLooper then drains; 500 ms gives about fifty passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void headerFetchFailedWithTheServerDownIsTriedAgainOnTheNextShow() throws Exception {
        login("alice@example.com", "alice123");
        // The name is changed on the server directly, so the header shows it only after it fetches
        // the user again.
        Map<String, Object> body = new HashMap<>();
        body.put("name", "Alice Chen");
        // blockingFirst waits for the update to finish before the tab opens.
        service().updateUserInfo(body).blockingFirst();
        // The header's fetch fails with the server down, and so does its one retry
        MainActivity main = withServerDown(() -> {
            MainActivity opened = openMine();
            // idle is used rather than waitFor because nothing on screen changes to wait for.
            idle(500);
            return opened;
        });
        // Back up, the server is not asked again until the tab shows again
        idle(500);
        // Still the old stored name: nothing was fetched while the looper ran with the server
        // back.
        assertEquals("Alice", text(main, R.id.mine_username));
        // Leaving the tab and coming back shows it again, which starts a new fetch that now
        // succeeds.
        click(main.findViewById(R.id.main_bottom_market));
        click(main.findViewById(R.id.main_bottom_mine));
        waitFor(() -> "Alice Chen".equals(text(main, R.id.mine_username)));
    }

    @Test
    public void badgesAndMissingBio() {
        // Opened logged out, then logged in twice without reopening, so the shown header follows
        // each login.
        MainActivity main = openMine();
        login("bob@example.com", "bob12345");
        // The second account shows the official badge, the third the token badge.
        assertEquals(R.mipmap.ic_official, identity(main));
        login("carol@example.com", "carol123");
        assertEquals("Carol", text(main, R.id.mine_username));
        assertEquals(R.mipmap.ic_token, identity(main));
        // The third account has no bio, so the placeholder text shows.
        assertEquals(main.getString(R.string.text_mine_no_introduction), text(main, R.id.mine_introduction));
    }

    @Test
    public void profileEditShowsInMine() throws Exception {
        login("alice@example.com", "alice123");
        MainActivity main = openMine();
        click(main.findViewById(R.id.mine_to_profile));
        // The profile screen is built from the intent that the header tap started.
        MyProfileActivity profile = open(MyProfileActivity.class, nextStarted(main));
        EditText name = profile.findViewById(R.id.my_profile_username);
        EditText bio = profile.findViewById(R.id.my_profile_introduction);
        assertEquals("Alice", name.getText().toString());
        name.setText("Alice Chen");
        bio.setText("也喜欢围棋");

        click(profile.findViewById(R.id.my_profile_selectFace));
        // The avatar pick is started for a result with ACTION_GET_CONTENT; the test answers it
        // below with a file Uri.
        Intent picker = nextStartedForResult(profile);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File png = new File(profile.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 by 4 PNG written to the cache dir is the picked image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The avatar URL before saving, kept to show that saving uploads a new one.
        String oldAvatar = UserManager.getInstance().getUserInfo().getAvatarFile().getUrl();

        click(profile.findViewById(R.id.my_profile_save_button));
        // The profile screen finishes once the save has been answered.
        waitFor(profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        UserInfo saved = UserManager.getInstance().getUserInfo();
        assertNotEquals(oldAvatar, saved.getAvatarFile().getUrl());
        assertEquals("Alice Chen", text(main, R.id.mine_username));
        assertEquals("也喜欢围棋", text(main, R.id.mine_introduction));
        assertEquals(saved.getAvatarFile().getUrl(),
                main.findViewById(R.id.mine_faceimg).getTag(R.id.mine_faceimg));
        // Logging in again reads the user from the server, so this proves the name and avatar were
        // stored there and not only locally.
        UserInfo server = login("alice@example.com", "alice123");
        assertEquals("Alice Chen", server.getName());
        assertEquals(saved.getAvatarFile().getUrl(), server.getAvatarFile().getUrl());
    }

    @Test
    public void profileSavesOnlyWhatChangedAndBackAsksFirst() {
        login("alice@example.com", "alice123");
        MyProfileActivity profile = open(MyProfileActivity.class, null);
        click(profile.findViewById(R.id.my_profile_save_button));
        // With nothing changed, save sends no request and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Back asks for confirmation first; the negative answer keeps the screen open.
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(profile.isFinishing());

        // An empty name is left out of the request: only the bio changes
        ((EditText) profile.findViewById(R.id.my_profile_username)).setText("");
        ((EditText) profile.findViewById(R.id.my_profile_introduction)).setText("新简介");
        click(profile.findViewById(R.id.my_profile_save_button));
        waitFor(profile::isFinishing);
        // The stored name stays as before while the bio takes the new text.
        assertEquals("Alice", UserManager.getInstance().getUserInfo().getName());
        assertEquals("新简介", UserManager.getInstance().getUserInfo().getBio());
    }
}
