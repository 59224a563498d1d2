package mobi.ixvolio.thachdau.util;

import java.util.HashMap;

import mobi.ixvolio.thachdau.model.Achievement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class cache cho tat ca bagde hien co trong game
 */
public class AchievementsStore {

    //key chua badgeId
    private static HashMap<Integer, Achievement> achievements = null;

    /**
     * Call API to get all achievements
     */
    public static void init() {
        achievements = new HashMap<>();
        if (StaticCache.JSON_ALL_ACHIEVEMENT == null) {
            StaticCache.JSON_ALL_ACHIEVEMENT = NetworkUtils.getJSONFromUrl(AppConfig.GET_ALL_ACHIEVEMENTS_URL);

        }
        try {
            JSONArray badgeArr = new JSONArray(StaticCache.JSON_ALL_ACHIEVEMENT);
            for (int i = 0; i < badgeArr.length(); i++) {
                JSONObject jsonObject = (JSONObject) badgeArr.get(i);
                Achievement achievement = new Achievement();
                Integer id = Integer.parseInt(jsonObject.getString("badgeId"));
                achievement.setId(id);
                achievement.setAchieved(false);
                achievement.setBadgeURL(jsonObject.getString("iconURL"));
                achievement.setCount(0);
                achievement.setTitle(jsonObject.getString("title"));
                achievement.setDescription(jsonObject.getString("description"));
                achievement.setMax(jsonObject.getInt("countScore"));
                achievement.setProgress(0);
                achievement.setReward(jsonObject.getInt("reward"));
                achievements.put(id, achievement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fetched again by the next init
            StaticCache.JSON_ALL_ACHIEVEMENT = null;
        }
    }

    /**
     * Get all achievements
     *
     * @return list of achievement
     */
    public static HashMap<Integer, Achievement> getAllAchievements() {
        if (achievements == null) {
            achievements = new HashMap<>();
        }
        return achievements;
    }

    /**
     * Find a badge by badge id
     *
     * @param badgeId id
     * @return Achievement badge object
     */
    public static Achievement findBadgeById(int badgeId) {
        if (achievements != null)
            return achievements.get(badgeId);
        else return null;
    }
}
