// Stand-in for com.google.android.gms.plus.Plus (Google Play services, not served). The one
// stand-in account comes from /google.json on the class path, or the file named by the system
// property stub.google.data: {"id", "displayName", "image": {"url"}, "gender", "accountEmail"}.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;

public final class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("plus.profile");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) return null;
            JSONObject account = loadAccount();
            JSONObject image = account.optJSONObject("image");
            return new Person(account.optString("id"), account.optString("displayName"),
                    new Person.Image(image == null ? null : image.optString("url")),
                    account.optInt("gender"));
        }

        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult<LoadPeopleResult>() {
                @Override
                public void setResultCallback(ResultCallback<LoadPeopleResult> callback) {
                }
            };
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return loadAccount().optString("accountEmail");
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.setSignedIn(false);
        }
    };

    /**
     * Reads and parses the account file again on every call, and throws IllegalStateException when
     * it cannot be read; Play services takes the account from the device instead.
     */
    private static JSONObject loadAccount() {
        try {
            String file = System.getProperty("stub.google.data");
            InputStream in = file != null ? new FileInputStream(file)
                    : Plus.class.getResourceAsStream("/google.json");
            try {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the stand-in Google account", e);
        }
    }
}
