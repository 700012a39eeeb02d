package com.example.wholeprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.Login.LoginActivity;
import com.bumptech.glide.Glide;
import com.example.wholeprocess.standin.Backend;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.rfid.RFIDReaderHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * Drives the app as a person and the host do: signs in through LoginActivity against the server stand-in, follows
 * the screens the app starts, feeds scans the way the device does, and waits for the network.
 */
public final class AppDriver {
    /**
     * Weak keys let finished screens be collected. pause, resume and back work only for screens
     * registered by next.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private AppDriver() {
    }

    /**
     * The server stand-in, with the data of stubs/server/data.json loaded afresh (and Glide, which outlives
     * Robolectric's reset, without the photos an earlier test downloaded).
     */
    public static Backend backend() {
        Glide.tearDown();
        try {
            return Backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (about 10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) {
        // 1000 rounds of 10 ms sleep give about 10 s, plus the time spent idling.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The condition is checked after idling, so work already posted to the main thread
                // has run. Any exception it throws ends the wait at once.
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(10);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /**
     * Ends a test as a user who waits for the screen: runs the main looper until what the screens were still loading
     * (replies, photos, database work) has come and been shown, that is until nothing has reached the main thread for
     * 300 ms, so that no work of this test reaches it while Robolectric sets up the next test.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        long quiet = start;
        // quiet moves forward whenever work was run, so the loop ends only after 300 ms in which
        // the looper stayed idle.
        while (System.currentTimeMillis() - quiet < 300) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.currentTimeMillis();
            }
            // This bounds the time from start to the last busy moment, not the whole loop.
            assertTrue("still loading after 10 s", quiet - start < 10000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The text a screen's view shows.
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Starts, as the host does, the screen the given one has started, and checks it is the expected one.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek does not consume the intent. getNextStartedActivity does, so a later call sees the
        // screen started after this one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume with the intent it was started
        // with.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Pauses a screen (started by next) that another screen now covers, as the host does: its scanner stops listening.
     */
    public static void pause(Activity screen) {
        CONTROLLERS.get(screen).pause();
    }

    /**
     * Resumes a screen paused by pause once the screen over it has closed, as the host does: it refreshes in onResume.
     */
    public static void resume(Activity screen) {
        CONTROLLERS.get(screen).resume();
    }

    /**
     * Clicks the visible view that shows the text (many buttons of the app have an onClick but no id).
     */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters, so styled text also matches. The first match in
        // depth-first order wins, and subtrees not VISIBLE are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Hands the result of a screen that has finished back to the screen that started it for a result, as the host does.
     */
    public static void returnResult(Activity from, Activity to) {
        // Only a screen that has called finish may hand back its result. The result code and
        // intent are whatever it set.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns, as the host does, from a screen that has finished to the one under it: the finished screen is paused
     * and destroyed, the one under it paused and resumed (both started through next).
     */
    public static void back(Activity finished, Activity under) {
        waitFor(finished::isFinishing);
        // The finished screen is torn down first, then the one under it goes through pause and
        // resume.
        CONTROLLERS.get(finished).pause().stop().destroy();
        CONTROLLERS.get(under).pause().resume();
    }

    /**
     * The title the screen shows in its action bar (MyScannerHelper's custom view).
     */
    public static String title(AppCompatActivity screen) {
        return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
    }

    /**
     * The values of one field over the rows a list (SimpleAdapter of maps) shows.
     */
    public static List<String> column(Activity screen, int listId, String field) {
        ListView list = screen.findViewById(listId);
        List<String> values = new ArrayList<>();
        // String.valueOf turns a missing field into "null".
        for (int i = 0; i < list.getAdapter().getCount(); i++) values.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(field)));
        return values;
    }

    /**
     * The photos the screen's photo grid (recycler_picture_select) holds.
     */
    public static int photos(Activity screen) {
        return ((TwoWayGridImageAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_picture_select)).getAdapter()).getData().size();
    }

    /**
     * Taps the "add" cell of the screen's photo grid and answers the photo picker it opens (PictureSelector's gallery)
     * with one small photo file, as the host does; returns that file.
     */
    public static File addPhoto(Activity screen, String content) {
        RecyclerView grid = screen.findViewById(R.id.recycler_picture_select);
        // Idling first lets the grid lay out its cells. The last child is the add cell only when
        // the grid shows one, i.e. read-write and below its limit.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);
        try {
            File photo = File.createTempFile("photo", ".jpg");
            photo.deleteOnExit();
            // The file holds the given text, not real image data; only its path is passed to the
            // screen.
            Files.write(photo.toPath(), content.getBytes(StandardCharsets.UTF_8));
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            media.setRealPath(photo.getPath());
            media.setMimeType("image/jpeg");
            ArrayList<LocalMedia> list = new ArrayList<>();
            list.add(media);
            // putIntentResult builds the result intent in the form the screen reads after
            // PictureConfig.CHOOSE_REQUEST.
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
            shadowOf(Looper.getMainLooper()).idle();
            return photo;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LoginActivity, with the storage permissions it asks for granted.
     */
    public static LoginActivity login() {
        // Permissions are granted before the screen is built, so its checks at creation already
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Signs in with the normal login button and opens the menu.
     */
    public static MainActivity signIn(String user, String password) {
        LoginActivity login = login();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return next(login, MainActivity.class);
    }

    /**
     * Opens a menu tile's screen.
     */
    public static <T extends Activity> T open(MainActivity main, int tileId, Class<T> expected) {
        View tile = main.findViewById(tileId);
        assertNotNull(tile);
        tile.performClick();
        return next(main, expected);
    }

    /**
     * Clicks, once it is shown, the first row of a list whose item (a map, as SimpleAdapter's) has field = value.
     */
    public static void clickRow(AdapterView<?> list, String field, String value) {
        waitFor(() -> row(list, field, value) >= 0);
        int i = row(list, field, value);
        // getView with no row to recycle builds a fresh row view to pass with the click.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    private static int row(AdapterView<?> list, String field, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map && value.equals(((Map<?, ?>) item).get(field))) return i;
        }
        return -1;
    }

    /**
     * UHF tags read by the UR reader, one inventory round each, called back on the reader's own thread as on the
     * device; what a callback throws there fails the test.
     */
    public static void readTags(String... epcs) {
        // A one-element array carries the failure out of the lambda. join makes the write visible
        // to this thread.
        Throwable[] thrown = new Throwable[1];
        Thread reader = new Thread(() -> {
            try {
                for (String epc : epcs) {
                    RFIDReaderHelper.simulateTag(epc);
                    // Ending the inventory after every tag makes each EPC its own round.
                    RFIDReaderHelper.simulateInventoryEnd();
                }
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (thrown[0] != null) throw new AssertionError("on the reader thread", thrown[0]);
    }

    /**
     * A barcode read by the optical scanner, broadcast as the device does.
     */
    public static void scan(String code) {
        Intent intent = new Intent("android.intent.ACTION_DECODE_DATA");
        // The same code is sent under all three extras.
        intent.putExtra("barcode", code.getBytes());
        intent.putExtra("length", code.length());
        intent.putExtra("barcode_string", code);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so idling delivers the broadcast before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
