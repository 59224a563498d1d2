package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.DataLoader;
import stubserver.GameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(StubRunner.class)
public class FriendsTest {

    @Test
    public void friendAddedByCodeShowsInTheListAndOpensTheirProfile() throws Exception {
        MainActivity friends = TestSupport.drawerTo(TestSupport.signIn("device-friends-1", "Bạn Bè Một"), 3);
        View root = friends.getWindow().getDecorView();
        Dialog dialog = codeDialog(friends);
        ((EditText) dialog.findViewById(R.id.input_text)).setText("QB1004");
        dialog.findViewById(R.id.button_ok).performClick();

        TestSupport.waitUntil("the new friend in the list", 15, () -> TestSupport.showsText(root, "Quốc Bảo"));
        assertEquals("Đã kết bạn với Quốc Bảo", ShadowToast.getTextOfLatestToast());
        int me = Integer.parseInt(MyProfile.getId());
        TestSupport.waitUntil("the friendship on the server", 10, () -> GameData.friendsOf(me).contains(1004));

        ListView list = (ListView) friends.findViewById(R.id.list_friend);
        list.getChildAt(0).performClick();
        MainActivity profile = TestSupport.launch(TestSupport.nextStarted(friends, 10));
        View page = profile.getWindow().getDecorView();
        TestSupport.waitUntil("the profile", 15, () -> TestSupport.showsText(page, "Quốc Bảo")
                && TestSupport.showsText(page, "BỎ KẾT BẠN"));
    }

    @Test
    public void emptyAndUnknownCodesAddNobody() throws Exception {
        MainActivity friends = TestSupport.drawerTo(TestSupport.signIn("device-friends-2", "Bạn Bè Hai"), 3);
        Dialog dialog = codeDialog(friends);
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("Bạn chưa nhập mã!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.input_text)).setText("ZZ0000");
        dialog.findViewById(R.id.button_ok).performClick();
        TestSupport.waitUntil("the not-found toast", 15,
                () -> "Không tìm thấy người chơi có mã này!".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle(1);
        assertTrue(MyProfile.getIngameFriends().isEmpty());
        assertTrue(GameData.friendsOf(Integer.parseInt(MyProfile.getId())).isEmpty());
        assertEquals(0, ((ListView) friends.findViewById(R.id.list_friend)).getChildCount());
    }

    @Test
    public void topicStatisticsKeepFiveTopicsAndTheOverallTotal() throws Exception {
        TestSupport.signIn("device-friends-3", "Bạn Bè Ba");
        String row = "{\"topicId\":\"%s\",\"playTimes\":%d,\"level\":%d},";
        String json = "[" + String.format(row, "s11", 1, 1) + String.format(row, "s12", 2, 2)
                + String.format(row, "s13", 3, 3) + String.format(row, "s21", 4, 4)
                + String.format(row, "s22", 5, 5) + String.format(row, "s23", 6, 6)
                + String.format(row, "s11", 7, 7) + "{\"playTimes\":40,\"level\":9}]";
        List<UserTopic> topics = DataLoader.getTopicStatisticData(json);
        assertEquals(6, topics.size());
        assertEquals("s22", topics.get(4).getTopic().getId());
        assertNull(topics.get(5).getTopic());
        assertEquals(9, topics.get(5).getLevel());

        List<UserTopic> none = DataLoader.getTopicStatisticData("[{\"playTimes\":0,\"level\":0}]");
        assertEquals(1, none.size());
        assertNull(none.get(0).getTopic());
    }

    /** Opens the add-by-code dialog from the friends screen and checks that it shows my own code. */
    private static Dialog codeDialog(MainActivity friends) {
        TestSupport.settle(0.5);
        friends.findViewById(R.id.button_add_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.showsText(dialog.getWindow().getDecorView(), "Mã của bạn: " + GameData.getUser(MyProfile.getId()).code));
        return dialog;
    }

}
