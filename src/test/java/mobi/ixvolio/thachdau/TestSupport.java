package mobi.ixvolio.thachdau;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import mobi.ixvolio.thachdau.model.MyProfile;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a user would: waits on its real threads and the stand-in servers, signs in, follows screens. */
public class TestSupport {

    /** Resets the app's process-wide state that a new process of the app starts without. */
    public static void freshProcess() throws Exception {
        MyProfile.processLogin = false;
        MyProfile.setMainServerConnected(false);
        MyProfile.invitableFriends = null;
        MyProfile.listIngameFriendAdapter = null;
        MyProfile.listFacebookFriendAdapter = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Login screens of earlier tests were never destroyed: they would still hear Facebook's token changes.
        Field trackers = com.facebook.AccessToken.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        ((java.util.List<?>) trackers.get(null)).clear();
    }

    /** Runs the main looper (with its clock) until the condition holds, for at most the given seconds. */
    public static void waitUntil(String what, double seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app's threads and the looper run for a while. */
    public static void settle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        waitUntil("time", seconds + 5, () -> System.currentTimeMillis() >= end);
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(Activity activity, double seconds) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started by " + activity.getClass().getSimpleName(), seconds,
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the activity the intent names, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Gives this device its own id, so that its device-name sign-up is a new account. */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** Starts the app and fills in the quick sign-in dialog with the name; returns the login screen. */
    public static LoginActivity enterDeviceName(String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_quick_signin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        return login;
    }

    /** Signs in with a device name on a new device and returns Home (MainActivity) once it is up. */
    public static MainActivity signIn(String deviceId, String name) throws Exception {
        setDeviceId(deviceId);
        return connectedHome(enterDeviceName(name));
    }

    /** Launches the Home the login screen starts and returns it once it is connected to the realtime server. */
    public static MainActivity connectedHome(LoginActivity login) throws Exception {
        MainActivity main = launch(nextStarted(login, 30));
        login.accessTokenTracker.stopTracking();           // as its onDestroy does, once it has finished
        waitUntil("the realtime server", 15, () -> main.app.getSession() != null
                && MyProfile.isMainServerConnected());
        settle(1);
        return main;
    }

    /** Delivers a push as the platform does: a broadcast of c2dm RECEIVE with "args" {"type":N,"data":"..."}. */
    public static void push(int type, String data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("args", "{\"type\":" + type + ",\"data\":" + JSONObject.quote(data) + "}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle(0.3);
    }

    /** Taps a drawer row as a user would and follows the screen it opens. */
    public static MainActivity drawerTo(MainActivity main, int row) throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.image_icon_open_drawer).performClick();
        waitUntil("the drawer to open", 10, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        list.performItemClick(list.getChildAt(row), row, row);
        waitUntil("the drawer to close", 10, () -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.RIGHT);
        });
        return follow(main);
    }

    /** Launches the screen the activity started; the one left behind stops, as the platform would. */
    public static MainActivity follow(Activity from) throws Exception {
        MainActivity next = launch(nextStarted(from, 10));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        return next;
    }

    /** True when a visible view under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        return findText(root, text) != null;
    }

    /** The visible TextView under root whose text equals the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
