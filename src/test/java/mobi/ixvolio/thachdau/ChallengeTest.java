/*
 * End-to-end challenge scenarios under Robolectric. Each test seeds users, friendships, XP and
 * challenges in GameData and signs in through TestSupport. It then moves from screen to screen by
 * taking the intent the current activity started (nextStarted) and launching it (launch). Replies
 * arrive asynchronously, so waitUntil polls a condition within a time limit before the UI is
 * checked. Effects are then read back from GameData objects such as a challenge's status.
 * rightAnswer looks each question's text up in GameData to answer it correctly. StaticCache and
 * MyProfile.listMyPoints are static state shared with the app.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.Topic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StaticCache;
import stubserver.GameData;

import static mobi.ixvolio.thachdau.TestSupport.launch;
import static mobi.ixvolio.thachdau.TestSupport.nextStarted;
import static mobi.ixvolio.thachdau.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class ChallengeTest {

    /**
     * A topic row on Home leads to the options screen, whose challenge button turns the go button
     * into friend picking. The picked friend's id reaches the finding screen, the player plays
     * first, and the result screen and the server are then checked.
     */
    @Test
    public void challengeFriendFromPlayOptionsAndPlayFirst() throws Exception {
        GameData.User friend = GameData.createUser("device", "device-chal-f1", "Bạn Thách", null);
        GameData.User me = GameData.createUser("device", "device-chal-1", "Người Thách", null);
        // Added before sign-in so the friend list loaded then already holds this friend; the
        // picker reads that list, as the last part of the test shows.
        GameData.addFriend(me.id, friend.id);
        MainActivity home = TestSupport.signIn("device-chal-1", "Người Thách");

        ListView topics = (ListView) home.findViewById(R.id.list_new_topic);
        waitUntil("new topics on Home", 15, () -> topics.getCount() > 0);
        clickRow(topics, 0);
        // The intent Home started on the row click is launched as the next screen.
        MainActivity options = launch(nextStarted(home, 10));
        options.findViewById(R.id.button_challenge).performClick();
        Button go = (Button) options.findViewById(R.id.button_go_play);
        // Expected label once the challenge button has been tapped.
        assertEquals("CHỌN BẠN BÈ", go.getText().toString());
        go.performClick();
        // Kept so the picker can be launched again later with the cached friend list removed.
        Intent pick = nextStarted(options, 10);
        MainActivity picker = launch(pick);

        // the search, once cleared, lists and opens the picker's own friends again
        ListView friends = (ListView) picker.findViewById(R.id.list_friend_ingame);
        EditText search = (EditText) picker.findViewById(R.id.text_search);
        // Waits for the adapter and exactly one row, the friend added above.
        waitUntil("the friend list", 10, () -> friends.getAdapter() != null && friends.getCount() == 1);
        // A query matching no name empties the list with no wait, so filtering takes effect at
        // once; clearing it must bring the row back.
        search.setText("zzz");
        assertEquals(0, friends.getCount());
        search.setText("");
        assertEquals(1, friends.getCount());
        clickRow(friends, 0);
        Intent finding = nextStarted(picker, 10);
        // The friend's id reaches the finding screen as a string extra.
        assertEquals(String.valueOf(friend.id), finding.getStringExtra("key_opponent_id"));

        PlayFindingScreenActivity waiting = launch(finding);
        TextView status = (TextView) waiting.findViewById(R.id.text_loading_status);
        View startFirst = waiting.findViewById(R.id.button_start_first);
        // The start-first button appearing shows the reply has been handled; the status text is
        // checked only after it.
        waitUntil("the 82 reply", 15, () -> startFirst.getVisibility() == View.VISIBLE);
        assertEquals("Không online, cứ chơi trước đi cũng được", status.getText().toString());
        startFirst.performClick();
        SoloPlayActivity play = launch(nextStarted(waiting, 20));

        // Seven right answers; the returned intent is the one started after the last answer.
        Intent result = playRounds(play);
        // The first player's result intent carries the literal "?".
        assertEquals("?", result.getStringExtra("key_my_match_result"));
        MainActivity resultScreen = launch(result);
        TextView reward = (TextView) resultScreen.findViewById(R.id.text_reward);
        // The reward text is filled in later, so it is polled rather than read once.
        waitUntil("the result", 10, () -> "+?".equals(reward.getText().toString()));
        // The final score shown equals the score the play screen put in the intent.
        assertEquals(result.getStringExtra("key_match_score"),
                ((TextView) resultScreen.findViewById(R.id.text_my_final_score)).getText().toString());
        // GameData now holds exactly one challenge for the friend.
        assertEquals(1, GameData.challengesFor(friend.id).size());

        // Without the friend list from sign-in, the picker shows its empty state, not a spinner.
        String friendsJson = StaticCache.JSON_INGAME_FRIEND;
        // StaticCache is static and shared by every test, so the old value is put back in finally
        // even if the check fails.
        StaticCache.JSON_INGAME_FRIEND = null;
        try {
            // Same picker intent as before, now without a cached friend list.
            MainActivity none = launch(pick);
            // Child 1 of the fragment's root must be gone; in ProgressFragment's layout that index
            // holds the progress spinner.
            assertEquals(View.GONE, ((ViewGroup) none.fragment.getView()).getChildAt(1).getVisibility());
        } finally {
            StaticCache.JSON_INGAME_FRIEND = friendsJson;
        }
    }

    /**
     * The challenge is created after sign-in and reaches the player through a push. Accepting it
     * leads to play as the second player, whose result screen shows the opponent's recorded
     * points.
     */
    @Test
    public void acceptPushedChallengeAndPlaySecond() throws Exception {
        GameData.User challenger = GameData.createUser("device", "device-chal-f2", "Đối Thủ Hai", null);
        GameData.User me = GameData.createUser("device", "device-chal-2", "Người Nhận", null);
        MainActivity home = TestSupport.signIn("device-chal-2", "Người Nhận");
        GameData.Challenge c = GameData.addChallenge(challenger.id, me.id, "s11", GameData.newMatchId());

        // Push payload: challenger id, challenge id, topic, name and avatar joined by commas; the
        // dialog it raises is checked next.
        TestSupport.push(2, challenger.id + "," + c.id + ",s11," + challenger.name + "," + challenger.avatar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(challenger.name + "\nthách đấu bạn",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        PlayFindingScreenActivity waiting = launch(nextStarted(home, 10));
        SoloPlayActivity play = launch(nextStarted(waiting, 20));

        Intent result = playRounds(play);
        // The second player's result intent carries "1".
        assertEquals("1", result.getStringExtra("key_my_match_result"));
        MainActivity resultScreen = launch(result);
        // Points the opponent scored per question when playing first; their sum is the expected
        // total.
        List<Integer> opponent = GameData.getMatch(c.matchId).firstPoints;
        int total = 0;
        for (int p : opponent) total += p;
        TextView opFinal = (TextView) resultScreen.findViewById(R.id.text_op_final_score);
        String expected = String.valueOf(total);
        waitUntil("the opponent's total", 10, () -> expected.equals(opFinal.getText().toString()));
        // The seven per-question cells: a recorded 0 is shown as "-", so points 12, 0, ... read
        // "12", "-", ....
        int[] cells = {R.id.text_op_score_1, R.id.text_op_score_2, R.id.text_op_score_3, R.id.text_op_score_4,
                R.id.text_op_score_5, R.id.text_op_score_6, R.id.text_op_score_7};
        for (int i = 0; i < 7; i++) {
            assertEquals(opponent.get(i) == 0 ? "-" : String.valueOf(opponent.get(i)),
                    ((TextView) resultScreen.findViewById(cells[i])).getText().toString());
        }
        // Read without polling, after the wait above has shown the opponent's total.
        assertEquals("thắng", ((TextView) resultScreen.findViewById(R.id.text_vs)).getText().toString());
        assertEquals("+60", ((TextView) resultScreen.findViewById(R.id.text_reward)).getText().toString());
        // The challenge object from GameData is marked done once the second player finishes.
        assertEquals("done", c.status);
    }

    /**
     * A friend row's challenge button opens a topic picker listing every sub-topic; picking the
     * first sends a challenge on that topic.
     */
    @Test
    public void newPlayerIsOfferedSubTopicsToChallengeAFriendOn() throws Exception {
        GameData.User friend = GameData.createUser("device", "device-chal-f5", "Bạn Mới", null);
        GameData.User me = GameData.createUser("device", "device-chal-5", "Người Mới", null);
        GameData.addFriend(me.id, friend.id);
        StaticCache.JSON_HOT_TOPIC = null;                  // a new process, before the topics' hot tab
        MainActivity friends = TestSupport.drawerTo(TestSupport.signIn("device-chal-5", "Người Mới"), 3);
        ListView list = (ListView) friends.findViewById(R.id.list_friend);
        // Counts on-screen rows, which must be the one friend.
        waitUntil("the friend", 10, () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.button_challenge).performClick();
        MainActivity picker = launch(nextStarted(friends, 10));

        ListView topics = (ListView) picker.findViewById(R.id.list_my_topic);
        waitUntil("the topics", 10, () -> topics.getAdapter() != null && topics.getCount() > 0);
        // One row per known sub-topic, and each row's id must resolve through getSubtopicById.
        assertEquals(StaticCache.allSubTopics.size(), topics.getCount());
        for (int i = 0; i < topics.getCount(); i++) {
            assertNotNull(StaticCache.getSubtopicById(((Topic) topics.getItemAtPosition(i)).getId()));
        }
        clickRow(topics, 0);
        PlayFindingScreenActivity waiting = launch(nextStarted(picker, 10));
        // Waiting for start-first means the challenge has reached GameData before it is read
        // below.
        waitUntil("the 82 reply", 15, () -> waiting.findViewById(R.id.button_start_first).getVisibility() == View.VISIBLE);
        // The sent challenge carries the first row's topic id.
        assertEquals(((Topic) topics.getItemAtPosition(0)).getId(), GameData.challengesFor(friend.id).get(0).topicId);

        // No challenge received yet: the list of all challenges shows its empty state.
        MainActivity all = launch(new Intent(friends, MainActivity.class).putExtra("key_display_fragment_index", 28));
        // The fragment in content_container is cast to ProgressFragment to reach its empty view.
        mobi.ixvolio.thachdau.widget.ProgressFragment challenges = (mobi.ixvolio.thachdau.widget.ProgressFragment)
                all.getFragmentManager().findFragmentById(R.id.content_container);
        // isShown is true only when the empty view and all its ancestors are visible, so the
        // content area must also be shown rather than the spinner.
        waitUntil("the challenges' empty state", 5, () -> challenges.getEmptyView().isShown());
    }

    /**
     * Declines one challenge from the Home list and one from a push, then challenges a friend who
     * declines while the challenger waits.
     */
    @Test
    public void declineFromHomeListAndPushAndBeDeclinedWhileWaiting() throws Exception {
        GameData.User a = GameData.createUser("device", "device-chal-f3", "Thách Một", null);
        GameData.User b = GameData.createUser("device", "device-chal-f4", "Thách Hai", null);
        GameData.User me = GameData.createUser("device", "device-chal-3", "Người Từ Chối", null);
        // XP on s13 matches the topic the later assertion expects on the challenge sent to a.
        GameData.addXp(me.id, "s13", 10);
        // Both challenges exist before sign-in, so Home lists two.
        GameData.Challenge c1 = GameData.addChallenge(a.id, me.id, "s21", GameData.newMatchId());
        GameData.Challenge c2 = GameData.addChallenge(b.id, me.id, "s22", GameData.newMatchId());
        MainActivity home = TestSupport.signIn("device-chal-3", "Người Từ Chối");
        ListView challenges = (ListView) home.findViewById(R.id.list_challenge);
        waitUntil("two challenges on Home", 10, () -> challenges.getCount() == 2);

        clickRow(challenges, 0);
        assertEquals(a.name + "\nthách đấu bạn",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        // Cancel removes the row at once; the decline's arrival in GameData is polled separately.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        assertEquals(1, challenges.getCount());
        waitUntil("the listed challenge declined", 10, () -> "rejected".equals(c1.status));

        // the push's refresh of Home races the decline message, so only the server is checked here
        TestSupport.push(2, b.id + "," + c2.id + ",s22," + b.name + "," + b.avatar);
        // The latest dialog here is the one the push raised.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        waitUntil("the pushed challenge declined", 10, () -> "rejected".equals(c2.status));

        // friend first: pick a topic, then the friend declines while the challenger waits
        AppHelper.pickTopic(home, String.valueOf(a.id));
        MainActivity picker = launch(nextStarted(home, 10));
        ListView topics = (ListView) picker.findViewById(R.id.list_my_topic);
        waitUntil("the topics", 10, () -> topics.getCount() > 0);
        clickRow(topics, 0);
        PlayFindingScreenActivity waiting = launch(nextStarted(picker, 10));
        waitUntil("the 82 reply", 15,
                () -> waiting.findViewById(R.id.button_start_first).getVisibility() == View.VISIBLE);
        // The first challenge GameData holds for a is the one just sent.
        GameData.Challenge sent = GameData.challengesFor(a.id).get(0);
        assertEquals("s13", sent.topicId);
        // Carries a's name and the sent challenge's id; the toast and the finishing waiting screen
        // are expected straight after, without polling.
        TestSupport.push(7, a.name + "," + sent.id);
        assertEquals(a.name + " đã từ chối thách đấu của bạn!", ShadowToast.getTextOfLatestToast());
        assertTrue(waiting.isFinishing());
    }

    /**
     * The challenge is removed from GameData after Home has listed it, so accepting the stale row
     * meets a server that no longer has it.
     */
    @Test
    public void acceptingARemovedChallengeSaysItWasCancelled() throws Exception {
        GameData.User a = GameData.createUser("device", "device-chal-f5", "Thách Hủy", null);
        GameData.User me = GameData.createUser("device", "device-chal-4", "Người Chậm", null);
        GameData.Challenge c = GameData.addChallenge(a.id, me.id, "s12", GameData.newMatchId());
        MainActivity home = TestSupport.signIn("device-chal-4", "Người Chậm");
        ListView challenges = (ListView) home.findViewById(R.id.list_challenge);
        waitUntil("the challenge on Home", 10, () -> challenges.getCount() == 1);
        GameData.removeChallenge(c.id);

        clickRow(challenges, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        PlayFindingScreenActivity waiting = launch(nextStarted(home, 10));
        // The latest dialog may still be the accept dialog, so the wait checks for a text view
        // holding the cancellation message.
        waitUntil("the 95 dialog", 15, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text) instanceof TextView
                && "Thách đấu đã bị hủy bỏ!".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Confirming the message closes the finding screen.
        assertTrue(waiting.isFinishing());
    }

    /**
     * Uses x2 on the first of two answered questions and compares the two score entries, then lets
     * the third question's timer run out.
     */
    @Test
    public void x2CountsForItsOwnQuestionAndATimedOutQuestionTakesNoAnswer() throws Exception {
        GameData.User challenger = GameData.createUser("device", "device-chal-f6", "Đối Thủ Sáu", null);
        GameData.User me = GameData.createUser("device", "device-chal-6", "Người Hết Giờ", null);
        MainActivity home = TestSupport.signIn("device-chal-6", "Người Hết Giờ");
        GameData.Challenge c = GameData.addChallenge(challenger.id, me.id, "s11", GameData.newMatchId());
        TestSupport.push(2, challenger.id + "," + c.id + ",s11," + challenger.name + "," + challenger.avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        PlayFindingScreenActivity waiting = launch(nextStarted(home, 10));
        SoloPlayActivity play = launch(nextStarted(waiting, 20));

        View first = play.findViewById(R.id.button_answer_1);
        TextView question = (TextView) play.findViewById(R.id.text_question_content);
        TextView timer = (TextView) play.findViewById(R.id.text_timer);
        int[] buttons = {R.id.button_answer_1, R.id.button_answer_2, R.id.button_answer_3, R.id.button_answer_4};
        int secondsLeft = 0;
        for (int round = 0; round < 2; round++) {
            int answered = round + 1;
            // A click listener on answer 1 marks a question as open for answers.
            waitUntil("round " + answered, 30, first::hasOnClickListeners);
            if (round == 0) play.findViewById(R.id.image_x2).performClick();
            // Timer read just before answering, capped at 10.
            secondsLeft = Math.min(10, Integer.parseInt(timer.getText().toString()));
            play.findViewById(buttons[rightAnswer(question.getText().toString())]).performClick();
            // One entry per answered question, so the size equals the round count once scored.
            waitUntil("round " + answered + "'s score", 10, () -> MyProfile.listMyPoints.size() == answered);
        }
        // secondsLeft is from the second round, so with 7 seconds left the second entry must
        // exceed the first by 17.
        assertEquals(10 + secondsLeft, MyProfile.listMyPoints.get(1) - MyProfile.listMyPoints.get(0));

        waitUntil("round 3", 30, first::hasOnClickListeners);
        waitUntil("round 3's last second", 20, () -> "0".equals(timer.getText().toString()));
        // Runs the main looper past the last second so the timer's end handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // to the timer's end
        assertFalse("answers close when the time runs out", first.hasOnClickListeners());
    }

    /** Answers the seven questions right and returns the result screen's intent. */
    private static Intent playRounds(SoloPlayActivity play) {
        int[] buttons = {R.id.button_answer_1, R.id.button_answer_2, R.id.button_answer_3, R.id.button_answer_4};
        TextView question = (TextView) play.findViewById(R.id.text_question_content);
        for (int round = 0; round < 7; round++) {
            // Each question arrives asynchronously; its answers are open once button 1 has a click
            // listener.
            waitUntil("round " + (round + 1), 30, () -> play.findViewById(buttons[0]).hasOnClickListeners());
            // rightAnswer's value is a 0-based index into buttons.
            play.findViewById(buttons[rightAnswer(question.getText().toString())]).performClick();
        }
        // The screen started after the seventh answer, allowed up to 30 seconds.
        return nextStarted(play, 30);
    }

    /**
     * Searches every sub-topic's questions in GameData for the exact question text and returns its
     * "right" field; the first match wins if texts repeat, and text that is not found fails the
     * test.
     */
    private static int rightAnswer(String content) {
        for (JsonObject t : GameData.subTopics(null)) {
            for (JsonObject q : GameData.questionsFor(t.get("id").getAsString())) {
                if (q.get("content").getAsString().equals(content)) return q.get("right").getAsInt();
            }
        }
        throw new AssertionError("unknown question " + content);
    }

    static void clickRow(ListView list, int position) {
        // getChildAt takes on-screen child indexes, which equal adapter positions only while the
        // first visible row is 0; the wait covers rows not yet laid out.
        waitUntil("row " + position, 10, () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

}
