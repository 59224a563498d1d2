/*
 * Robolectric tests of a live match against the stubserver: the play-now and quick-play paths
 * through the options, finding and play activities, the 50:50 help, forfeiting with back, and the
 * result screen. The play-now test answers seven rounds, computing each round's expected points
 * from the timer, and compares them with the points GameData stored and with the result screen.
 * rightAnswer finds each question's right index in GameData by its text, ANSWERS maps that index
 * to a button, and waitForRound gates every answer on the round being open.
 */
package mobi.ixvolio.thachdau;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mobi.ixvolio.thachdau.fragment.PlayResultFragment;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.UserTopic;
import stubserver.GameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 10: quick play and play-now live matches against the stand-in's opponent, and the result screen. */
@RunWith(StubRunner.class)
public class PlayMatchTest {

    /**
     * Answer buttons in index order, so the 0-based right index that rightAnswer returns selects
     * its button here.
     */
    static final int[] ANSWERS = {R.id.button_answer_1, R.id.button_answer_2, R.id.button_answer_3,
            R.id.button_answer_4};

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                  // as the start runs: the result's gallery decodes files
    public void playNowMatchOfSevenRoundsEndsOnTheResultWithTheServersScore() throws Exception {
        MainActivity home = TestSupport.signIn("device-play-1", "Bảo Ngọc");
        ListView topics = (ListView) home.findViewById(R.id.list_new_topic);
        // Home's list adapter is set only once its topics arrive, so the test waits for it before
        // reading item 0.
        TestSupport.waitUntil("Home's new topics", 15, () -> topics.getAdapter() != null);
        UserTopic topic = (UserTopic) topics.getAdapter().getItem(0);
        String topicId = topic.getTopic().getId();
        // The XP is added after Home loaded but before the match, so the finding screen's ranking
        // check sees it and shows the crown.
        GameData.addXp(Integer.parseInt(MyProfile.getId()), topicId, 5000);   // first in the topic's ranking
        // Tapping the first topic starts the options screen, which is taken from the started
        // intents within 5 s and launched.
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        MainActivity options = TestSupport.launch(TestSupport.nextStarted(home, 5));
        Button go = (Button) options.findViewById(R.id.button_go_play);
        assertEquals("VÀO CHƠI", go.getText().toString());
        go.performClick();

        PlayFindingScreenActivity finding = TestSupport.launch(TestSupport.nextStarted(options, 5));
        TestSupport.waitUntil("my crown on the topic", 10,
                () -> finding.findViewById(R.id.image_top).getVisibility() == View.VISIBLE);
        // The play screen starts once an opponent is paired, and the wait allows up to 30 s.
        PlayActivity play = TestSupport.launch(TestSupport.nextStarted(finding, 30));
        // The expected name is read from GameData by the id the app stored for its current
        // opponent.
        String opponentName = GameData.getUser(MyProfile.getCurrentOpponent().getId()).name;
        assertEquals(opponentName, text(finding, R.id.text_opponent_name));
        assertEquals(topic.getTopic().getName(), text(finding, R.id.text_topic));
        assertEquals(opponentName, text(play, R.id.text_opponent_name));

        int[] expected = new int[7];
        for (int round = 0; round < 7; round++) {
            waitForRound(play, round);
            // Round 1 uses x2, round 2 is answered wrongly, and every other round is answered
            // rightly.
            boolean x2 = round == 1, right = round != 2;
            if (x2) play.findViewById(R.id.image_x2).performClick();
            // The first tick reads 11 s while the looper's clock stands still; the server counts at most 10.
            int secondsLeft = Math.min(10, Integer.parseInt(text(play, R.id.text_timer)));
            int rightAnswer = rightAnswer(text(play, R.id.text_question_content));
            // A wrong answer takes the next button round the ring, so a right index of 3 clicks
            // button 0.
            play.findViewById(ANSWERS[right ? rightAnswer : (rightAnswer + 1) % 4]).performClick();
            // Points are (10 + seconds left), doubled for x2 and doubled again in round 6: 8 s
            // left in round 1 gives 18 * 2 = 36, 9 s in round 6 gives 19 * 2 = 38, and round 2
            // gives 0.
            expected[round] = right ? (10 + secondsLeft) * (x2 ? 2 : 1) * (round == 6 ? 2 : 1) : 0;
        }

        Intent resultIntent = TestSupport.nextStarted(play, 30);
        // The match ends by starting MainActivity on display index 20 with the match id.
        assertEquals(20, resultIntent.getIntExtra("key_display_fragment_index", -1));
        GameData.Match match = GameData.getMatch(resultIntent.getStringExtra("key_match_id"));
        assertEquals(Integer.parseInt(MyProfile.getId()), match.first);
        // The server's stored points for each round must equal the values computed in the loop, so
        // the app's timer and doubling agree with the server's scoring.
        for (int round = 0; round < 7; round++) assertEquals(expected[round], (int) match.firstPoints.get(round));
        int mine = sum(match.firstPoints), theirs = sum(match.secondPoints);

        MainActivity result = TestSupport.launch(resultIntent);
        assertTrue(result.getFragmentManager().findFragmentById(R.id.content_container) instanceof PlayResultFragment);
        TestSupport.waitUntil("the scores", 10, () -> String.valueOf(mine).equals(text(result, R.id.text_my_final_score)));
        assertEquals(String.valueOf(mine), resultIntent.getStringExtra("key_match_score"));
        // Round 3 was answered wrongly, and the result shows a dash for it rather than 0.
        assertEquals("-", text(result, R.id.text_my_score_3));
        assertEquals(String.valueOf(expected[6]), text(result, R.id.text_my_score_7));
        assertEquals(String.valueOf(theirs), text(result, R.id.text_op_final_score));
        assertEquals(opponentName, text(result, R.id.text_opponent_name));
        // A win gives a bonus of 60, a draw 30 and a loss 0, so a 150 to 120 win shows +60.
        int outcome = Integer.signum(mine - theirs), bonus = outcome > 0 ? 60 : outcome == 0 ? 30 : 0;
        assertEquals("+" + bonus, text(result, R.id.text_reward));
        assertEquals(outcome > 0 ? "thắng" : outcome < 0 ? "thua" : "", text(result, R.id.text_vs));
        // Experience is score + 10 + bonus, so that win shows +220.
        assertEquals("+" + (mine + 10 + bonus), text(result, R.id.text_exp_reward));
        // The question gallery holds one page per round, seven in all.
        assertEquals(7, ((ViewPager) result.findViewById(R.id.gallery_question)).getAdapter().getCount());
    }

