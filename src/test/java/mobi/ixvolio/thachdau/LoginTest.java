package mobi.ixvolio.thachdau;

import android.view.View;
import android.widget.TextView;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameData;

import mobi.ixvolio.thachdau.model.MyProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class LoginTest {

    @Test
    public void loginScreenShowsItsButtonsAndVersion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_authentication).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sign_in_button).getVisibility());
        assertTrue(TestSupport.showsText(root, "Chơi ngay không cần đăng nhập"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_login_welcome).getVisibility());
        assertEquals("v1.0", ((TextView) login.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void deviceNameSignInReachesHome() throws Exception {
        MainActivity main = TestSupport.signIn("device-login-1", "Minh Anh");
        assertTrue(MyProfile.getId() != null);
        assertEquals("Minh Anh", MyProfile.getName());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_container)
                instanceof mobi.ixvolio.thachdau.fragment.HomeFragment);
    }

    @Test
    public void emptyAndSpecialCharacterNamesDoNotSignIn() {
        TestSupport.setDeviceId("device-login-2");
        LoginActivity login = TestSupport.enterDeviceName("   ");
        assertEquals("Tên không được để trống!", ShadowToast.getTextOfLatestToast());
        TestSupport.enterDeviceName("An;\"Bình\"");
        assertEquals("Tên không được có kí tự đặc biệt!", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(1);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpOfAnExistingAccountSignsInAndTheNextLaunchSignsInByItself() throws Exception {
        MainActivity first = TestSupport.signIn("device-login-3", "Lan");
        String id = MyProfile.getId();
        first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();

        TestSupport.signIn("device-login-3", "Lan Khác");
        assertEquals(id, MyProfile.getId());
        assertEquals("Lan", MyProfile.getName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.button_quick_signin).getVisibility());
        TestSupport.launch(TestSupport.nextStarted(again, 30));
        assertEquals(id, MyProfile.getId());
    }

    @Test
    public void facebookSignInAfterALogOutKeepsTheFriendsAndHearsTheGameServer() throws Exception {
        MainActivity settings = TestSupport.drawerTo(TestSupport.signIn("device-login-5", "Quang"), 8);
        settings.findViewById(R.id.button_logout).performClick();
        LoginActivity login = TestSupport.launch(TestSupport.nextStarted(settings, 5));
        login.findViewById(R.id.button_authentication).performClick();
        // The login callback and the token tracker each sign in and start a Home, and both come up as on a
        // device, the first while the second session starts; that second session is the app's.
        TestSupport.launch(TestSupport.nextStarted(login, 30));
        MainActivity main = TestSupport.connectedHome(login);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_container)
                instanceof mobi.ixvolio.thachdau.fragment.HomeFragment);
        TestSupport.waitUntil("the server's energy", 10, () -> "0:00".equals(
                ((TextView) main.findViewById(R.id.text_time_energy)).getText().toString()));
        assertTrue(MyProfile.getFacebookFriends().size() > 0);
        assertTrue(MyProfile.invitableFriends.size() > 0);
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void maintenanceShowsItsMessageAndClosesTheApp() {
        GameData.config.add("maintenance", new JsonPrimitive(true));
        GameData.config.add("message", new JsonPrimitive("Đang bảo trì"));
        try {
            TestSupport.setDeviceId("device-login-4");
            LoginActivity login = TestSupport.enterDeviceName("Hoa");
            TestSupport.waitUntil("the maintenance dialog", 30, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Đang bảo trì", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
            dialog.findViewById(R.id.button_ok).performClick();
            assertTrue(login.isFinishing());
        } finally {
            GameData.config.add("maintenance", new JsonPrimitive(false));
        }
    }
}
