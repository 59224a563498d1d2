/*
 * Robolectric tests, run by StubRunner against the stubserver data in GameData and HttpStub, of
 * MainActivity's Home screen and drawer: the energy and tower counters and their countdowns,
 * Home's lists, drawer navigation and row counters, the announcement dialog, reconnecting after
 * the TCP channel drops, and Home loading while HTTP is down. Most tests seed GameData, sign in
 * through TestSupport.signIn and then wait with TestSupport.waitUntil for replies that reach the
 * views asynchronously. The helpers text, count and counter read a TextView, a ListView adapter
 * and a drawer row, and inDrawer runs an action with the drawer open.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.nadron.client.communication.NettyTCPMessageSender;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.HashMap;

import mobi.ixvolio.thachdau.fragment.TopicsFragment;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NavDrawerItem;
import mobi.ixvolio.thachdau.model.SystemConfig;
import mobi.ixvolio.thachdau.util.StaticCache;
import stubserver.GameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class MainScreenTest {

    @Test
    public void homeShowsTopicsEnergyAndChallengesAndADrawerRowOpensItsScreen() throws Exception {
        // Seeds the server before signing in: 100 XP in five subtopics, three challenges from user
        // 1002 in s11 and energy 50, so Home's first load shows all of them.
        GameData.User me = GameData.createUser("device", "device-main-1", "Lan Chi", null);
        for (String topic : new String[]{"s11", "s12", "s13", "s21", "s22"}) GameData.addXp(me.id, topic, 100);
        for (int i = 0; i < 3; i++) GameData.addChallenge(1002, me.id, "s11", GameData.newMatchId());
        GameData.setEnergy(me.id, 50);
        MainActivity main = TestSupport.signIn("device-main-1", "Lan Chi");
        View root = main.getWindow().getDecorView();

        // Energy 50 reads 50/60, and the tower reads 10/10, which is full, so its timer below
        // stays at 0:00.
        assertEquals("50/60", text(main, R.id.text_energy));
        assertEquals("10/10", text(main, R.id.text_tower));
        assertEquals(String.valueOf(GameData.getCoins(me.id)), text(main, R.id.text_coin));
        // The energy countdown keeps running while Home loads, so it is matched as a range from
        // 4:40 to 4:59 rather than as an exact time.
        assertTrue(text(main, R.id.text_time_energy).matches("4:[45]\\d"));
        assertEquals("0:00", text(main, R.id.text_time_tower));

        // Challenges arrive asynchronously, so the notification layout appearing is the sign that
        // Home's data is in before the list sizes are read.
        TestSupport.waitUntil("the pending challenges", 10,
                () -> main.findViewById(R.id.layout_challenge_notification).isShown());
        assertEquals(3, count(main, R.id.list_new_topic));
        assertEquals(4, count(main, R.id.list_home_log));
        // Three challenges were stored, but the challenge list is expected to hold two entries.
        assertEquals(2, count(main, R.id.list_challenge));
        assertTrue(main.findViewById(R.id.button_view_all_favorite_topic).isShown());
        assertTrue(TestSupport.showsText(root, "Khoa học"));
        assertTrue(text(main, R.id.text_event_time).startsWith("Còn "));

        // drawerTo picks drawer row 2 and returns the MainActivity it starts, and the row travels
        // as the key_display_fragment_index extra.
        MainActivity next = TestSupport.drawerTo(main, 2);
        assertEquals(2, next.getIntent().getIntExtra("key_display_fragment_index", -1));
        assertTrue(next.fragment instanceof TopicsFragment);
        assertEquals("Chủ đề", text(next, R.id.text_action_bar));

        // Once Home is gone, its countdown stops.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        ((TextView) main.findViewById(R.id.text_time_energy)).setText("");
        // The text was blanked after onDestroy, so if a once-a-second countdown were still
        // running, 1.5 s of clock would write a time back.
        TestSupport.settle(1.5);
        assertEquals("", text(main, R.id.text_time_energy));
    }

    @Test
    public void theDrawerOpensTheChosenScreenOnlyFromHomeWithoutExtras() throws Exception {
        // Signs in, then launches Home again from a bare Intent that carries no
        // key_display_fragment_index extra.
        TestSupport.signIn("device-main-7", "Thảo");
        MainActivity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Tapping the row of the screen shown, then opening and closing the drawer, goes nowhere.
        inDrawer(home, () -> list.performItemClick(list.getChildAt(1), 1, 1));
        inDrawer(home, () -> drawer.closeDrawer(Gravity.RIGHT));
        // getNextStartedActivity takes from the queue of started activities, so null proves that
        // neither the tap on row 1 nor the close started one.
        assertNull(shadowOf(home).getNextStartedActivity());

        MainActivity topics = TestSupport.drawerTo(home, 2);
        assertTrue(topics.fragment instanceof TopicsFragment);
    }

    @Test
    public void anEndedCountdownAsksAgainAndTheEnergyBarOpensTheShop() throws Exception {
        GameData.User me = GameData.createUser("device", "device-main-2", "Hải Yến", null);
        MainActivity main = TestSupport.signIn("device-main-2", "Hải Yến");
        // A new account starts with full energy, so no countdown runs and the timer reads 0:00.
        assertEquals("60/60", text(main, R.id.text_energy));
        assertEquals("0:00", text(main, R.id.text_time_energy));

        GameData.setEnergy(me.id, 40);
        // Backdating energyAt to ENERGY_SECS minus 2 seconds makes the next point due in 2 s, and
        // running getEnergyTask fetches the lowered 40 at once.
        me.energyAt = System.currentTimeMillis() - (GameData.ENERGY_SECS - 2) * 1000L;
        main.getEnergyTask.run();
        TestSupport.waitUntil("the new energy", 5, () -> "40/60".equals(text(main, R.id.text_energy)));
        // The countdown reaches 0:00, then the timer asks the server (56) and its 55 shows one more point.
        TestSupport.waitUntil("the refill", 10, () -> "41/60".equals(text(main, R.id.text_energy)));
        // Once the refill lands, a new countdown runs, so the timer reads anywhere from 4:00 to
        // 5:59.
        assertTrue(text(main, R.id.text_time_energy).matches("[45]:\\d\\d"));

        main.findViewById(R.id.layout_energy).performClick();
        // A click on the energy bar starts MainActivity on display index 7 within five seconds.
        assertEquals(7, TestSupport.nextStarted(main, 5).getIntExtra("key_display_fragment_index", -1));
    }

    @Test
    public void countersShowOnTheirRowsAndOpeningTheScreenClearsThem() throws Exception {
        GameData.User me = GameData.createUser("device", "device-main-3", "Phương", null);
        // Task progress has two entries, keys 2 and 3 with 1 each, and drawer row 5 is expected to
        // count them as 2.
        HashMap<Integer, Integer> done = new HashMap<Integer, Integer>();
        done.put(2, 1);
        done.put(3, 1);
        // The write is made under GameData's class monitor, which is the lock any synchronized
        // static method of GameData holds.
        synchronized (GameData.class) {
            GameData.taskProgress.put(me.id, done);
        }
        MainActivity main = TestSupport.signIn("device-main-3", "Phương");
        // The row counter is filled after sign-in, so the test waits for it to appear before
        // reading it.
        TestSupport.waitUntil("the daily reward counter", 5, () -> counter(main, 5) != null);
        assertEquals("2", counter(main, 5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_navi_new).getVisibility());

        // Two type-1 pushes with JSON bodies: the banner shows the later message, and the app's
        // count for row 4 reaches 2, one per push.
        TestSupport.push(1, "{\"id\":\"1002\",\"name\":\"Hoàng Long\",\"avatarUrl\":\"\",\"message\":\"Chào\"}");
        TestSupport.push(1, "{\"id\":\"1002\",\"name\":\"Hoàng Long\",\"avatarUrl\":\"\",\"message\":\"Chơi không?\"}");
        // A type-6 push adds 1 to row 6.
        TestSupport.push(6, "1,Tân binh");
        assertEquals("Chơi không?", text(main, R.id.text_content));
        assertEquals(Integer.valueOf(2), main.app.getNavigationDrawerNew().get(4));

        // The next screen shows the counters; opening the messages screen clears its own.
        MainActivity messages = TestSupport.drawerTo(main, 4);
        // The counts live on the app, so the new activity shows them: row 4 is opened and cleared,
        // while rows 5 and 6 keep 2 and 1.
        assertEquals(null, counter(messages, 4));
        assertEquals("2", counter(messages, 5));
        assertEquals("1", counter(messages, 6));
        MainActivity badges = TestSupport.drawerTo(messages, 6);
        // Opening row 6 clears only row 6, and row 5 still reads 2.
        assertEquals(null, counter(badges, 6));
        assertEquals("2", counter(badges, 5));
    }

    @Test
    public void theAnnouncementShowsOncePerCode() throws Exception {
        MainActivity main = TestSupport.signIn("device-main-4", "Quang");
        // SystemConfig fields are static and outlive this test, so the old code is saved here and
        // restored in finally along with the flag.
        SystemConfig.announcement = true;
        SystemConfig.announcement_text = "Bảo trì lúc 2 giờ";
        int code = SystemConfig.announcement_code;
        try {
            SystemConfig.announcement_code = 42;
            // displayView(0, false) shows Home again, which checks the announcement and opens its
            // dialog for code 42.
            main.displayView(0, false);
            Dialog first = ShadowDialog.getLatestDialog();
            assertEquals("Bảo trì lúc 2 giờ", ((TextView) first.findViewById(R.id.text)).getText().toString());
            first.findViewById(R.id.button_ok).performClick();
            // After OK, showing Home with the same code opens no new dialog, so the latest dialog
            // is still the first one.
            main.displayView(0, false);
            assertTrue(ShadowDialog.getLatestDialog() == first);

            // A different code counts as unseen and brings up a new dialog.
            SystemConfig.announcement_code = 43;
            main.displayView(0, false);
            assertNotSame(first, ShadowDialog.getLatestDialog());
        } finally {
            SystemConfig.announcement = false;
            SystemConfig.announcement_code = code;
        }
    }

    @Test
    public void aDroppedConnectionShowsTheDialogAndReconnects() throws Exception {
        MainActivity main = TestSupport.signIn("device-main-5", "Đức");
        // Kept to compare by identity, because a reconnect must put a different session object on
        // the app.
        Object before = main.app.getSession();
        ((NettyTCPMessageSender) main.app.getSession().getTcpMessageSender()).getChannel().close();
        // The reconnect shows a ProgressDialog, and its message is searched for among the dialog
        // window's views.
        TestSupport.waitUntil("the reconnect dialog", 10, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && TestSupport.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mất kết nối"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reconnection counts as done when the session object has changed, the main server flag is
        // set and the progress dialog is gone.
        TestSupport.waitUntil("a new session", 15, () -> main.app.getSession() != before
                && MyProfile.isMainServerConnected() && !dialog.isShowing());
        // The new session carries the main handler: the energy reply reaches the bar again.
        ((TextView) main.findViewById(R.id.text_energy)).setText("");
        main.getEnergyTask.run();
        TestSupport.waitUntil("the energy on the new session", 5, () -> "60/60".equals(text(main, R.id.text_energy)));
    }

    @Test
    public void homeLeavesItsSpinnerWhenItsTopicsCannotBeLoaded() throws Exception {
        MainActivity main = TestSupport.signIn("device-main-home-down", "Minh Khoa");
        StaticCache.refreshHomeData = true;                  // as a played match leaves it
        // With the HTTP stub stopped, Home's topic request fails, and the test passes once Home
        // still shows its quick-play button.
        stubserver.HttpStub.stop();
        try {
            MainActivity home = TestSupport.launch(new Intent(main, MainActivity.class));
            TestSupport.waitUntil("Home's buttons", 10, () -> home.findViewById(R.id.button_quick_play).isShown());
        } finally {
            // Restarted in finally so that later tests find the HTTP stub up even if the wait
            // times out.
            stubserver.HttpStub.start();
        }
    }

    /** Writes a picture of Home to /tmp/home.png when run with -Dshots (the normal run writes nothing). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homePicture() throws Exception {
        GameData.User me = GameData.createUser("device", "device-main-6", "Bảo Ngọc", null);
        for (String topic : new String[]{"s11", "s13", "s21"}) GameData.addXp(me.id, topic, 100);
        GameData.addChallenge(1003, me.id, "s13", GameData.newMatchId());
        MainActivity main = TestSupport.signIn("device-main-6", "Bảo Ngọc");
        TestSupport.waitUntil("the challenge", 10,
                () -> main.findViewById(R.id.layout_challenge_notification).isShown());
        // Robolectric is not in touch mode, so a focused view scrolls Home down; a user sees its top.
        ((View) main.findViewById(R.id.layout_challenge_notification).getParent().getParent()).scrollTo(0, 0);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size under the xhdpi qualifier, two pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing happens on every run, so a layout that fails to draw fails the test even without
        // -Dshots.
        decor.draw(new Canvas(bitmap));
        if (System.getProperty("shots") != null) {
            FileOutputStream out = new FileOutputStream("/tmp/home.png");
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    /** Opens the drawer with its icon, does the action, and waits until the drawer has closed and settled. */
    private static void inDrawer(MainActivity main, Runnable action) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens from its icon, and each poll calls computeScroll so the drawer's settle
        // animation steps forward before its state is read.
        main.findViewById(R.id.image_icon_open_drawer).performClick();
        TestSupport.waitUntil("the drawer to open", 10, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        // The action must close the drawer, for example by a row click or closeDrawer, or the
        // second wait fails after 10 s.
        action.run();
        TestSupport.waitUntil("the drawer to close", 10, () -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.RIGHT);
        });
        // The extra settle lets work posted by the click run before the caller checks for started
        // activities.
        TestSupport.settle(0.5);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int count(MainActivity main, int id) {
        return ((ListView) main.findViewById(id)).getAdapter().getCount();
    }

    /** The count shown on a drawer row, or null when the row shows none. */
    private static String counter(MainActivity main, int row) {
        // row is the adapter position of the drawer item, and the count string is returned only
        // when isCounterVisible is true.
        NavDrawerItem item = (NavDrawerItem) ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getItem(row);
        return item.isCounterVisible() ? item.getCount() : null;
    }

}