    @Test
    public void quickPlayFiftyFiftyHidesTwoWrongAnswersOnceAndBackForfeitsToHome() throws Exception {
        MainActivity home = TestSupport.signIn("device-play-2", "Gia Huy");
        home.findViewById(R.id.button_quick_play).performClick();
        PlayFindingScreenActivity finding = TestSupport.launch(TestSupport.nextStarted(home, 5));
        Intent playIntent = TestSupport.nextStarted(finding, 30);
        assertEquals(playIntent.getStringExtra("key_topic_name"), text(finding, R.id.text_topic));
        PlayActivity play = TestSupport.launch(playIntent);

        waitForRound(play, 0);
        int rightAnswer = rightAnswer(text(play, R.id.text_question_content));
        // Using 50:50 on round 1 shows its blocking layer at once and hides two answers
        // asynchronously, and the right answer stays visible.
        play.findViewById(R.id.image_50_50).performClick();
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_block_50_50).getVisibility());
        TestSupport.waitUntil("two answers hidden", 10, () -> hidden(play) == 2);
        assertEquals(View.VISIBLE, play.findViewById(ANSWERS[rightAnswer]).getVisibility());
        play.findViewById(ANSWERS[rightAnswer]).performClick();

        waitForRound(play, 1);
        // On the next round every answer is visible again, while the blocking layer stays because
        // the help is spent.
        assertEquals(0, hidden(play));
        assertFalse("50:50 is used once a match", play.findViewById(R.id.image_50_50).hasOnClickListeners());
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_block_50_50).getVisibility());

        play.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("Muốn chịu thua hả!", text(quit.findViewById(R.id.text)));
        Button forfeit = (Button) quit.findViewById(R.id.button_ok);
        assertEquals("Chuẩn rồi", forfeit.getText().toString());
        // Uptime is read before the click to show that the home start came from the server's reply
        // and not from the 3 s fallback.
        long clicked = SystemClock.uptimeMillis();
        forfeit.performClick();
        Intent homeIntent = TestSupport.nextStarted(play, 10);
        assertTrue("home on 110, before the 3 s fallback", SystemClock.uptimeMillis() - clicked < 3000);
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        // The forfeit returns to Home, display index 0, and finishes the play screen.
        assertEquals(0, homeIntent.getIntExtra("key_display_fragment_index", -1));
        assertTrue(play.isFinishing());
    }

    @Test
    public void playOptionsScreenShowsItsTopicAndPlaysIt() throws Exception {
        MainActivity home = TestSupport.signIn("device-play-3", "Thanh Tâm");
        String name = mobi.ixvolio.thachdau.util.StaticCache.getSubtopicById("s11").getTopic().getName();
        PlayOptionsActivity options = TestSupport.launch(new Intent(home, PlayOptionsActivity.class)
                .putExtra("key_topic_id", "s11").putExtra("key_topic_name", name));
        assertEquals(name, text(options, R.id.text_topic_name));
        options.findViewById(R.id.button_go_play).performClick();
        Intent finding = TestSupport.nextStarted(options, 5);
        assertEquals(PlayFindingScreenActivity.class.getName(), finding.getComponent().getClassName());
        // The topic id passes unchanged to the finding screen.
        assertEquals("s11", finding.getStringExtra("key_topic_id"));
    }

    /** Waits until the round's question is up with its answers open. */
    private static void waitForRound(PlayActivity play, int round) {
        View first = play.findViewById(R.id.button_answer_1);
        // A click listener on the first answer button is taken as the round being open, and the
        // wait allows 30 s per round.
        TestSupport.waitUntil("round " + (round + 1), 30, first::hasOnClickListeners);
        // Rounds 1 to 6 show their number, and the seventh label adds a second line for its
        // doubled points.
        assertEquals(round < 6 ? "Lượt " + (round + 1) : "Lượt 7\nx2 điểm", text(play, R.id.text_round));
    }

    private static int hidden(PlayActivity play) {
        int n = 0;
        // INVISIBLE and GONE answers both count as hidden.
        for (int id : ANSWERS) if (play.findViewById(id).getVisibility() != View.VISIBLE) n++;
        return n;
    }

    /** The right answer of the stand-in's question with this text. */
    static int rightAnswer(String content) throws Exception {
        // Scans every subtopic from GameData.subTopics(null) and its questions, parsing each
        // through toString into JSON, and returns the right index of the first question whose
        // content matches exactly.
        for (Object topic : (List<?>) GameData.subTopics(null)) {
            for (Object q : (List<?>) GameData.questionsFor(new JSONObject(topic.toString()).getString("id"))) {
                JSONObject question = new JSONObject(q.toString());
                if (question.getString("content").equals(content)) return question.getInt("right");
            }
        }
        // A text that matches no question fails the test rather than returning a default index.
        throw new AssertionError("no such question: " + content);
    }

    private static int sum(List<Integer> points) {
        int s = 0;
        for (int p : points) s += p;
        return s;
    }

    /**
     * Package-visible so other tests in the package can read a TextView the same way.
     */
    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
