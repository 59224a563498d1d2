package mobi.ixvolio.thachdau;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
}
