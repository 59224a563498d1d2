/*
 * Robolectric tests under StubRunner drive the chat screens against a stub game server: GameData
 * seeds users and messages and is read back to see what the app sent, while HttpStub stops and
 * restarts the server to simulate an outage. TestSupport signs in, moves through the navigation
 * drawer, launches the activity a screen started (follow) and polls a condition with a time limit
 * (waitUntil). Each test signs in with its own device id first, so MyProfile.getId() is set for
 * the later steps. Wherever the server is stopped, a finally block starts it again, so the rest of
 * the test and later tests talk to a live server.
 */
package mobi.ixvolio.thachdau;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.greenrobot.event.EventBus;
import mobi.ixvolio.thachdau.model.ChatMessage;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.widget.ProgressFragment;
import stubserver.GameData;
import stubserver.HttpStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(StubRunner.class)
public class ChatTest {

    @Test
    public void sentMessageShowsWhenTheConversationIsReopened() throws Exception {
        MainActivity main = TestSupport.signIn("device-chat-1", "Người Nhắn Một");
        // MyProfile keeps the id as a String; GameData takes the int form for messages and
        // conversations.
        int me = Integer.parseInt(MyProfile.getId());
        // The message is seeded before the talks screen loads, so the list has a conversation to
        // tap; openChat waits for this same text.
        GameData.addMessage(1002, me, "Chào bạn mới!");
        // Drawer index 4 is the talks list, as the wait below shows by looking for the seeded
        // sender and text.
        MainActivity talks = TestSupport.drawerTo(main, 4);
        View list = talks.getWindow().getDecorView();
        TestSupport.waitUntil("the conversation", 15, () -> TestSupport.showsText(list, "Hoàng Long")
                && TestSupport.showsText(list, "Chào bạn mới!"));

        MainActivity chat = openChat(talks);
        ((EditText) chat.findViewById(R.id.text_chat_text)).setText("Chào Long, chơi không?");
        chat.findViewById(R.id.button_send).performClick();
        TestSupport.waitUntil("the sent message", 5,
                () -> TestSupport.showsText(chat.getWindow().getDecorView(), "Chào Long, chơi không?"));
        // A size of 2 means the seeded message plus the one just sent, so the send reached the
        // server and was not only drawn on screen.
        TestSupport.waitUntil("the message on the server", 10,
                () -> GameData.conversation(me, 1002).size() == 2);

        // Closing the chat and reopening it from the same talks activity checks that the sent
        // message is loaded back when the conversation is reopened.
        chat.onBackPressed();
        MainActivity again = openChat(talks);
        assertTrue(TestSupport.showsText(again.getWindow().getDecorView(), "Chào Long, chơi không?"));
    }

