package mobi.ixvolio.thachdau;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import stubserver.GameData;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(StubRunner.class)
public class ChatTest {

    @Test
    public void sentMessageShowsWhenTheConversationIsReopened() throws Exception {
        MainActivity main = TestSupport.signIn("device-chat-1", "Người Nhắn Một");
        int me = Integer.parseInt(MyProfile.getId());
        GameData.addMessage(1002, me, "Chào bạn mới!");
        MainActivity talks = TestSupport.drawerTo(main, 4);
        View list = talks.getWindow().getDecorView();
        TestSupport.waitUntil("the conversation", 15, () -> TestSupport.showsText(list, "Hoàng Long")
                && TestSupport.showsText(list, "Chào bạn mới!"));

        MainActivity chat = openChat(talks);
        ((EditText) chat.findViewById(R.id.text_chat_text)).setText("Chào Long, chơi không?");
        chat.findViewById(R.id.button_send).performClick();
        TestSupport.waitUntil("the sent message", 5,
                () -> TestSupport.showsText(chat.getWindow().getDecorView(), "Chào Long, chơi không?"));
        TestSupport.waitUntil("the message on the server", 10,
                () -> GameData.conversation(me, 1002).size() == 2);

        chat.onBackPressed();
        MainActivity again = openChat(talks);
        assertTrue(TestSupport.showsText(again.getWindow().getDecorView(), "Chào Long, chơi không?"));
    }

    @Test
    public void pushedMessageJoinsTheOpenChat() throws Exception {
        MainActivity main = TestSupport.signIn("device-chat-2", "Người Nhắn Hai");
        AppHelper.showChat(main, "1003", "Thu Trang", "http://quiz-api.example/img/avatar1003.png");
        MainActivity chat = TestSupport.follow(main);
        View root = chat.getWindow().getDecorView();
        TestSupport.waitUntil("the chat", 15, () -> TestSupport.showsText(root, "Không còn tin nhắn nào"));

        push("1003", "Thu Trang", "Tối nay thi đấu nhé!");
        TestSupport.waitUntil("the pushed message", 5, () -> TestSupport.showsText(root, "Tối nay thi đấu nhé!"));
        assertNull(chat.app.getNavigationDrawerNew().get(4));
    }

    /** Delivers a chat push (type 1) as the platform does: its sender holds the permission the receiver asks. */
    private static void push(String id, String name, String message) {
        TestSupport.push(1, "{\"id\":\"" + id + "\",\"name\":\"" + name
                + "\",\"avatarUrl\":\"http://quiz-api.example/img/avatar" + id + ".png\",\"message\":\"" + message + "\"}");
    }

    /** Taps the first conversation and waits for its messages. */
    private static MainActivity openChat(MainActivity talks) throws Exception {
        ListView list = (ListView) talks.findViewById(R.id.list_message);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainActivity chat = TestSupport.follow(talks);
        View root = chat.getWindow().getDecorView();
        TestSupport.waitUntil("the chat", 15, () -> TestSupport.showsText(root, "Chào bạn mới!"));
        return chat;
    }

}
