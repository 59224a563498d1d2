/*
 * Process-wide state shared by the app's screens: the network session, one Volley queue, lazily
 * built analytics trackers, and per-item counts of new entries for the navigation drawer. onCreate
 * also sets up the image loader and starts loading an interstitial ad before any screen runs. The
 * tracker and request-queue accessors are synchronized; the session and drawer-count methods are
 * not.
 */
package mobi.ixvolio.thachdau;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.nadron.client.app.Session;

import java.util.HashMap;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public class MyApplication extends Application {

    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";
    protected InterstitialAd interstitialAd;
    @Nullable
    private Session session;
    @Nullable
    private RequestQueue requestQueue;
    /**
     * Maps a drawer item id to its count of new entries; id 0 is stored under 1.
     */
    private HashMap<Integer, Integer> navigationDrawerNew = new HashMap<>();
    /**
     * Trackers created so far, keyed by name, so each one is built only once.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public void clearSession() {
        // Read once: a failing ServerConnect may set the field to null on another thread.
        Session session = this.session;
        if (session != null) session.close();
        this.session = null;
    }

    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Builds a tracker on its first request and caches it: APP_TRACKER from the XML config,
     * GLOBAL_TRACKER from PROPERTY_ID.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;

            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            }

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader needs this configuration before any screen uses ImageLoader.getInstance() to
        // show images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
    }

    protected void recreateInterstitial() {
    }

    @Nullable
    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /** One Volley queue for the process, so screens don't each start dispatcher threads. */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    public HashMap<Integer, Integer> getNavigationDrawerNew() {
        // Drops entries whose count is 0 through the iterator, which avoids
        // ConcurrentModificationException, then returns the live map rather than a copy.
        Iterator<Integer> iterator = navigationDrawerNew.keySet().iterator();
        while (iterator.hasNext()) {
            if (navigationDrawerNew.get(iterator.next()) == 0) iterator.remove();
        }
        return navigationDrawerNew;
    }

    public void setNavigationDrawerNew(HashMap<Integer, Integer> navigationDrawerNew) {
        this.navigationDrawerNew = navigationDrawerNew;
    }

    public void increaseNaviNew(int navId) {
        // Ids 0 and 1 share one counter: calling increaseNaviNew(0) twice and increaseNaviNew(1)
        // once gives {1=3}.
        if (navId == 0) navId = 1;
        if (navigationDrawerNew.get(navId) == null) {
            navigationDrawerNew.put(navId, 1);
        } else {
            navigationDrawerNew.put(navId, navigationDrawerNew.get(navId) + 1);
        }
    }

    public void setNaviNew(int navId, int count) {
        if (navId == 0) navId = 1;
        // A count of 0 or below removes the entry instead of storing it, so setNaviNew(5, 0)
        // leaves no key 5.
        if (count > 0) {
            navigationDrawerNew.put(navId, count);
        } else {
            removeNaviNew(navId);
        }
    }

    public void removeNaviNew(int navId) {
        if (navId == 0) navId = 1;
        navigationDrawerNew.remove((Integer) navId);
    }

}
