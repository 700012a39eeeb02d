/*
 * Tests MainActivity, the menu shown after sign-in, and how pushed messages become notifications.
 * Each test signs in through AppDriver, or through LoginActivity's buttons, against the Backend
 * held in the field. It then checks tile visibility, toasts, posted request bodies or the system
 * NotificationManager. setUp must fetch the backend before any screen opens, and tearDown settles
 * AppDriver after each test.
 */
package com.example.wholeprocess;

import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wholeprocess.Login.LoginActivity;
import com.example.wholeprocess.bagpick.pz.BagPickPeiZaiActivity;
import com.example.wholeprocess.bagpick.zx.BagPickForZXActivity;
import com.example.wholeprocess.standin.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J02 the menu, J03 the bag-pick push.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Backend whose recorded posts, registrations and push method the tests use.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void menuShowsTheSectionsOfTheClaimsAndTodaysCounts() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        // Only the bag count is waited on, and the flight count is asserted right after, so both
        // must be set by then; the canned values are 3 and 18.
        waitFor(() -> ((TextView) main.findViewById(R.id.myBagWork)).getText().length() > 0);
        assertEquals("3", ((TextView) main.findViewById(R.id.myFltWork)).getText().toString());
        assertEquals("18", ((TextView) main.findViewById(R.id.myBagWork)).getText().toString());
        assertEquals(View.VISIBLE, visibility(main, R.id.linearHF));
        assertEquals(View.VISIBLE, visibility(main, R.id.airpeizaidan));
        assertEquals(View.VISIBLE, visibility(main, R.id.returnBaggageTasklist));

        // A second sign-in as zx01 yields a new MainActivity. That user's claims show the DQZX
        // section and its tile, and hide the DQXL and HF sections.
        MainActivity zx = AppDriver.signIn("zx01", "123456");
        assertEquals(View.VISIBLE, visibility(zx, R.id.linearDQZX));
        assertEquals(View.VISIBLE, visibility(zx, R.id.diqintiaoxingli));
        assertEquals(View.GONE, visibility(zx, R.id.linearDQXL));
        assertEquals(View.GONE, visibility(zx, R.id.linearHF));
    }

    @Test
    public void externalStaffSeeFewerTiles() {
        LoginActivity login = AppDriver.login();
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        // The external login button reaches the menu with the returnBaggageTasklist and
        // airpeizaidan tiles hidden and the searching tile shown.
        login.findViewById(R.id.loginExternal).performClick();
        MainActivity main = AppDriver.next(login, MainActivity.class);
        assertEquals(View.GONE, visibility(main, R.id.returnBaggageTasklist));
        assertEquals(View.GONE, visibility(main, R.id.airpeizaidan));
        assertEquals(View.VISIBLE, visibility(main, R.id.searching));
    }

    @Test
    public void changePasswordPostsTheNewOneAndRefusesAnEmptyOrUnconfirmedOne() {
        LoginActivity login = AppDriver.login();
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        MainActivity main = AppDriver.next(login, MainActivity.class);
        main.getSupportActionBar().getCustomView().findViewById(R.id.picker_password).performClick();
        // The dialog's root view is reached through its new_pass field, so later lookups search
        // the whole dialog layout.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.new_pass).getRootView();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming with both fields empty is refused before any request is sent.
        waitForToast("新密码不能为空");
        ((EditText) dialog.findViewById(R.id.new_pass)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.confirm_pass)).setText("abc124");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Different new and confirm values are refused next; only matching values go on to the
        // request.
        waitForToast("确认密码与新密码不一致");
        ((EditText) dialog.findViewById(R.id.confirm_pass)).setText("abc123");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("修改密码成功");
        // The posted body carries the new password in newPassword, and signing in with it
        // afterwards must succeed.
        assertEquals("abc123", backend.posted("/api/identity/Account/ChangePassword").get(0).get("newPassword").getAsString());
        AppDriver.signIn("admin", "abc123");
    }

    @Test
    public void exitGoesBackToLogin() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        main.getSupportActionBar().getCustomView().findViewById(R.id.picker_exit).performClick();
        AppDriver.next(main, LoginActivity.class);
        // The exit button starts LoginActivity and finishes the menu, so back does not return to
        // it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedMessageBecomesANotificationOpeningTheBagPickScreen() {
        AppDriver.signIn("zx01", "123456");
        // Waits until the app has registered as zx01 with the zx tag, so the push is sent only
        // once the app can receive it.
        waitFor(() -> backend.registrations().contains("reg:zx01|zx"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push body is a JSON array of messages. Its push_type becomes the notification title
        // and decides which screen the notification's intent opens.
        backend.push("zx01", "[{\"push_type\":\"挑行李请求\",\"push_msg\":\"CA1234 3784123456\",\"key_id\":\"7\"}]");
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("挑行李请求", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BagPickForZXActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        backend.push("zx01", "[{\"push_type\":\"发出配载信息\",\"push_msg\":\"CA1234\",\"key_id\":\"8\"}]");
        // The second push is checked through the first notification entry, waiting until its title
        // changes to the load-sheet type, which opens BagPickPeiZaiActivity.
        waitFor(() -> "发出配载信息".equals(shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(BagPickPeiZaiActivity.class.getName(),
                shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
