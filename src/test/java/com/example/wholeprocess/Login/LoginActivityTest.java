/*
 * Drives LoginActivity against the Backend from AppDriver. Each test either signs in through
 * AppDriver.signIn or fills the two login fields and clicks a button. It then checks which
 * activity was started, the toasts, the restored fields, or the requests the backend recorded.
 * setUp must run before any screen opens, because later assertions read from that backend.
 * tearDown calls AppDriver.settle after every test.
 */
package com.example.wholeprocess.Login;

import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J01: sign in, remember password, external login, update check, hidden server restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Backend for the current test: assertions read the requests it received, and one test edits
     * its canned records before the app asks for them.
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
     * Only types into the username and password fields; the caller chooses which login button to
     * press.
     */
    private static void fill(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void signInOpensTheMenuWithTheUsersClaims() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        // A successful sign-in must leave the user's claims and name in the UserRepository
        // singleton.
        assertTrue(UserRepository.getInstance().getClaim("BagPick_ZX"));
        assertEquals("zx01", UserRepository.getInstance().getUserName());
        TextView nick = main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_text);
        assertEquals("中心张三", nick.getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = AppDriver.login();
        fill(login, "admin", "654321");
        login.findViewById(R.id.login).performClick();
        waitForToast("密码错误");
        // A rejected password starts no activity, and the login button stays enabled so the user
        // can try again.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void rememberedPasswordFillsTheFieldsOnTheNextStart() {
        LoginActivity login = AppDriver.login();
        fill(login, "admin", "123456");
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        AppDriver.next(login, MainActivity.class);
        // A second LoginActivity started after reaching MainActivity has to read the saved
        // username, password and checkbox back.
        LoginActivity again = AppDriver.login();
        assertEquals("admin", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.login_checkbox)).isChecked());
    }

    @Test
    public void externalButtonChecksTheVersionThenSignsInExternally() {
        LoginActivity login = AppDriver.login();
        fill(login, "admin", "123456");
        login.findViewById(R.id.loginExternal).performClick();
        AppDriver.next(login, MainActivity.class);
        assertEquals(NetEnvironmentHandler.mode1, NetEnvironmentHandler.mode);
        // Two version checks: one made when the login screen opens (see sameVersionIsCurrent) and
        // one made by the external button before it signs in.
        assertEquals(2, backend.received("/api/basefunction/api/AppUpdate/GetAppVersion").size());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        // The first canned GetAppVersion record is changed before the login screen opens, so the
        // startup check already sees version 88 with file apk-88.
        JsonObject version = backend.records("GET /api/basefunction/api/AppUpdate/GetAppVersion").get(0).getAsJsonObject();
        version.addProperty("version", "88");
        version.addProperty("fileUid", "apk-88");
        LoginActivity login = AppDriver.login();
        // The APK download and the install intent happen asynchronously, so the test waits until a
        // started activity is queued.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.wholeprocess.fileprovider", install.getData().getAuthority());
        // The download request carries the record's fileUid as its guid query parameter.
        assertEquals("apk-88", backend.received("/api/basefunction/api/CommonFile/GetUploadFile").get(0).getRequestUrl().queryParameter("guid"));
        // The version label now marks the installed V2.2.13 as the lower one.
        assertEquals("较低 - V2.2.13", ((TextView) login.findViewById(R.id.versionTxt)).getText().toString());
    }

    @Test
    public void sameVersionIsCurrent() {
        LoginActivity login = AppDriver.login();
        // The startup check must first mark the version as current. Calling update with a null
        // view then only shows a toast and starts nothing.
        waitFor(() -> ((TextView) login.findViewById(R.id.versionTxt)).getText().toString().equals("最新 - V2.2.13"));
        login.update(null);
        waitForToast("当前是最新版本V2.2.13");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Sends just a DOWN at the first point and an UP at the second, with no MOVE events in
     * between.
     */
    private static void swipe(LoginActivity login, float x0, float y0, float x1, float y1) {
        login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Clicks the first positive or negative button, on any showing AlertDialog, whose label equals
     * text, then returns. It throws if no such button exists.
     */
    private static void press(String text) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (shown.isShowing() && text.equals(((AlertDialog) shown).getButton(which).getText().toString())) {
                    ((AlertDialog) shown).getButton(which).performClick();
                    // The condition is already true, so this only gives queued work a chance to
                    // run before the next dialog is looked up.
                    waitFor(() -> true);
                    return;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void hiddenGestureAndFourConfirmationsRestartTheServer() {
        LoginActivity login = AppDriver.login();
        // The four swipes go right, down, left, then up; this order is what opens the first
        // confirmation dialog.
        swipe(login, 100, 800, 600, 800);
        swipe(login, 300, 100, 300, 800);
        swipe(login, 600, 800, 100, 800);
        swipe(login, 300, 800, 300, 100);
        // The confirmations count down from 确定3 to 确定; each press needs the previous one to have
        // shown the next dialog.
        press("确定3");
        press("确定2");
        press("确定1");
        press("确定");
        waitForToast("正在尝试重启服务器");
        // The final confirmation sends exactly one restart request.
        assertEquals(1, backend.received("/maintenance/Maintenance/ReStartHaproxyServer").size());
    }
}