    @Test
    public void pushedMessageJoinsTheOpenChat() throws Exception {
        MainActivity main = TestSupport.signIn("device-chat-2", "Người Nhắn Hai");
        // Opens the chat directly rather than through the talks list; follow then launches the
        // activity that showChat started.
        AppHelper.showChat(main, "1003", "Thu Trang", "http://quiz-api.example/img/avatar1003.png");
        MainActivity chat = TestSupport.follow(main);
        View root = chat.getWindow().getDecorView();
        // Waits for the caption the chat shows once its first load has ended with no history.
        TestSupport.waitUntil("the chat", 15, () -> TestSupport.showsText(root, "Không còn tin nhắn nào"));

        push("1003", "Thu Trang", "Tối nay thi đấu nhé!");
        TestSupport.waitUntil("the pushed message", 5, () -> TestSupport.showsText(root, "Tối nay thi đấu nhé!"));
        // A push for the chat that is open must not flag the talks item (drawer index 4) as new,
        // so its entry is null.
        assertNull(chat.app.getNavigationDrawerNew().get(4));

        // A closed chat hears no more chat messages.
        Object fragment = chat.getFragmentManager().findFragmentById(R.id.content_container);
        // The fragment is looked up before teardown, then the lifecycle is driven by hand in
        // order, pause, stop, destroy, to check that destroying the chat unregisters its fragment
        // from the EventBus.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    @Test
    public void talksAndChatOpenedWithTheServerDownStopLoadingAndAFailedOlderPageLoadsOnTheNextScroll() throws Exception {
        MainActivity main = TestSupport.signIn("device-chat-3", "Người Nhắn Ba");
        int me = Integer.parseInt(MyProfile.getId());
        // Seeds 60 messages, "Tin 1" to "Tin 60"; the counts below (1 + 30, then 1 + 45) show
        // pages of 15 plus one row at position 0 that is not a message.
        for (int i = 1; i <= 60; i++) GameData.addMessage(1004, me, "Tin " + i);
        HttpStub.stop();
        try {
            MainActivity talks = TestSupport.drawerTo(main, 4);
            ProgressFragment talksDown = (ProgressFragment) talks.getFragmentManager().findFragmentById(R.id.content_container);
            // With the server down, the empty view being shown is the sign that loading ended
            // instead of spinning.
            TestSupport.waitUntil("the talks to stop loading", 15, () -> talksDown.getEmptyView().isShown());
            AppHelper.showChat(talks, "1004", "Quốc Bảo", "http://quiz-api.example/img/avatar1004.png");
            ProgressFragment down = (ProgressFragment) TestSupport.follow(talks).getFragmentManager()
                    .findFragmentById(R.id.content_container);
            TestSupport.waitUntil("the chat to stop loading", 15, () -> down.getEmptyView().isShown());
        } finally {
            HttpStub.start();
        }

        AppHelper.showChat(main, "1004", "Quốc Bảo", "http://quiz-api.example/img/avatar1004.png");
        MainActivity chat = TestSupport.follow(main);
        ListView list = (ListView) chat.findViewById(R.id.list_message);
        // 31 rows: the extra row plus the two newest pages of 15, "Tin 31" to "Tin 60".
        TestSupport.waitUntil("the two newest pages", 15, () -> list.getCount() == 1 + 30);
        HttpStub.stop();
        try {
            // Scrolling to the top asks for the older page while the server is down; settle(1)
            // lets that request fail before the server returns.
            list.setSelection(0);
            TestSupport.settle(1);
        } finally {
            HttpStub.start();
        }
        // Scrolling to the top again must retry the failed page; a count of 1 + 45 means the third
        // page, "Tin 16" to "Tin 30", arrived.
        list.setSelection(0);
        TestSupport.waitUntil("the third page", 15, () -> list.getCount() == 1 + 45);
        for (int i = 1; i < list.getCount(); i++) {             // oldest first: the older pages above the newer
            // Row i must hold "Tin " + (15 + i): row 1 is "Tin 16" and row 45 is "Tin 60", so
            // there is no gap or duplicate left by the failed attempt.
            assertEquals("Tin " + (15 + i), ((ChatMessage) list.getItemAtPosition(i)).message);
        }
    }

    /** Delivers a chat push (type 1) as the platform does: its sender holds the permission the receiver asks. */
    private static void push(String id, String name, String message) {
        // The values are concatenated into the JSON without escaping, so callers pass text free of
        // quotes and backslashes; the avatar URL is derived from the id.
        TestSupport.push(1, "{\"id\":\"" + id + "\",\"name\":\"" + name
                + "\",\"avatarUrl\":\"http://quiz-api.example/img/avatar" + id + ".png\",\"message\":\"" + message + "\"}");
    }

    /** Taps the first conversation and waits for its messages. */
    private static MainActivity openChat(MainActivity talks) throws Exception {
        // The talks screen uses the list_message id for its list; child 0 is the first visible
        // conversation.
        ListView list = (ListView) talks.findViewById(R.id.list_message);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainActivity chat = TestSupport.follow(talks);
        View root = chat.getWindow().getDecorView();
        // Waits for the text seeded in the first test, so this helper fits only that conversation.
        TestSupport.waitUntil("the chat", 15, () -> TestSupport.showsText(root, "Chào bạn mới!"));
        return chat;
    }

}
