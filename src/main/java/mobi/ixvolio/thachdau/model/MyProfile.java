/*
 * Process-wide static store for the signed-in player's state. It holds one private User profile
 * reached through static wrappers, plus connection and login flags, counters, UI references,
 * settings toggles and per-match question and score lists. Nothing is per-instance, so every
 * caller shares the same values for the life of the process. Friend lists live inside
 * profile.gameData. addFriendToListIngame and removeFriend match entries by getId(), while
 * addFriendToListFacebook appends without any check. clearPlayData empties the three per-match
 * lists in place, so the same list objects stay referenced.
 */
package mobi.ixvolio.thachdau.model;

import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.adapter.DailyRewardAdapter;
import mobi.ixvolio.thachdau.adapter.ItemsAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyProfile {
    public static ImageView titleIcon;
    public static TextView title;
    @NotNull
    private static User profile = new User();
    private static boolean getProfileSuccess = false;
    public static int energy;
    public static int challenge;
    public static int tower;
    public static long coin;
    public static boolean processLogin = false;
    private static boolean mainServerConnected = false;
    public static boolean canDoSurvey = false;
    public static String code;

    public static ItemsAdapter itemsAdapter;

    //Adapter
    @Nullable
    public static ListAdapter listFacebookFriendAdapter = null;
    @Nullable
    public static ListAdapter listIngameFriendAdapter = null;

    /**
     * Danh sach cau hoi dung cho tran dau vua choi xong
     */

    @NotNull
    public static List<GalleryQuestion> listQuestionsId = new ArrayList<>();

    /**
     * Danh sach diem cua phe minh
     */
    @NotNull
    public static List<Integer> listMyPoints = new ArrayList<>();

    /**
     * Danh sach diem cua phe doi phuong
     */
    @NotNull
    public static List<Integer> listOpponentPoints = new ArrayList<>();

    /**
     * Kinh nghiem hien tai
     */
    public static int currentTopicLevel = -1;
    /**
     * All three topic experience values start at -1 before any topic data is stored.
     */
    public static int currentTopicBaseXP = -1;
    public static int currentTopicXp = -1;

    /**
     * Kiem tra xem co phai sau khi login hay ko
     */
    public static boolean fromLogin = false;

    //Co yeu cau load lai du lieu cho topic dang hot ko
    public static boolean needRefreshHotTopic = false;

    //Co yeu cau load lai du lieu cho topic dang moi ko
    public static boolean needRefreshNewTopic = false;

    //yeu cau choi nhac lien tuc
    public static boolean continueMusic = true;

    //bat tat nhac
    public static boolean isMusicOn = true;

    //Bat tat rung
    public static boolean isVibrateOn = true;

    //Danh sach item de nguoi choi su dung (item trong shop)
    public static List<Item> listItems = new ArrayList<>();

    //Dem so tran tu lan cuoi cung hien quang cao
    public static int playCount = 0;

    /**
     * Starts null, unlike the other lists here, so readers must null-check it before iterating.
     */
    public static List<InvitableFriend> invitableFriends = null;

    //lich trinh
    public static List<DailyTask> dailyTasks = new ArrayList<>();

    //Nhan thuong hang ngay cho thue/qua
    public static DailyRewardAdapter dailyRewardAdapter = null;

    public static boolean isMainServerConnected() {
        return mainServerConnected;
    }

    public static void setMainServerConnected(boolean mainServerConnected) {
        MyProfile.mainServerConnected = mainServerConnected;
    }

    public static void addFriendToListFacebook(Friend friend) {
        MyProfile.profile.gameData.facebookFriends.add(friend);
    }

    /**
     * Returns the list field itself, so changes a caller makes to it change the profile.
     */
    public static List<Friend> getFacebookFriends() {
        return MyProfile.profile.gameData.facebookFriends;
    }

    /**
     * A linear scan by id makes re-adding a friend a no-op. Example: with ids A and B stored,
     * adding B changes nothing and adding C appends it. Each stored friend's getId() must be
     * non-null, because equals is called on it.
     */
    public static void addFriendToListIngame(Friend friend) {
        boolean isHas = false;
        for (int i = 0; i < MyProfile.profile.gameData.ingameFriends.size(); i++) {
            if (MyProfile.profile.gameData.ingameFriends.get(i).getId().equals(friend.getId())) {
                isHas = true;
                break;
            }
        }
        if (!isHas) {
            MyProfile.profile.gameData.ingameFriends.add(friend);
        }
    }

    public static List<Friend> getIngameFriends() {
        return MyProfile.profile.gameData.ingameFriends;
    }

    private static boolean gameRoomConnected = false;

    public static boolean isGameRoomConnected() {
        return gameRoomConnected;
    }

    public static void setGameRoomConnected(boolean gameRoomConnected) {
        MyProfile.gameRoomConnected = gameRoomConnected;
    }

    public static String getInternalId() {
        return MyProfile.profile.getInternalId();
    }

    public static void setInternalId(String id) {
        MyProfile.profile.setInternalId(id);
    }

    public static String getId() {
        return MyProfile.profile.getId();
    }

    public static void setId(String id) {
        MyProfile.profile.setId(id);
    }

    public static String getName() {
        return profile.getName();
    }

    public static void setName(String name) {
        profile.setName(name);
    }

    public static String getEmail() {
        return profile.getEmail();
    }

    public static void setFirstName(String firstName) {
        profile.setFirstName(firstName);
    }

    public static String getFirstName() {
        return profile.getFirstName();
    }

    public static void setLastName(String lastName) {
        profile.setLastName(lastName);
    }

    public static String getLastName() {
        return profile.getLastName();
    }

    public static void setEmail(String email) {
        profile.setEmail(email);
    }

    public static String getAccessToken() {
        return profile.gameData.accessToken;
    }

    public static void setAccessToken(String accessToken) {
        profile.gameData.accessToken = accessToken;
    }

    public static Achievement getTitle() {
        return profile.gameData.title;
    }

    public static void setTitle(Achievement title) {
        profile.gameData.title = title;
    }

    public static boolean isGetProfileSuccess() {
        return getProfileSuccess;
    }

    public static void setGetProfileSuccess(boolean getProfileSuccess) {
        MyProfile.getProfileSuccess = getProfileSuccess;
    }

    public static void setAvatarUrl(String url) {
        profile.setAvatarUrl(url);
    }

    public static String getAvatarUrl() {
        return profile.getAvatarUrl();
    }

    public static User getCurrentOpponent() {
        return currentOpponent;
    }

    public static void setCurrentOpponent(User currentOpponent) {
        MyProfile.currentOpponent = currentOpponent;
    }

    /**
     * Clears in place rather than replacing the lists, so any other reference to them also sees
     * them empty.
     */
    public static void clearPlayData() {
        listQuestionsId.clear();
        listMyPoints.clear();
        listOpponentPoints.clear();
    }

    /**
     * Starts as an empty User rather than null, so getCurrentOpponent returns a non-null value
     * until a caller sets null.
     */
    private static User currentOpponent = new User();

    public static String getShortName(){
        return profile.getShortName();
    }

    /**
     * Records the first matching index, then removes by index after the loop, so the list is not
     * modified while it is being scanned. An id that is not present leaves the list unchanged, and
     * only the first match is removed.
     */
    public static void removeFriend(Friend f){
        int index = -1;
        for (int i = 0; i < profile.gameData.ingameFriends.size(); i++) {
            if (profile.gameData.ingameFriends.get(i).getId().equals(f.getId())) {
                index = i;
                break;
            }
        }
        if(index != -1){
            profile.gameData.ingameFriends.remove(index);
        }
    }
}
