// Stand-in for com.google.android.gms.plus.model.people.Person (Google Play services, not served).
package com.google.android.gms.plus.model.people;

/**
 * A plain class holding fixed values here; in Play services Person is an interface.
 */
public class Person {

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final Image image;
    private final int gender;

    public Person(String id, String displayName, Image image, int gender) {
        this.id = id;
        this.displayName = displayName;
        this.image = image;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    /** 0 male, 1 female, 2 other. */
    public int getGender() {
        return gender;
    }
}
