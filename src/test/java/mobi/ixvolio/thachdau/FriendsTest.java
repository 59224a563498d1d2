/*
 * Robolectric tests under StubRunner cover the friends screen (drawer index 3): adding a friend by
 * code, Facebook suggestions with befriend and challenge, profile pages and the parsing of topic
 * statistics. A test signs in, acts on views, then checks both what the screen shows (showsText,
 * ShadowToast) and the server state kept in GameData (friendsOf, challengesFor). codeDialog is the
 * shared step that opens the add-by-code dialog and asserts it shows my own code taken from
 * GameData. The Facebook test logs out at its end, so later tests do not start with a Facebook
 * session.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.DataLoader;
import stubserver.GameData;

import static mobi.ixvolio.thachdau.PlayMatchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class FriendsTest {

    /**
     * The text the friends screen shows while the list is empty; its presence or absence stands
     * for an empty or filled list.
     */
    static final String HINT = "Bạn có thể tìm bạn bè thông qua Facebook hoặc kết bạn qua mã code ở trên.";

    @Test
    public void friendAddedByCodeShowsInTheListAndOpensTheirProfile() throws Exception {
        MainActivity friends = TestSupport.drawerTo(TestSupport.signIn("device-friends-1", "Bạn Bè Một"), 3);
        View root = friends.getWindow().getDecorView();
        TestSupport.waitUntil("the empty list's hint", 5, () -> TestSupport.showsText(root, HINT));
        Dialog dialog = codeDialog(friends);
        ((EditText) dialog.findViewById(R.id.input_text)).setText("QB1004");
        dialog.findViewById(R.id.button_ok).performClick();

        TestSupport.waitUntil("the new friend in the list", 15, () -> TestSupport.showsText(root, "Quốc Bảo"));
        assertEquals("Đã kết bạn với Quốc Bảo", ShadowToast.getTextOfLatestToast());
        int me = Integer.parseInt(MyProfile.getId());
        TestSupport.waitUntil("the friendship on the server", 10, () -> GameData.friendsOf(me).contains(1004));
        // Once the list has a row, the empty-list hint must be gone.
        assertFalse(TestSupport.showsText(root, HINT));

        ListView list = (ListView) friends.findViewById(R.id.list_friend);
        // Child 0 is the only friend; its click starts a profile activity, which nextStarted
        // catches within 10 seconds and launch brings up.
        list.getChildAt(0).performClick();
        MainActivity profile = TestSupport.launch(TestSupport.nextStarted(friends, 10));
        View page = profile.getWindow().getDecorView();
        TestSupport.waitUntil("the profile", 15, () -> TestSupport.showsText(page, "Quốc Bảo")
                && TestSupport.showsText(page, "BỎ KẾT BẠN"));

        // My profile captions its numbers; with no match played the statistics stay at 0.
        MainActivity myProfile = TestSupport.drawerTo(profile, 0);
        View mine = myProfile.getWindow().getDecorView();
        TestSupport.waitUntil("my profile", 10, () -> TestSupport.showsText(mine, "Bạn bè"));
        assertEquals("1", text(myProfile, R.id.text_num_friend));
        // Each caption is passed as the assertion message, so a failure names the missing caption.
        for (String caption : new String[]{"Thành tựu", "Thắng (%)", "Hòa (%)", "Thua (%)", "Điểm TB", "Thời gian TB"}) {
            assertTrue(caption, TestSupport.showsText(mine, caption));
        }
        assertEquals("0", text(myProfile, R.id.text_win_number));
        assertEquals("0", text(myProfile, R.id.text_avg_time));
    }

    @Test
    public void emptyAndUnknownCodesAddNobody() throws Exception {
        MainActivity friends = TestSupport.drawerTo(TestSupport.signIn("device-friends-2", "Bạn Bè Hai"), 3);
        Dialog dialog = codeDialog(friends);
        // OK with nothing typed must only toast and keep the dialog open.
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("Bạn chưa nhập mã!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // An unknown code and my own code must both end in the same not-found toast.
        for (String code : new String[]{"ZZ0000", GameData.getUser(MyProfile.getId()).code}) {  // unknown, my own
            // The count is taken before each click, so the wait sees a new toast even when its
            // text equals the previous one.
            int toasts = ShadowToast.shownToastCount();
            ((EditText) dialog.findViewById(R.id.input_text)).setText(code);
            dialog.findViewById(R.id.button_ok).performClick();
            TestSupport.waitUntil("the not-found toast", 15, () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Không tìm thấy người chơi có mã này!", ShadowToast.getTextOfLatestToast());
        }
        // settle lets any late response land before checking that no friend was added locally, on
        // the server or in the list.
        TestSupport.settle(1);
        assertTrue(MyProfile.getIngameFriends().isEmpty());
        assertTrue(GameData.friendsOf(Integer.parseInt(MyProfile.getId())).isEmpty());
        assertEquals(0, ((ListView) friends.findViewById(R.id.list_friend)).getChildCount());
    }

    @Test
    public void topicStatisticsKeepFiveTopicsAndTheOverallTotal() throws Exception {
        TestSupport.signIn("device-friends-3", "Bạn Bè Ba");
        // Each row ends in a comma, so the last element, one with no topicId, closes the array;
        // that row is the overall total.
        String row = "{\"topicId\":\"%s\",\"playTimes\":%d,\"level\":%d},";
        String json = "[" + String.format(row, "s11", 1, 1) + String.format(row, "s12", 2, 2)
                + String.format(row, "s13", 3, 3) + String.format(row, "s21", 4, 4)
                + String.format(row, "s22", 5, 5) + String.format(row, "s23", 6, 6)
                + String.format(row, "s11", 7, 7) + "{\"playTimes\":40,\"level\":9}]";
        // Seven topic rows, with s11 twice, plus the total yield six entries: the fifth is s22,
        // the fifth row of the input, and the last is the total with no topic and its level 9.
        List<UserTopic> topics = DataLoader.getTopicStatisticData(json);
        assertEquals(6, topics.size());
        assertEquals("s22", topics.get(4).getTopic().getId());
        assertNull(topics.get(5).getTopic());
        assertEquals(9, topics.get(5).getLevel());

        // With only the total row, the result is that one entry with no topic.
        List<UserTopic> none = DataLoader.getTopicStatisticData("[{\"playTimes\":0,\"level\":0}]");
        assertEquals(1, none.size());
        assertNull(none.get(0).getTopic());
    }

    @Test
    public void facebookFriendsArePlayersToBefriendAndChallenge() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_authentication).performClick();
        MainActivity home = TestSupport.connectedHome(login);
        int me = Integer.parseInt(MyProfile.getId());
        // 1002 (Hoàng Long) is dropped from my friends first, so the add-friend click below has an
        // effect that the server check can see.
        GameData.removeFriend(me, 1002);
        MainActivity friends = TestSupport.drawerTo(home, 3);
        friends.findViewById(R.id.button_suggest_friend).performClick();
        MainActivity suggestions = TestSupport.follow(friends);
        ListView list = (ListView) suggestions.findViewById(R.id.list_friend);
        TestSupport.waitUntil("Hoàng Long", 10, () -> TestSupport.showsText(list, "Hoàng Long"));
        View row = TestSupport.findText(list, "Hoàng Long");
        while (row.getParent() != list) row = (View) row.getParent();

        row.findViewById(R.id.button_add_friend).performClick();
        TestSupport.waitUntil("the friendship on the server", 10, () -> GameData.friendsOf(me).contains(1002));
        // The count is taken first, so a rise of exactly one proves a single challenge was sent.
        int challenges = GameData.challengesFor(1002).size();
        row.findViewById(R.id.button_challenge).performClick();
        MainActivity picker = TestSupport.launch(TestSupport.nextStarted(suggestions, 10));
        ListView topics = (ListView) picker.findViewById(R.id.list_my_topic);
        // Picks the first topic in the picker, which starts the waiting screen.
        ChallengeTest.clickRow(topics, 0);
        PlayFindingScreenActivity waiting = TestSupport.launch(TestSupport.nextStarted(picker, 10));
        TestSupport.waitUntil("the 82 reply", 15, () -> waiting.findViewById(R.id.button_start_first).getVisibility() == View.VISIBLE);
        assertEquals(challenges + 1, GameData.challengesFor(1002).size());
        // Logs out of Facebook so the session does not carry into later tests.
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void leavingAProfileBeforeItsTopicStatisticsArriveIsNoCrash() throws Exception {
        // The user is created before signing in, with XP in two topics, so the profile has
        // statistics to draw.
        GameData.User me = GameData.createUser("device", "device-friends-left", "Bạn Bè Rời", null);
        for (String topic : new String[]{"s11", "s12"}) GameData.addXp(me.id, topic, 100);   // a chart to draw
        MainActivity main = TestSupport.signIn("device-friends-left", "Bạn Bè Rời");
        // Two MainActivity intents with different display-fragment indexes; the second also names
        // my own user id and name.
        for (Intent intent : new Intent[]{
                new Intent(main, MainActivity.class).putExtra("key_display_fragment_index", 1),
                new Intent(main, MainActivity.class).putExtra("key_display_fragment_index", 16)
                        .putExtra("key_user_id", MyProfile.getId()).putExtra("key_user_name", "Bạn Bè Rời")}) {
            // The activity is built, sends its requests and is torn down while this thread holds
            // GameData.class's monitor.
            synchronized (GameData.class) {                   // the stand-in answers once the user has left
                ActivityController<MainActivity> profile = Robolectric.buildActivity(MainActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();      // the profile sends its requests
                profile.pause().stop().destroy();
            }
            // Outside the monitor, replies reach an activity already destroyed; the test passes if
            // nothing throws.
            TestSupport.settle(1);
        }
    }

    /** Opens the add-by-code dialog from the friends screen and checks that it shows my own code. */
    private static Dialog codeDialog(MainActivity friends) {
        // Waits half a second before clicking so the friends screen has finished drawing.
        TestSupport.settle(0.5);
        friends.findViewById(R.id.button_add_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must show my own code as GameData holds it.
        assertTrue(TestSupport.showsText(dialog.getWindow().getDecorView(), "Mã của bạn: " + GameData.getUser(MyProfile.getId()).code));
        return dialog;
    }

}
