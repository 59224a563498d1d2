/*
 * Robolectric tests under StubRunner cover the login screen and its sign-in paths, by device name,
 * Facebook and Google, against the stub game server, along with their failure cases: a
 * configuration that cannot be loaded, a server that is down, Facebook data missing a field, and
 * maintenance. Several tests change shared state (GameData.config, HttpStub, a system property,
 * the Facebook and Google sessions) and put it back in finally blocks, so later tests start from
 * the usual defaults. Sign-in through TestSupport leaves MyProfile filled, which the assertions
 * read.
 */
package mobi.ixvolio.thachdau;

import android.view.View;
import android.widget.TextView;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.plus.Plus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameData;
import stubserver.HttpStub;

import java.io.File;
import java.nio.file.Files;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.SystemConfig;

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
        // The version label must read exactly "v1.0".
        assertEquals("v1.0", ((TextView) login.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void deviceNameSignInReachesHome() throws Exception {
        MainActivity main = TestSupport.signIn("device-login-1", "Minh Anh");
        // A non-null id shows the server created or found the account.
        assertTrue(MyProfile.getId() != null);
        assertEquals("Minh Anh", MyProfile.getName());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_container)
                instanceof mobi.ixvolio.thachdau.fragment.HomeFragment);
    }

    @Test
    public void emptyAndSpecialCharacterNamesDoNotSignIn() {
        TestSupport.setDeviceId("device-login-2");
        // A name of spaces alone gets the empty-name toast.
        LoginActivity login = TestSupport.enterDeviceName("   ");
        assertEquals("Tên không được để trống!", ShadowToast.getTextOfLatestToast());
        // Quotes and a semicolon get the special-character toast.
        TestSupport.enterDeviceName("An;\"Bình\"");
        assertEquals("Tên không được có kí tự đặc biệt!", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(1);
        // Neither rejected name may have started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpOfAnExistingAccountSignsInAndTheNextLaunchSignsInByItself() throws Exception {
        MainActivity first = TestSupport.signIn("device-login-3", "Lan");
        String id = MyProfile.getId();
        // Clearing the app's shared preferences drops the saved sign-in, so the next signIn with
        // the same device id goes through sign-up again.
        first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();

        // Same device, new name: the server returns the existing account, so both the id and the
        // first name are kept.
        TestSupport.signIn("device-login-3", "Lan Khác");
        assertEquals(id, MyProfile.getId());
        assertEquals("Lan", MyProfile.getName());

        // A fresh login screen with the sign-in saved hides the quick sign-in button and starts
        // the next activity by itself within 30 seconds.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.button_quick_signin).getVisibility());
        TestSupport.launch(TestSupport.nextStarted(again, 30));
        assertEquals(id, MyProfile.getId());
    }

    @Test
    public void facebookSignInAfterALogOutKeepsTheFriendsAndHearsTheGameServer() throws Exception {
        // Drawer index 8 is the settings screen with the logout button.
        MainActivity settings = TestSupport.drawerTo(TestSupport.signIn("device-login-5", "Quang"), 8);
        settings.findViewById(R.id.button_logout).performClick();
        LoginActivity login = TestSupport.launch(TestSupport.nextStarted(settings, 5));
        login.findViewById(R.id.button_authentication).performClick();
        // The login callback and the token tracker both hear the sign-in; one Home starts.
        MainActivity main = TestSupport.connectedHome(login);
        // No further activity started from login proves only one Home was launched although two
        // listeners heard the sign-in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_container)
                instanceof mobi.ixvolio.thachdau.fragment.HomeFragment);
        // Waits for the energy timer to show the value set from the server's reply.
        TestSupport.waitUntil("the server's energy", 10, () -> "0:00".equals(
                ((TextView) main.findViewById(R.id.text_time_energy)).getText().toString()));
        // Both friend lists are filled from the Facebook data.
        assertTrue(MyProfile.getFacebookFriends().size() > 0);
        assertTrue(MyProfile.invitableFriends.size() > 0);
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void aConfigThatCannotBeLoadedStillSignsIn() throws Exception {
        // The original configuration is kept so the finally block can restore it.
        JsonObject config = GameData.config;
        GameData.config = null;                                // config.json answers 404
        try {
            TestSupport.signIn("device-login-6", "Tùng");
            assertEquals("Tùng", MyProfile.getName());
        } finally {
            GameData.config = config;
        }
    }

    @Test
    public void theGoogleAccountChooserReturnsToTheLoginItStarted() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        try {
            login.findViewById(R.id.sign_in_button).performClick();
            // runOneTask runs just the next posted task; the pause and stop that follow mimic the
            // login being covered by the chooser.
            shadowOf(Looper.getMainLooper()).runOneTask();      // not signed in: the chooser opens over the login
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
            shadowOf(Looper.getMainLooper()).idle();            // an account is chosen; the chooser returns
            InstrumentationRegistry.getInstrumentation().callActivityOnRestart(login);
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(login);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
            // Once back on top, the login must start MainActivity within 30 seconds.
            assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(login, 30).getComponent().getClassName());
        } finally {
            // Clears the chosen Google account so later tests start signed out of Google.
            Plus.AccountApi.clearDefaultAccount(login.getGoogleApiClient());
        }
    }

    @Test
    public void aFailedSignInShowsTheButtonsAgain() throws Exception {
        // A Facebook profile without a last name.
        JSONObject data = new JSONObject(new String(com.facebook.GraphRequest.class
                .getResourceAsStream("/facebook.json").readAllBytes(), "UTF-8"));
        data.getJSONObject("me").remove("last_name");
        File file = File.createTempFile("facebook", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property points the Facebook stub at the edited copy; the finally block clears it
        // and deletes the file.
        System.setProperty("stub.facebook.data", file.getPath());
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.button_authentication).performClick();
            TestSupport.settle(1);
            // After the failure the quick sign-in button is visible again and the error toast is
            // shown.
            assertEquals(View.VISIBLE, login.findViewById(R.id.button_quick_signin).getVisibility());
            assertEquals("Có lỗi xảy ra, xin hãy thử lại!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("stub.facebook.data");
            file.delete();
            com.facebook.login.LoginManager.getInstance().logOut();
        }

        // The game's servers do not answer, on a new process (no configuration loaded yet).
        SystemConfig.maintenance = false;
        HttpStub.stop();
        try {
            TestSupport.setDeviceId("device-login-7");
            LoginActivity login = TestSupport.enterDeviceName("Tú");
            // The sign-in requests fail against the stopped server; up to 30 seconds are allowed
            // for the buttons to return.
            TestSupport.waitUntil("the buttons", 30,
                    () -> login.findViewById(R.id.button_quick_signin).getVisibility() == View.VISIBLE);
            assertEquals("Có lỗi xảy ra, xin hãy thử lại!", ShadowToast.getTextOfLatestToast());
            TestSupport.settle(1);
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            HttpStub.start();
        }
    }

    @Test
    public void maintenanceShowsItsMessageAndClosesTheApp() {
        // The configuration now asks for maintenance with a message the dialog must show.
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
            // OK on the maintenance dialog must finish the login activity.
            assertTrue(login.isFinishing());
        } finally {
            GameData.config.add("maintenance", new JsonPrimitive(false));
        }
    }
}
