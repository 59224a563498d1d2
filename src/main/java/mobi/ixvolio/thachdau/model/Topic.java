package mobi.ixvolio.thachdau.model;

/**
 * A quiz topic: id, display name, description and icon URL ("topicId", "title", "description",
 * "iconURL" in the game API).
 */
public class Topic {
    private String id;
    private String name;
    private String description;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
