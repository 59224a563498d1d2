/*
 * Tests topic browsing, search filtering, topic rankings and the empty states shown when the HTTP
 * server is stopped. Each screen change starts a new MainActivity whose
 * "key_display_fragment_index" extra picks the fragment; the tests launch that intent, then reach
 * fragments by type through fragment(). list() polls until a ListView, in one fragment or anywhere
 * in the window, has an adapter with at least a given count, because content arrives
 * asynchronously over HTTP. click() waits until a row has been laid out, clicks it and returns the
 * intent it started. The fragment indexes checked are 14, 30, 12, 13 and 16.
 */
package mobi.ixvolio.thachdau;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.fragment.PlayOptionsFragment;
import mobi.ixvolio.thachdau.fragment.TowerRankingFragment;
import mobi.ixvolio.thachdau.fragment.ranking.AllRankingFragment;
import mobi.ixvolio.thachdau.fragment.ranking.FriendRankingFragment;
import mobi.ixvolio.thachdau.fragment.topic.AllTopicsFragment;
import mobi.ixvolio.thachdau.fragment.topic.HotTopicsFragment;
import mobi.ixvolio.thachdau.fragment.topic.NewTopicsFragment;
import mobi.ixvolio.thachdau.fragment.topic.SubTopicsFragment;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.TopicRanking;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;
import stubserver.GameData;
import stubserver.HttpStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StubRunner.class)
public class TopicsTest {

