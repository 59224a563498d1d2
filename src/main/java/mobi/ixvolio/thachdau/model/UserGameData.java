/*
 * Per-user game state: an optional title Achievement, a nullable access token, and two friend
 * lists that start empty, never null.
 */
package mobi.ixvolio.thachdau.model;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UserGameData {
    public Achievement title = null;

    @Nullable
    public String accessToken = null;

    public List<Friend> facebookFriends = new ArrayList<>();

    public List<Friend> ingameFriends = new ArrayList<>();

}
