/*
 * Robolectric tests of push notifications received while the app is in the background: a chat
 * message, a badge and a match result each post a notification, and tapping it opens the matching
 * screen in MainActivity. push delivers the message through TestSupport.push, runs
 * GcmIntentService on the intent the receiver started and returns the notification posted under
 * the push type's id. tap launches what the notification's content intent holds, and toBackground
 * pauses and stops the current screen and swaps out the default EventBus between steps.
 */
package mobi.ixvolio.thachdau;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import mobi.ixvolio.thachdau.fragment.AchievementsFragment;
import mobi.ixvolio.thachdau.fragment.ChatMessageFragment;
import mobi.ixvolio.thachdau.fragment.TopicsFragment;
import mobi.ixvolio.thachdau.fragment.ViewResultFragment;
import mobi.ixvolio.thachdau.model.MyProfile;
import stubserver.GameData;

import static mobi.ixvolio.thachdau.TestSupport.showsText;
import static mobi.ixvolio.thachdau.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class PushTest {

    @Test
    public void chatPushInTheBackgroundNotifiesAndOpensTheChat() throws Exception {
        MainActivity main = TestSupport.signIn("device-push-1", "Ngọc Hà");
        String me = MyProfile.getId();
        // After sign-in the app reports its push registration id to the server, so the test waits
        // for GameData.devices to hold this user.
        waitUntil("the registration id", 10, () -> GameData.devices.containsKey(me));
        assertEquals("stub-reg-mobi.ixvolio.thachdau", GameData.devices.get(me).get("registerID").getAsString());

        // The message is stored on the server first, so the chat opened later has it to load.
        GameData.addMessage(1002, Integer.parseInt(me), "Chào Hà!");
        toBackground(main);
        // A type-1 push with a JSON body yields a notification that names the sender.
        Notification n = push(1, "{\"id\":\"1002\",\"name\":\"Hoàng Long\",\"avatarUrl\":\"\",\"message\":\"Chào Hà!\"}");
        assertEquals("Bạn nhận được tin nhắn từ Hoàng Long", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A match result notified later keeps its extras out of the chat's notification.
        push(3, "m-push-1,Hoàng Long,Địa lý Việt Nam");
        // Notifications are kept by type, so the chat notification is separate, and its content
        // intent must not pick up the match's key_view_match_id extra.
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("key_view_match_id"));
        MainActivity chat = tap(n);
        assertTrue(chat.fragment instanceof ChatMessageFragment);
        assertEquals("Hoàng Long", ((TextView) chat.findViewById(R.id.text_action_bar)).getText().toString());
        // The conversation is fetched after the chat opens, so the test waits for the stored
        // message to show.
        waitUntil("the conversation", 10, () -> showsText(chat.getWindow().getDecorView(), "Chào Hà!"));
    }

    @Test
    public void badgeAndMatchResultNotificationsOpenTheirScreens() throws Exception {
        MainActivity main = TestSupport.signIn("device-push-2", "Minh Khôi");
        int me = Integer.parseInt(MyProfile.getId());
        toBackground(main);
        Notification n = push(6, "1,Tân binh");
        assertEquals("Bạn vừa đạt được danh hiệu Tân binh", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping a type-6 notification opens the achievements screen with a dialog for the badge
        // named in the push.
        MainActivity badge = tap(n);
        assertTrue(badge.fragment instanceof AchievementsFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tân binh", ((TextView) dialog.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Cập nhật", ((TextView) dialog.findViewById(R.id.button_ok)).getText().toString());

        // Stores match m-push-2 in s11 between this user and user 1002 with points for each round,
        // so the result screen has data to load.
        GameData.saveMatch("m-push-2", "s11", me, Arrays.asList(20, 40), 10, 1002, Arrays.asList(0, 20), 12);
        toBackground(badge);
        // Type-3 data is comma-separated, and its third field becomes the result screen's title.
        MainActivity result = tap(push(3, "m-push-2,Hoàng Long,Địa lý Việt Nam"));
        assertTrue(result.fragment instanceof ViewResultFragment);
        assertEquals("Địa lý Việt Nam", ((TextView) result.findViewById(R.id.text_action_bar)).getText().toString());
        View root = result.getWindow().getDecorView();
        waitUntil("the match result", 10, () -> showsText(root, "Hoàng Long"));

        // The drawer leaves the result for the chosen screen.
        assertTrue(TestSupport.drawerTo(result, 2).fragment instanceof TopicsFragment);
    }

    /** The screen stops as the user leaves the app; screens other tests left open get a fresh bus. */
    private static void toBackground(Activity screen) throws Exception {
        // Pause then stop, the order the platform uses when the app leaves the foreground.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        // Clearing the static defaultInstance makes the next EventBus.getDefault() build a new
        // bus, so screens still registered on the old one receive nothing more.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Delivers a push as the platform does, runs the service the receiver starts, returns its notification. */
    private static Notification push(int type, String data) {
        TestSupport.push(type, data);
        // getNextStartedService takes the intent the receiver started from the application's
        // queue.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created and onHandleIntent is called directly on this thread, so the
        // notification exists by the time this returns.
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        // The service posts each notification under its push type as the id, so the type finds it.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(type);
    }

    /**
     * Taps the notification: the platform starts what its content intent holds. Robolectric merges the extras of an
     * updated PendingIntent where the platform replaces them, so the tapped one is dropped.
     */
    private static MainActivity tap(Notification n) throws Exception {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // Cancelling the tapped PendingIntent keeps its extras out of any later notification built
        // for the same intent.
        n.contentIntent.cancel();
        return TestSupport.launch(intent);
    }
}