    @Test
    public void aRootTopicOpensItsSubTopicsAndOneLeadsToPlayOptions() throws Exception {
        MainActivity main = TestSupport.signIn("device-topics-1", "Thanh Hà");
        // displayView with true starts a new activity instead of swapping fragments in place,
        // which is why the next started intent is launched.
        main.displayView(2, true);
        MainActivity topics = TestSupport.launch(TestSupport.nextStarted(main, 5));
        View root = topics.getWindow().getDecorView();
        assertTrue(TestSupport.showsText(root, "TẤT CẢ") && TestSupport.showsText(root, "MỚI NHẤT")
                && TestSupport.showsText(root, "NỔI NHẤT"));
        // The "all" tab must hold at least two root topics; the new and hot tabs only need to be
        // non-empty.
        ListView roots = list(topics, AllTopicsFragment.class, R.id.list_all_topic, 2);
        assertTrue(list(topics, NewTopicsFragment.class, R.id.list_topic, 1).getCount() > 0);
        assertTrue(list(topics, HotTopicsFragment.class, R.id.list_topic, 1).getCount() > 0);

        // Row 0 of the root topics opens sub-topics, index 14, with the topic's name in the action
        // bar.
        Intent subIntent = click(topics, roots, 0);
        assertEquals(14, subIntent.getIntExtra("key_display_fragment_index", -1));
        MainActivity sub = TestSupport.launch(subIntent);
        assertEquals("Kiến thức chung", ((TextView) sub.findViewById(R.id.text_action_bar)).getText().toString());
        // Passing null for the fragment makes list() search the whole window.
        ListView subTopics = list(sub, null, R.id.list_topic, 3);
        Intent optionsIntent = click(sub, subTopics, 0);
        assertEquals(30, optionsIntent.getIntExtra("key_display_fragment_index", -1));
        // The first sub-topic's id "s11" is passed on to play options and, from there, to the
        // play-finding screen.
        assertEquals("s11", optionsIntent.getStringExtra("key_topic_id"));

        MainActivity options = TestSupport.launch(optionsIntent);
        assertTrue(options.fragment instanceof PlayOptionsFragment);
        assertTrue(TestSupport.showsText(options.getWindow().getDecorView(), "Địa lý Việt Nam"));
        options.findViewById(R.id.button_go_play).performClick();
        Intent play = TestSupport.nextStarted(options, 5);
        assertEquals(PlayFindingScreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("s11", play.getStringExtra("key_topic_id"));
        // Tapping challenge relabels the go-play button, so its next click opens index 12 instead
        // of the play-finding screen.
        options.findViewById(R.id.button_challenge).performClick();
        assertEquals("CHỌN BẠN BÈ", ((TextView) options.findViewById(R.id.button_go_play)).getText().toString());
        options.findViewById(R.id.button_go_play).performClick();
        assertEquals(12, TestSupport.nextStarted(options, 5).getIntExtra("key_display_fragment_index", -1));
        options.findViewById(R.id.button_ranking).performClick();
        assertEquals(13, TestSupport.nextStarted(options, 5).getIntExtra("key_display_fragment_index", -1));
    }

    @Test
    public void searchFiltersTopicsSubTopicsAndThePickerAndNoMatchShowsNothing() throws Exception {
        MainActivity main = TestSupport.signIn("device-topics-2", "Kim Oanh");
        main.displayView(2, true);
        MainActivity topics = TestSupport.launch(TestSupport.nextStarted(main, 5));
        list(topics, AllTopicsFragment.class, R.id.list_all_topic, 2);
        View all = fragment(topics, AllTopicsFragment.class).getView();
        ((EditText) all.findViewById(R.id.text_search)).setText("LICH SU");
        ListView filtered = (ListView) all.findViewById(R.id.list_filter_topic);
        assertEquals(View.GONE, all.findViewById(R.id.list_all_topic).getVisibility());
        assertEquals(1, filtered.getCount());
        assertEquals("Lịch sử", ((UserTopic) filtered.getItemAtPosition(0)).getTopic().getName());
        ((EditText) all.findViewById(R.id.text_search)).setText("không có");
        assertEquals(0, filtered.getCount());

        // viewSubTopic opens root topic "r2" directly, without a row click.
        AppHelper.viewSubTopic(topics, "r2", "Giải trí");
        MainActivity sub = TestSupport.launch(TestSupport.nextStarted(topics, 5));
        ListView subTopics = list(sub, null, R.id.list_topic, 3);
        ((EditText) sub.findViewById(R.id.text_search)).setText("the thao");
        assertEquals(1, subTopics.getCount());
        ((EditText) sub.findViewById(R.id.text_search)).setText("xyz");
        assertEquals(0, subTopics.getCount());

        AppHelper.pickTopic(sub, "1002");
        MainActivity picker = TestSupport.launch(TestSupport.nextStarted(sub, 5));
        // The picker must load at least one of the user's topics before its search box is used.
        list(picker, null, R.id.list_my_topic, 1);
        ((EditText) picker.findViewById(R.id.text_search)).setText("dong vat");
        ListView pickFiltered = (ListView) picker.findViewById(R.id.list_filter_topic);
        assertEquals(1, pickFiltered.getCount());
        ((EditText) picker.findViewById(R.id.text_search)).setText("zzz");
        assertEquals(0, pickFiltered.getCount());
    }

    @Test
    public void topicRankingListsMarkMeAndMyRankLoadsTheListAroundMe() throws Exception {
        // The account is created on the server first, so signing in with the same device id
        // reaches it with its XP and score already in place.
        GameData.User me = GameData.createUser("device", "device-topics-3", "Minh Tú", null);
        // Friendship is added in both directions so the friends ranking lists user 1002.
        GameData.addFriend(me.id, 1002);
        GameData.addFriend(1002, me.id);
        // 5000 XP and 5000 score in "s21" put this user first, which is why the own-rank text
        // reads "1".
        GameData.addXp(me.id, "s21", 5000);
        GameData.addScore(me.id, "s21", 5000);
        MainActivity main = TestSupport.signIn("device-topics-3", "Minh Tú");
        AppHelper.viewTopicRanking(main, "s21", "Thể thao");
        MainActivity ranking = TestSupport.launch(TestSupport.nextStarted(main, 5));
        assertTrue(TestSupport.showsText(ranking.getWindow().getDecorView(), "BẠN BÈ"));
        View all = fragment(ranking, AllRankingFragment.class).getView();
        ListView week = list(ranking, AllRankingFragment.class, R.id.list_topic_ranking, 2);
        assertTopIsMe(week, me.id);
        assertEquals("1", ((TextView) all.findViewById(R.id.text_rank)).getText().toString());
        assertTrue(all.findViewById(R.id.text_rank).isShown());             // s21 is not the event topic
        assertTrue(all.findViewById(R.id.image_my_avatar).isShown());

        // Each period tab reloads the same list, and this user still leads in every period.
        all.findViewById(R.id.text_this_month).performClick();
        assertTopIsMe(list(ranking, AllRankingFragment.class, R.id.list_topic_ranking, 2), me.id);
        all.findViewById(R.id.text_all_time).performClick();
        ListView allTime = list(ranking, AllRankingFragment.class, R.id.list_topic_ranking, 2);
        assertTopIsMe(allTime, me.id);
        // The all-time rows carry a level derived from XP, which the 5000 XP makes greater than 0.
        assertTrue(((TopicRanking) allTime.getItemAtPosition(0)).getLevel() > 0);
        assertTrue(all.findViewById(R.id.text_rank).isShown());
        // Tapping the own rank loads the list around this user; at rank 1 that still starts with
        // them.
        all.findViewById(R.id.text_rank).performClick();
        assertTopIsMe(list(ranking, AllRankingFragment.class, R.id.list_topic_ranking, 2), me.id);

        ListView friends = list(ranking, FriendRankingFragment.class, R.id.list_topic_ranking, 2);
        assertTopIsMe(friends, me.id);
        assertEquals("1002", ((TopicRanking) friends.getItemAtPosition(1)).getUser().getId());
        View friendsPage = fragment(ranking, FriendRankingFragment.class).getView();
        assertTrue(friendsPage.findViewById(R.id.text_this_week).isShown());
        assertFalse(friendsPage.findViewById(R.id.text_rank).isShown());    // no own-rank row without a rank

        // The list is looked up again because the tab clicks may have replaced its rows.
        week = list(ranking, AllRankingFragment.class, R.id.list_topic_ranking, 2);
        // Tapping the avatar in row 1 opens that user's profile, index 16, with the row's user id.
        week.getChildAt(1).findViewById(R.id.image_avatar).performClick();
        Intent profile = TestSupport.nextStarted(ranking, 5);
        assertEquals(16, profile.getIntExtra("key_display_fragment_index", -1));
        assertEquals(((TopicRanking) week.getItemAtPosition(1)).getUser().getId(), profile.getStringExtra("key_user_id"));
    }

    @Test
    public void withTheServerDownTopicAndRankingScreensShowTheirEmptyStateAndAskToRefreshAgain() throws Exception {
        MainActivity main = TestSupport.signIn("device-topics-4", "Bảo Ngọc");
        // Clearing the cached JSON and setting both refresh flags forces every screen to request
        // its data while the server is down.
        StaticCache.JSON_ALL_TOPIC = StaticCache.JSON_NEW_TOPIC = StaticCache.JSON_HOT_TOPIC = null;
        MyProfile.needRefreshNewTopic = MyProfile.needRefreshHotTopic = true;
        HttpStub.stop();
        try {
            main.displayView(2, true);
            MainActivity topics = TestSupport.launch(TestSupport.nextStarted(main, 5));
            AppHelper.viewSubTopic(main, "r2", "Giải trí");
            MainActivity sub = TestSupport.launch(TestSupport.nextStarted(main, 5));
            AppHelper.viewTopicRanking(main, "s21", "Thể thao");
            MainActivity ranking = TestSupport.launch(TestSupport.nextStarted(main, 5));
            AppHelper.viewTowerRanking(main);
            MainActivity tower = TestSupport.launch(TestSupport.nextStarted(main, 5));
            // Three seconds let every failed request finish before the empty views are checked.
            TestSupport.settle(3);
            List<String> spinning = new ArrayList<>();
            for (Fragment f : new Fragment[]{fragment(topics, AllTopicsFragment.class), fragment(topics, NewTopicsFragment.class),
                    fragment(topics, HotTopicsFragment.class), fragment(sub, SubTopicsFragment.class),
                    fragment(ranking, AllRankingFragment.class), fragment(ranking, FriendRankingFragment.class),
                    fragment(tower, TowerRankingFragment.class)}) {
                // Names of fragments still without their empty view are collected, so a failure
                // lists all of them at once.
                if (!((ProgressFragment) f).getEmptyView().isShown()) spinning.add(f.getClass().getSimpleName());
            }
            assertEquals("[]", spinning.toString());
            assertTrue(MyProfile.needRefreshNewTopic && MyProfile.needRefreshHotTopic);   // the next visit asks again
        } finally {
            HttpStub.start();
        }
    }

    /**
     * Row 0 must be this user and only that row shows its label; the wait makes sure at least two
     * rows are laid out before their labels are compared.
     */
    private static void assertTopIsMe(ListView list, int myId) {
        assertEquals(String.valueOf(myId), ((TopicRanking) list.getItemAtPosition(0)).getUser().getId());
        TestSupport.waitUntil("the rows", 5, () -> list.getChildCount() > 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.text_label).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.text_label).getVisibility());
    }

    /**
     * The first fragment of the given type is returned; a missing one fails with an AssertionError
     * naming the type.
     */
    private static Fragment fragment(MainActivity main, Class<?> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list (in the given fragment, or anywhere on screen) once it holds at least min rows. */
    private static ListView list(MainActivity main, Class<?> in, int id, int min) {
        // A one-element array carries the found list out of the lambda, which cannot assign a
        // local variable.
        final ListView[] list = new ListView[1];
        TestSupport.waitUntil("a list of " + min, 10, () -> {
            // The fragment's view can still be null before it is created, so that case counts as
            // not ready yet.
            View root = in == null ? main.getWindow().getDecorView() : fragment(main, in).getView();
            list[0] = root == null ? null : (ListView) root.findViewById(id);
            ListAdapter adapter = list[0] == null ? null : list[0].getAdapter();
            return adapter != null && adapter.getCount() >= min;
        });
        return list[0];
    }

    private static Intent click(MainActivity main, ListView list, int row) {
        // getChildAt covers only rows that are laid out, so the click waits until the row exists.
        TestSupport.waitUntil("row " + row, 5, () -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return TestSupport.nextStarted(main, 5);
    }
}
