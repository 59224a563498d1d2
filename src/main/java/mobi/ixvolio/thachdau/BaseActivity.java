package mobi.ixvolio.thachdau;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import io.nadron.client.app.Session;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;

/**
 * Base of every screen: the application, the Facebook callback manager, the Google+ client, the
 * analytics tracker and the background music. The screen in front is the one whose handler gets
 * the server's messages.
 */
public class BaseActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // One player for the whole game, so the music plays on from screen to screen.
    private static MediaPlayer music;
    private static int currentMusic = -1;

    protected MyApplication app;
    protected CallbackManager callbackManager;
    protected GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens read small JSON replies on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        FacebookSdk.sdkInitialize(getApplicationContext());

        app = (MyApplication) getApplication();
        callbackManager = CallbackManager.Factory.create();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset here; a screen that opens another one sets it again so the music goes on.
        MyProfile.continueMusic = false;

        Session session = app.getSession();
        if (session != null) {
            // Drops the previous screen's handler. While the session is still starting, its start
            // handler must stay, so nothing is removed then.
            if (MyProfile.isMainServerConnected()) {
                session.getEventDispatcher().clear();
            }
            addDefaultHandlerToSession(session);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the game (not moving to another of its screens) pauses the music.
        if (!MyProfile.continueMusic && music != null && music.isPlaying()) {
            music.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Adds this screen's handler of the server's messages to the session. Called with the live
     * session each time the screen comes to the front.
     */
    public void addDefaultHandlerToSession(Session session) {
    }

    public Tracker getTracker() {
        return app.getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void startMainMusic() {
        startMusic(R.raw.looking_for_random_opponent);
    }

    /**
     * The game has no music of its own for a match, whose sounds are the effects; the main music
     * stops.
     */
    public void startPlayMusic() {
        stopMusic();
    }

    public void stopMusic() {
        if (music != null) {
            music.release();
            music = null;
            currentMusic = -1;
        }
    }

    private void startMusic(int resId) {
        // The saved switch, which SettingsFragment writes before it calls startMainMusic.
        if (!AppHelper.isMusicOn(this)) return;
        if (music != null && currentMusic == resId) {
            if (!music.isPlaying()) music.start();
            return;
        }
        stopMusic();
        music = MediaPlayer.create(getApplicationContext(), resId);
        if (music == null) return;
        currentMusic = resId;
        music.setLooping(true);
        music.start();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
