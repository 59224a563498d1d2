// Stand-in for com.google.android.gms.plus.People (Google Play services, not served).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    interface LoadPeopleResult {
    }

    /** The signed-in account's person while the client is connected, else null. */
    Person getCurrentPerson(GoogleApiClient client);

    /** The stand-in has no circles: the result never arrives. */
    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);
}
