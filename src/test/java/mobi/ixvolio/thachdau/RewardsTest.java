/*
 * Drives the rewards screens end to end: each test signs in a new device account through
 * TestSupport, opens screens by drawer row, and polls with waitUntil until the UI and the stub
 * server's GameData agree. The first test claims a daily task, takes a badge push and opens the
 * survey page. The second shows the survey row disappearing once the server stops offering it
 * after a new login. The third covers the title picker, the achievements grid and that grid's
 * empty state while HttpStub is stopped, restarting it afterwards so later tests in the same JVM
 * still reach it.
 */
package mobi.ixvolio.thachdau;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixvolio.thachdau.adapter.DailyRewardAdapter;
import mobi.ixvolio.thachdau.model.MyProfile;
import stubserver.GameData;

import static mobi.ixvolio.thachdau.TestSupport.showsText;
import static mobi.ixvolio.thachdau.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class RewardsTest {

    @Test
    public void claimADailyTaskWearANewBadgeAndOpenTheSurvey() throws Exception {
        MainActivity main = TestSupport.signIn("device-rewards-1", "Lan Chi");
        // GameData keys its accounts by the numeric id, so the profile's string id is parsed once
        // and reused for every server-side check.
        int me = Integer.parseInt(MyProfile.getId());
        GameData.progress(me, "win", 1);                      // "Thắng 1 trận" (150) done, "Chơi 3 trận" not
        MainActivity daily = TestSupport.drawerTo(main, 5);
        View root = daily.getWindow().getDecorView();
        TextView coins = (TextView) daily.findViewById(R.id.text_coin);
        // Tasks and coins arrive separately, so both must be in place before the 1000-coin
        // starting balance can anchor the later 1000 + 150 = 1150 check.
        waitUntil("the daily tasks and coins", 10, () -> showsText(root, "Thắng 1 trận")
                && coins.getText().toString().equals("1000"));
        assertEquals("Chưa đủ", button(root, "Chơi 3 trận").getText().toString());
        // A row the list reuses shows its own task: a claimable one reads "Nhận", one not done yet claims nothing
        DailyRewardAdapter tasks = MyProfile.dailyRewardAdapter;
        // Both indexes stay 0 if a description is missing, which would make the reuse check below
        // bind the same task twice.
        int win = 0, play = 0;
        for (int i = 0; i < tasks.getCount(); i++) {
            if (tasks.getItem(i).getDescription().equals("Thắng 1 trận")) win = i;
            if (tasks.getItem(i).getDescription().equals("Chơi 3 trận")) play = i;
        }
        // A row inflated for the unfinished task is rebound to the claimable one and then back
        // again, so a label or click handler left over from a previous binding would show up here.
        View row = tasks.getView(play, null, null);
        assertEquals("Nhận", ((TextView) tasks.getView(win, row, null).findViewById(R.id.button_ok)).getText().toString());
        tasks.getView(play, row, null).findViewById(R.id.button_ok).performClick();
        // Nothing visible should change, so the test lets time pass instead of waiting on a
        // condition before checking the server balance.
        TestSupport.settle(1);
        assertEquals(1000, GameData.getCoins(me));
        button(root, "Thắng 1 trận").performClick();
        waitUntil("the reward", 10, () -> coins.getText().toString().equals("1150"));
        assertEquals("Nhận rồi", button(root, "Thắng 1 trận").getText().toString());
        assertEquals(1150, GameData.getCoins(me));

        // The title id before the comma is the same 1 later expected as the user's title on the
        // server.
        TestSupport.push(6, "1,Tân binh");
        // The drawer's "new" marker for row 6 counts one unseen badge.
        assertEquals(Integer.valueOf(1), daily.app.getNavigationDrawerNew().get(6));
        Dialog badge = ShadowDialog.getLatestDialog();
        assertEquals("Tân binh", ((TextView) badge.findViewById(R.id.text_name)).getText().toString());
        badge.findViewById(R.id.button_ok).performClick();
        assertEquals("Cập nhật danh hiệu thành công", ShadowToast.getTextOfLatestToast());
        waitUntil("the title on the server", 10, () -> Integer.valueOf(1).equals(GameData.getUser(me).title));
        ListView drawer = (ListView) daily.findViewById(R.id.list_slidermenu);
        // Row 0 of the drawer is rebuilt from a fresh getView call, so it reflects the title the
        // badge dialog set.
        assertTrue(showsText(drawer.getAdapter().getView(0, null, drawer), "Tân binh"));

        button(root, "Hoàn thành survey").performClick();
        // The survey button starts another screen; launching that intent lets the test read which
        // page its WebView loaded.
        WebView page = (WebView) TestSupport.launch(TestSupport.nextStarted(daily, 5)).findViewById(R.id.webview);
        assertEquals("http://quiz-api.example/survey.html", shadowOf(page).getLastLoadedUrl());
        waitUntil("the survey done on the server", 10, () -> GameData.surveyDone(me));
    }

    @Test
    public void surveyRowOnlyWhileTheServerOffersIt() throws Exception {
        MainActivity main = TestSupport.signIn("device-rewards-2", "Bảo Ngọc");
        int me = Integer.parseInt(MyProfile.getId());
        MainActivity daily = TestSupport.drawerTo(main, 5);
        View root = daily.getWindow().getDecorView();
        // Waiting for a second task as well as the survey row makes sure the whole list has
        // loaded, not only its first rows.
        waitUntil("the survey row", 10, () -> showsText(root, "Hoàn thành survey") && showsText(root, "Chơi 3 trận"));

        // done elsewhere; after logging out and in again the server no longer offers it
        GameData.doSurvey(me);
        MainActivity settings = TestSupport.drawerTo(daily, 8);
        settings.findViewById(R.id.button_logout).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(settings, 5).getComponent().getClassName());
        // Logging in with the same device name reaches the same account; 30 seconds covers the
        // whole sign-in.
        MainActivity again = TestSupport.launch(TestSupport.nextStarted(TestSupport.enterDeviceName("Bảo Ngọc"), 30));
        // The daily list is opened only after the flag flips, so it is built from the server's new
        // answer.
        waitUntil("the server's answer", 15, () -> !MyProfile.canDoSurvey);
        View last = TestSupport.drawerTo(again, 5).getWindow().getDecorView();
        waitUntil("the daily tasks", 10, () -> showsText(last, "Chơi 3 trận"));
        // Checked after another task is already shown, so the missing row cannot be put down to a
        // list that has not loaded yet.
        assertFalse(showsText(last, "Hoàn thành survey"));
    }

    @Test
    public void titlePickerAndAchievementsFollowTheFinishedBadges() throws Exception {
        MainActivity main = TestSupport.signIn("device-rewards-4", "Gia Huy");
        int me = Integer.parseInt(MyProfile.getId());
        MainActivity settings = TestSupport.drawerTo(main, 8);
        settings.findViewById(R.id.image_achievement).performClick();
        assertEquals("Bạn chưa có thành tựu nào!", ShadowToast.getTextOfLatestToast());

        GameData.progress(me, "match", 1);                   // finishes "Tân binh"
        settings.findViewById(R.id.image_achievement).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Only one badge is finished, so the picker lists exactly one title.
        assertEquals(1, picker.getListView().getCount());
        assertEquals("Tân binh", picker.getListView().getAdapter().getItem(0));
        shadowOf(picker).clickOnItem(0);
        assertEquals("Danh hiệu đã được cập nhật", ShadowToast.getTextOfLatestToast());
        waitUntil("the title on the server", 10, () -> Integer.valueOf(1).equals(GameData.getUser(me).title));

        MainActivity achievements = TestSupport.drawerTo(settings, 6);
        View root = achievements.getWindow().getDecorView();
        waitUntil("the badge grid", 10, () -> showsText(root, "Hoàn thành 20%"));
        GridView grid = (GridView) achievements.findViewById(R.id.grid_achievement);
        // Position 0 is the finished badge; the view argument is null because the grid's click
        // listener is driven by position alone.
        grid.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tân binh", ((TextView) dialog.findViewById(R.id.text_name)).getText().toString());
        assertEquals("1/1", ((TextView) dialog.findViewById(R.id.text_progress)).getText().toString());
        assertEquals("+100", ((TextView) dialog.findViewById(R.id.text_reward)).getText().toString());

        // With the server out of reach the screen leaves its spinner for the empty state, not the old badges.
        stubserver.HttpStub.stop();
        // The finally block restarts HttpStub even if an assertion fails, since StubRunner starts
        // the servers only once per JVM.
        try {
            // The achievements screen is opened straight from its fragment index, so it has to
            // fetch badges with the server down.
            MainActivity again = TestSupport.launch(new Intent(achievements, MainActivity.class)
                    .putExtra("key_display_fragment_index", 6));
            // Child 1 of the fragment's root view is taken as the spinner, which ties this test to
            // that layout order.
            View spinner = ((ViewGroup) again.fragment.getView()).getChildAt(1);
            waitUntil("the empty state", 10, () -> spinner.getVisibility() == View.GONE);
            assertFalse(again.findViewById(R.id.grid_achievement).isShown());
        } finally {
            stubserver.HttpStub.start();
        }
    }

    /** The button of the list row whose description is this text. */
    private static TextView button(View root, String description) {
        // Starting at the description text, the loop climbs parents until a view contains
        // button_ok, which is the row; the first matching text in traversal order wins.
        View row = TestSupport.findText(root, description);
        while (row.findViewById(R.id.button_ok) == null) row = (View) row.getParent();
        return (TextView) row.findViewById(R.id.button_ok);
    }

}
