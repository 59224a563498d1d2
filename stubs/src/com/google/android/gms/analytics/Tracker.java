// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services, not served): sent
// hits are kept in order, see getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    /** Keeps a copy of the hit, with the current screen name under "screen" if one is set. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("screen", screenName);
        sentHits.add(hit);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
