/*
 * Checks, under Robolectric and StubRunner, that a match-over push opens that match's result, that
 * a tower climb ends on its result and weekly ranking, and that the tower rules screen starts a
 * climb whose clock stops on timeout and on giving up. Each test signs in through TestSupport
 * under its own device id and seeds or reads server state through GameData. It clicks through the
 * screens, catching each intent a click starts with TestSupport.nextStarted and opening it with
 * TestSupport.launch. Loading is awaited with TestSupport.waitUntil, and showsMatch and dialogOf
 * hold the checks shared by the result paths.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mobi.ixvolio.thachdau.fragment.TowerRankingFragment;
import mobi.ixvolio.thachdau.fragment.TowerResultFragment;
import mobi.ixvolio.thachdau.fragment.ViewResultFragment;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.TowerRanking;
import mobi.ixvolio.thachdau.util.StaticCache;
import stubserver.GameData;

import static mobi.ixvolio.thachdau.PlayMatchTest.ANSWERS;
import static mobi.ixvolio.thachdau.PlayMatchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the match-over notice and the finished match's result; climbing the tower to its result and ranking. */
@RunWith(StubRunner.class)
public class TowerAndResultTest {

    @Test
    public void matchOverNoticeOpensThatMatchsResult() throws Exception {
        MainActivity home = TestSupport.signIn("device-result-1", "Khánh Linh");
        // GameData.saveMatch takes the player as an int, so the profile's string id is parsed; a
        // non-numeric id fails here.
        int me = Integer.parseInt(MyProfile.getId());
        // The nanoTime suffix keeps this match apart from any saved by earlier runs in the same
        // JVM, and topicName is read from the cache so the push text and the expected notice use
        // the same name.
        String matchId = "m-view-" + System.nanoTime(), topicName = StaticCache.getSubtopicById("s12").getTopic().getName();
        // Zero points show as "-" in showsMatch, and the per-round sums give the final scores it
        // expects: mine 20+11+0+19+14+0+36 = 100, the opponent's 10+0+15+12+0+18+30 = 85. Opponent
        // 1003 and subtopic s12 come back later in the challenge intent.
        GameData.saveMatch(matchId, "s12", 1003, Arrays.asList(10, 0, 15, 12, 0, 18, 30), 20,
                me, Arrays.asList(20, 11, 0, 19, 14, 0, 36), 18);
        MyProfile.getCurrentOpponent().setName("Đối thủ trước");   // the last match played on the device
        // The device's own last points become a lone 5, which shows up nowhere in the checks, so
        // the result screen's numbers have to come from the seeded match.
        MyProfile.listMyPoints.clear();
        MyProfile.listMyPoints.add(5);

        // Type 3 marks a match-over notice, and data packs the match id, the opponent's name and
        // the topic name, comma-separated; the expected notice text is built from the last two.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("args", "{\"type\":3,\"data\":\"" + matchId + ",Thu Trang," + topicName + "\"}");
        // The platform's delivery: Robolectric doesn't route broadcasts to this build's manifest receivers.
        new GcmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        // dialogOf waits for the dialog whose base context is this activity, because dialogs left
        // by earlier tests may still be showing.
        Dialog notice = dialogOf(home);
        // The reward of 60 in the notice matches the "+60" that showsMatch expects on the result
        // screen.
        assertEquals("Bạn đã thắng Thu Trang trong " + topicName + ". Thưởng 60 vàng.", text(notice.findViewById(R.id.text)));
        assertEquals("Xem kết quả", text(notice.findViewById(R.id.button_ok)));
        notice.findViewById(R.id.button_ok).performClick();

        // Tapping "Xem kết quả" has to start a MainActivity whose content container holds
        // ViewResultFragment.
        MainActivity result = TestSupport.launch(TestSupport.nextStarted(home, 5));
        assertTrue(result.getFragmentManager().findFragmentById(R.id.content_container) instanceof ViewResultFragment);
        showsMatch(result);
        // Challenging from the result carries the saved match's opponent and subtopic on to the
        // next screen.
        result.findViewById(R.id.button_challenge).performClick();
        Intent challenge = TestSupport.nextStarted(result, 5);
        assertEquals("1003", challenge.getStringExtra("key_opponent_id"));
        assertEquals("s12", challenge.getStringExtra("key_topic_id"));

        // The notification's tap while the app is closed: MainActivity starts with key_view_match_id.
        showsMatch(TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_view_match_id", matchId)));

        // A match the server doesn't have: the screen stops loading.
        MainActivity gone = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("key_view_match_id", "m-gone-" + System.nanoTime()));
        // The result screen is a ProgressFragment, so a match the server lacks shows up as its
        // empty view being shown, not as an exception.
        mobi.ixvolio.thachdau.widget.ProgressFragment missing = (mobi.ixvolio.thachdau.widget.ProgressFragment)
                gone.getFragmentManager().findFragmentById(R.id.content_container);
        TestSupport.waitUntil("the result's empty state", 15, () -> missing.getEmptyView().isShown());
    }

