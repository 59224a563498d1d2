package mobi.ixvolio.thachdau.model;

/**
 * A daily task (lich trinh). The list arrives as JSON from the game server and is read by Gson, so
 * the field names are the JSON keys: id, description, reward, progress, max. The reward can be
 * claimed once progress reaches max.
 */
public class DailyTask {
    private int id;
    private String description;
    private int reward;
    private int progress;
    private int max;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
