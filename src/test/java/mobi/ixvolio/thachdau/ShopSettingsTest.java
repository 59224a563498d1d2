/*
 * Covers buying energy with coins, a failed coin-pack purchase, and whether the chat notification
 * switch is saved and obeyed. openShop taps the energy bar and waits until the shop shows the
 * given energy and coin texts; buyEnergy finds the energy row's buy button by climbing from its
 * "NĂNG LƯỢNG" label, checks the 500-coin price in the confirm dialog and accepts it. The local
 * push helper wraps TestSupport.push and then builds GcmIntentService from the recorded start
 * intent and runs onHandleIntent, because the broadcast only records that start.
 */
package mobi.ixvolio.thachdau;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import mobi.ixvolio.thachdau.model.MyProfile;
import stubserver.GameData;

import static mobi.ixvolio.thachdau.TestSupport.showsText;
import static mobi.ixvolio.thachdau.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class ShopSettingsTest {

    @Test
    public void refillEnergyWithCoins() throws Exception {
        MainActivity main = TestSupport.signIn("device-shop-1", "Thanh Tâm");
        int me = Integer.parseInt(MyProfile.getId());
        // Setting energy on the server before opening the shop is what makes it show "10/60".
        GameData.setEnergy(me, 10);
        MainActivity shop = openShop(main, "10/60", "1000");
        buyEnergy(shop);
        TextView coins = (TextView) shop.findViewById(R.id.text_coin);
        // The coin label dropping from 1000 to 500 is the sign that the 500-coin refill went
        // through.
        waitUntil("the purchase", 10, () -> coins.getText().toString().equals("500"));
        assertEquals("Giao dịch thành công!", ShadowToast.getTextOfLatestToast());
        // A refill goes to the 60 maximum, whatever the starting energy was.
        waitUntil("the full energy", 5, () -> showsText(shop.getWindow().getDecorView(), "60/60"));
        assertEquals(500, GameData.getCoins(me));
        assertEquals(60, GameData.getEnergy(me));
    }

    @Test
    public void noCoinsNoRefillAndAnUnpaidPurchaseAddsNone() throws Exception {
        MainActivity main = TestSupport.signIn("device-shop-2", "Đức Anh");
        int me = Integer.parseInt(MyProfile.getId());
        GameData.setEnergy(me, 10);
        // 100 coins is below the 500 price, so the purchase must be refused.
        GameData.setCoins(me, 100);
        MainActivity shop = openShop(main, "10/60", "100");
        buyEnergy(shop);
        // The coin label does not change on a refusal, so the wait watches the toast text instead.
        waitUntil("the refusal", 10, () -> "Không đủ tiền hoặc vượt quá giới hạn cho phép!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", ((TextView) shop.findViewById(R.id.text_coin)).getText().toString());
        assertEquals(10, GameData.getEnergy(me));

        shop.findViewById(R.id.button_coin_shop).performClick();
        BillingActivity billing = TestSupport.launch(TestSupport.nextStarted(shop, 5));
        ListView packs = (ListView) billing.findViewById(R.id.list_coin_packs);
        assertEquals("5000 vàng", packs.getAdapter().getItem(1));
        // Pack 1 is the "5000 vàng" entry just checked; the screen reports the purchase as failed.
        packs.performItemClick(null, 1, 1);
        TestSupport.settle(0.5);
        assertEquals("Giao dịch không thành công!", ((TextView) billing.findViewById(R.id.text_billing_status)).getText().toString());
        // Both the app's cached balance and the server's stay at 100, so a failed purchase credits
        // nothing on either side.
        assertEquals(100, MyProfile.coin);
        assertEquals(100, GameData.getCoins(me));
    }

    @Test
    public void chatNotificationSwitchIsKeptAndObeyed() throws Exception {
        MainActivity main = TestSupport.signIn("device-shop-3", "Phương Linh");
        MainActivity settings = TestSupport.drawerTo(main, 8);
        // One click turns the switch off; a new settings screen reading it back unchecked shows
        // the choice was saved, not only held by the view.
        settings.findViewById(R.id.switch_notify_chat).performClick();
        MainActivity again = TestSupport.launch(new Intent(settings, MainActivity.class).putExtra("key_display_fragment_index", 8));
        assertFalse(((Switch) again.findViewById(R.id.switch_notify_chat)).isChecked());

        // the app goes to the background: a chat push shows nothing, a game push still does
        for (Activity screen : new Activity[]{settings, again}) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");    // screens other tests left open
        bus.setAccessible(true);
        // With the default instance cleared, the next EventBus.getDefault() creates a new bus with
        // no subscribers left from earlier screens.
        bus.set(null, null);
        push(1, "{\"id\":\"1002\",\"name\":\"Hoàng Long\",\"avatarUrl\":\"\",\"message\":\"Chào\"}");
        push(7, "Hoàng Long,c1");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification ids match the push types, so id 1 is the chat push the switch
        // suppressed and id 7 is the game push that still shows.
        assertNull(notifications.getNotification(1));
        assertEquals("Hoàng Long đã từ chối thách đấu với bạn", notifications.getNotification(7)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    /** Taps the energy bar and waits for the shop's items and coins. */
    private static MainActivity openShop(MainActivity main, String energy, String coins) throws Exception {
        main.findViewById(R.id.layout_energy).performClick();
        MainActivity shop = TestSupport.launch(TestSupport.nextStarted(main, 5));
        TextView coinText = (TextView) shop.findViewById(R.id.text_coin);
        // Waiting on both the energy text and the coin label guards against reading the shop
        // before its items or balance have loaded.
        waitUntil("the shop items", 10, () -> showsText(shop.getWindow().getDecorView(), energy)
                && coinText.getText().toString().equals(coins));
        return shop;
    }

    /** Taps the energy row's buy button and confirms. */
    private static void buyEnergy(MainActivity shop) {
        // The label and its buy button are siblings inside the row, so the loop climbs parents
        // until one contains button_buy.
        View row = TestSupport.findText(shop.getWindow().getDecorView(), "NĂNG LƯỢNG");
        while (row.findViewById(R.id.button_buy) == null) row = (View) row.getParent();
        row.findViewById(R.id.button_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Hồi đầy với giá 500 vàng?", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.button_ok).performClick();
    }

    /** Delivers a push as the platform does and runs the service the receiver starts, if any. */
    private static void push(int type, String data) {
        TestSupport.push(type, data);
        // The started-service intent carries the push on to GcmIntentService; running
        // onHandleIntent directly executes the work on this thread.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
    }
}