    @Test
    public void towerRunEndsAfterThreeWrongAnswersOnItsResultAndRanking() throws Exception {
        MainActivity home = TestSupport.signIn("device-tower-1", "Phương Thảo");
        home.findViewById(R.id.button_climb_tower).performClick();
        MainActivity instructions = TestSupport.launch(TestSupport.nextStarted(home, 5));
        assertEquals("Leo tháp trí tuệ", text(instructions, R.id.text_action_bar));
        instructions.findViewById(R.id.button_start).performClick();
        ClimbTowerActivity tower = TestSupport.launch(TestSupport.nextStarted(instructions, 5));

        // Three false picks end the run on the fifth question: before each question the wrong
        // count reads 0, 0, 1, 1, 2, and the fifth pick makes it 3.
        boolean[] picks = {true, false, true, false, false};
        int wrong = 0;
        for (int i = 0; i < picks.length; i++) {
            View first = tower.findViewById(R.id.button_answer_1);
            TestSupport.waitUntil("question " + (i + 1), 30, first::hasOnClickListeners);
            // Header and question label agree, also after a wrong answer: every question is a floor.
            assertEquals("Tầng " + (i + 1), text(tower, R.id.text_num_floor));
            assertEquals("Tầng " + (i + 1), text(tower, R.id.text_round));
            assertEquals("Sai: " + wrong + "/3", text(tower, R.id.text_num_wrong_ans));
            int right = PlayMatchTest.rightAnswer(text(tower, R.id.text_question_content));
            // A wrong pick shifts the right index by three, mod 4, so it is never the right one:
            // right 0 picks ANSWERS[3], right 2 picks ANSWERS[1].
            tower.findViewById(ANSWERS[picks[i] ? right : (right + 3) % 4]).performClick();
            if (!picks[i]) wrong++;
        }

        // No click is needed here, because the third wrong answer ends the run itself and starts
        // MainActivity with display index 22, the tower result.
        Intent resultIntent = TestSupport.nextStarted(tower, 30);
        assertEquals(22, resultIntent.getIntExtra("key_display_fragment_index", -1));
        List<GameData.User> ranking = GameData.towerRanking();
        // indexOf gives a 0-based position, so adding 1 makes the 1-based rank the screen shows; a
        // user missing from the ranking would give 0.
        int rank = ranking.indexOf(GameData.getUser(MyProfile.getId())) + 1;
        // All five questions count as floors, wrong ones included, so the best floor is 5 even
        // though the run has only two right answers.
        assertEquals(5, GameData.getUser(MyProfile.getId()).bestFloor);
        MainActivity result = TestSupport.launch(resultIntent);
        assertTrue(result.getFragmentManager().findFragmentById(R.id.content_container) instanceof TowerResultFragment);
        assertEquals("Tầng 5", text(result, R.id.text_result));
        assertEquals("5", text(result, R.id.text_best_climb));
        assertEquals("Hạng tuần này: " + rank, text(result, R.id.text_rank));
        assertEquals("+0", text(result, R.id.text_reward));

        result.findViewById(R.id.button_ranking).performClick();
        MainActivity week = TestSupport.launch(TestSupport.nextStarted(result, 5));
        assertTrue(week.getFragmentManager().findFragmentById(R.id.content_container) instanceof TowerRankingFragment);
        ListView list = (ListView) week.findViewById(R.id.list_topic_ranking);
        TestSupport.waitUntil("the week's ranking", 15, () -> list.getAdapter() != null);
        // The week's list must hold exactly one row per user in the server's tower ranking, in the
        // same order, since row rank - 1 is read as mine.
        assertEquals(ranking.size(), list.getAdapter().getCount());
        TowerRanking mine = (TowerRanking) list.getAdapter().getItem(rank - 1);
        assertEquals(MyProfile.getId(), mine.getUser().getId());
        View row = list.getAdapter().getView(rank - 1, null, list);
        // On my own row text_label is visible, and my score is the floor reached, 5.
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_label).getVisibility());
        assertEquals("5", text(row.findViewById(R.id.text_score)));
        // The first-ranked row shows a reward of 500, while this run's result showed +0.
        assertEquals("500", text(list.getAdapter().getView(0, null, list).findViewById(R.id.text_reward)));
    }

    @Test
    public void towerRulesScreenStartsTheClimbWhoseClockStopsOnTimeoutAndOnGivingUp() throws Exception {
        MainActivity home = TestSupport.signIn("device-tower-2", "Quốc Bảo");
        // key_play_type 1 selects the tower's rules; the title and rule text asserted next confirm
        // it.
        PlayInstructionsActivity rules = TestSupport.launch(new Intent(home, PlayInstructionsActivity.class)
                .putExtra("key_play_type", 1));
        assertEquals("THÁP TRÍ TUỆ", text(rules, R.id.text_title));
        assertTrue(text(rules, R.id.text_rule).startsWith("HƯỚNG DẪN:\n- Leo tháp"));
        rules.findViewById(R.id.button_start).performClick();
        ClimbTowerActivity tower = TestSupport.launch(TestSupport.nextStarted(rules, 5));

        View first = tower.findViewById(R.id.button_answer_1);
        TestSupport.waitUntil("question 1", 30, first::hasOnClickListeners);
        // When the timer shows "0", idling one more second reaches the end of the question's time,
        // and then the answers must have lost their click listeners.
        TestSupport.waitUntil("question 1's last second", 20, () -> "0".equals(text(tower, R.id.text_timer)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // to the timer's end
        assertFalse("answers close when the time runs out", first.hasOnClickListeners());

        // After the timeout the next question opens by itself, and its listeners returning marks
        // question 2.
        TestSupport.waitUntil("question 2", 30, first::hasOnClickListeners);
        tower.onBackPressed();
        // Pressing back asks for confirmation, and OK on the latest dialog gives up the climb.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Twelve idle seconds pass after giving up, and the timer must not read "0", so the clock
        // has to have stopped rather than kept running to a timeout.
        assertNotEquals("no timeout answer after giving up", "0", text(tower, R.id.text_timer));
    }

    /** The seeded match: Thu Trang's and my per-round points, and my win. */
    private static void showsMatch(MainActivity result) {
        // The opponent's name appearing is the sign that the match has loaded, so the cell checks
        // below don't read an empty screen.
        TestSupport.waitUntil("the match", 15, () -> "Thu Trang".equals(text(result, R.id.text_opponent_name)));
        // The short label keeps only the first word of "Thu Trang".
        assertEquals("Thu", text(result, R.id.text_op_name_score));
        String[] mine = {"20", "11", "-", "19", "14", "-", "36"}, theirs = {"10", "-", "15", "12", "-", "18", "30"};
        int[] myCells = {R.id.text_my_score_1, R.id.text_my_score_2, R.id.text_my_score_3, R.id.text_my_score_4,
                R.id.text_my_score_5, R.id.text_my_score_6, R.id.text_my_score_7};
        int[] opCells = {R.id.text_op_score_1, R.id.text_op_score_2, R.id.text_op_score_3, R.id.text_op_score_4,
                R.id.text_op_score_5, R.id.text_op_score_6, R.id.text_op_score_7};
        for (int i = 0; i < 7; i++) {
            assertEquals(mine[i], text(result, myCells[i]));
            assertEquals(theirs[i], text(result, opCells[i]));
        }
        assertEquals("100", text(result, R.id.text_my_final_score));
        assertEquals("85", text(result, R.id.text_op_final_score));
        assertEquals("thắng", text(result, R.id.text_vs));
        assertEquals("+60", text(result, R.id.text_reward));
    }

    /** The notice the activity shows (earlier tests' screens in this JVM may show their own). */
    private static Dialog dialogOf(MainActivity activity) {
        // A one-slot array lets the waitUntil lambda hand back the dialog it finds.
        Dialog[] found = new Dialog[1];
        TestSupport.waitUntil("the notice", 5, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A dialog's context wraps the activity, so its base context is what ties it to
                // this activity; if several match, the last one listed wins.
                if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == activity) found[0] = d;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
